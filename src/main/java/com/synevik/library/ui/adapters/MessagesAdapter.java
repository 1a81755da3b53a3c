package com.synevik.library.ui.adapters;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synevik.library.R;
import com.synevik.library.core.ChatFacade;
import com.synevik.library.model.Message;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Keeps messages in a set, so one added twice (by Message equality) is shown once. Every add
 * rebuilds and re-sorts the whole item list.
 */
public class MessagesAdapter extends BaseAdapter {
    // Items shown in the list, sorted by message date
    private List<MessageItem> a = new ArrayList<>();
    // All messages added so far
    private Set<Message> b = new HashSet<>();
    // Date format used for the day headers
    private DateFormat e;
    // Time format used for the message time
    private DateFormat d;

    private LayoutInflater c;

    // Small margin, big margin and horizontal padding of the message container
    private int j;
    private int k;
    private int l;

    // Incoming and outgoing message text colors
    private int f;
    private int g;

    // Incoming and outgoing message time colors
    private int h;
    private int i;


    public MessagesAdapter(com.synevik.library.ui.SyneVikBaseActivity activity) {
        c = LayoutInflater.from(activity);
        d = DateFormat.getTimeInstance(DateFormat.SHORT, Locale.getDefault());
        e = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault());

        j = (int) activity.getResources().getDimension(R.dimen.synevik_message_margin_small);
        k =  (int) activity.getResources().getDimension(R.dimen.synevik_message_margin_big);

        l = (int) activity.getResources().getDimension(R.dimen.synevik_message_container_horizontal_padding);

        f = a(activity, R.attr.synevik_incoming_message_text_color);
        g = a(activity, R.attr.synevik_outgoing_message_text_color);

        h = a(activity, R.attr.synevik_incoming_message_time_text_color);
        i = a(activity, R.attr.synevik_outgoing_message_time_text_color);
    }

    private int a(com.synevik.library.ui.SyneVikBaseActivity activity, int res) {
        return ChatFacade.resolveColor(activity, res);
    }

    // Rebuilds the sorted item list from the message set
    private void a() {
        // Rebuilt from scratch each time, so the cost grows with every message held, not just the
        // new ones.
        a.clear();
        for (Message message : b) {
            Date timestamp = message.getTimestamp();
            String timeHeader = d.format(timestamp);
            String dateHeader = e.format(timestamp);
            MessageItem item = new MessageItem(message, timeHeader, dateHeader);
            a.add(item);
        }
        // HashSet iteration order is undefined, so this sort is the only thing that puts rows in
        // date order.
        Collections.sort(a, m);
        notifyDataSetChanged();
    }

    public static class MessageItem {
        // Message, formatted time and formatted date
        final Message a;
        final String b;
        final String c;

        public MessageItem(Message message, String timeLabel, String dateLabel) {
            this.a = message;
            this.b = timeLabel;
            this.c = dateLabel;
        }

        public Message getDetails() {
            return a;
        }
    }

    // Orders items by message date
    private static Comparator<MessageItem> m = new Comparator<MessageItem>() {
        @Override
        public int compare(MessageItem o1, MessageItem o2) {
            // Null items or dates compare as equal; Collections.sort is stable, so such items keep
            // their order relative to each other.
            if (o1 == null || o2 == null) return 0;
            Date d1 = o1.a.getTimestamp();
            Date d2 = o2.a.getTimestamp();
            if (d1 == null || d2 == null) return 0;
            return d1.compareTo(d2);
        }
    };

    public MessageItem getMessage(int position) {
        return a.get(position);
    }

    public void addMessage(Message message) {
        b.add(message);
        a();
    }

    public void addMessages(List<Message> messages) {
        b.addAll(messages);
        a();
    }

    @Override
    public int getCount() {
        return a.size();
    }

    @Override
    public Object getItem(int position) {
        return getMessage(position);
    }

    @Override
    public long getItemId(int position) {
        // The row ID is the message's getMessageId() value narrowed with intValue().
        return a.get(position).getDetails().getMessageId().intValue();
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        // Rows are recycled. The holder is built only when a row is inflated, and reused rows get
        // it back through getTag().
        if (convertView == null){
            convertView = c.inflate(R.layout.synevik_message_view, parent, false);
            b_2 viewHolder = new b_2();

            viewHolder.a = (ImageView) convertView.findViewById(R.id.avatar);
            viewHolder.d = (TextView) convertView.findViewById(R.id.time_header);
            viewHolder.e = (ViewGroup) convertView.findViewById(R.id.message_container);
            viewHolder.f = (ViewGroup) convertView.findViewById(R.id.content_container);
            viewHolder.c = (TextView) convertView.findViewById(R.id.time);
            viewHolder.b = (TextView) convertView.findViewById(R.id.text_msg);

            viewHolder.g = convertView.findViewById(R.id.delimiter);

            convertView.setTag(viewHolder);
        }

        b_2 viewHolder = (b_2)convertView.getTag();

        MessageItem item = getMessage(position);
        Message message = item.a;

        LinearLayout.LayoutParams contentParams = (LinearLayout.LayoutParams) viewHolder.f.getLayoutParams();
        LinearLayout.LayoutParams containerParams = (LinearLayout.LayoutParams) viewHolder.e.getLayoutParams();
        LinearLayout.LayoutParams timeParams = (LinearLayout.LayoutParams) viewHolder.c.getLayoutParams();

        // Only the exact string "agent" from getFrom() counts as incoming. Null or any other sender is
        // treated as outgoing.
        boolean incoming = "agent".equals(message.getFrom());

        // The avatar is hidden on every row, including recycled ones.
        viewHolder.a.setVisibility(View.GONE);


        // Both branches set the same colors, background, margins and gravities, so a recycled row
        // keeps nothing from its previous side.
        if (incoming) {
            viewHolder.b.setTextColor(f);

            viewHolder.f.setBackgroundResource(R.drawable.synevik_incoming_message_bg);
            viewHolder.c.setTextColor(h);

            containerParams.gravity = Gravity.LEFT;

            contentParams.leftMargin = j;
            contentParams.rightMargin = k;
            contentParams.gravity = Gravity.LEFT;

            // Adds the container padding so the time lines up with the text inside the bubble. For
            // example, small margin 4 plus padding 12 puts the time 16 in.
            timeParams.leftMargin = j + l;
            timeParams.rightMargin = k;
            timeParams.gravity = Gravity.LEFT;
        } else  {
            viewHolder.b.setTextColor(g);
            viewHolder.f.setBackgroundResource(R.drawable.synevik_outgoing_message_bg);
            viewHolder.c.setTextColor(i);

            contentParams.leftMargin = k;
            contentParams.rightMargin = j;
            contentParams.gravity = Gravity.RIGHT;

            containerParams.gravity = Gravity.RIGHT;

            timeParams.leftMargin = k;
            timeParams.rightMargin = j + l;
            timeParams.gravity = Gravity.RIGHT;
        }

        viewHolder.c.setText(item.b);
        viewHolder.b.setText(message.getText());


        // The date header is shown only when the date differs from the previous item
        String previousDate = null;
        // Headers compare formatted date strings, so rows are grouped by calendar day in the
        // current locale. Position 0 always shows a header.
        if (position > 0) {
            previousDate = a.get(position -1).c;
        }
        // The header and delimiter are toggled together in both branches, so recycled rows never
        // keep a stale header.
        if (previousDate != null && previousDate.equals(item.c)) {
            viewHolder.d.setVisibility(View.GONE);
            viewHolder.g.setVisibility(View.GONE);
        } else  {
            viewHolder.d.setText(item.c);
            viewHolder.d.setVisibility(View.VISIBLE);
            viewHolder.g.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    // Holds the row views: avatar, time, message text, message container,
    // content container, date header and delimiter
    private static class b_2 {
        ImageView a;
        TextView c;
        TextView b;
        ViewGroup e;
        ViewGroup f;
        TextView d;
        View g;
    }
}
