/*
 * Feeds a list widget with chat messages. Messages go into a set, and every add rebuilds a list of
 * items, each holding a message with its time and date already formatted. The list is then sorted
 * by timestamp and observers are notified. getView draws each item as an incoming or outgoing
 * bubble with mirrored colors, margins and gravity. A date header appears only where the date
 * changes from the row above. Formats, sizes and colors are read once in the constructor.
 */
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

public class MessagesAdapter extends BaseAdapter {
    // Items shown in the list, sorted by message date
    private List<MessageItem> items = new ArrayList<>();
    // All messages added so far
    private Set<Message> messages = new HashSet<>();
    // Date format used for the day headers
    private DateFormat dateFormat;
    // Time format used for the message time
    private DateFormat timeFormat;

    private LayoutInflater inflater;

    // Small margin, big margin and horizontal padding of the message container
    private int smallMargin;
    private int bigMargin;
    private int containerPadding;

    // Incoming and outgoing message text colors
    private int incomingTextColor;
    private int outgoingTextColor;

    // Incoming and outgoing message time colors
    private int incomingTimeColor;
    private int outgoingTimeColor;


    /**
     * Both formats use the default locale as it is at construction, so a later locale change does
     * not reach labels built afterwards.
     */
    public MessagesAdapter(com.synevik.library.ui.SyneVikBaseActivity activity) {
        inflater = LayoutInflater.from(activity);
        timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT, Locale.getDefault());
        dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault());

        smallMargin = (int) activity.getResources().getDimension(R.dimen.synevik_message_margin_small);
        bigMargin =  (int) activity.getResources().getDimension(R.dimen.synevik_message_margin_big);

        containerPadding = (int) activity.getResources().getDimension(R.dimen.synevik_message_container_horizontal_padding);

        incomingTextColor = resolveColor(activity, R.attr.synevik_incoming_message_text_color);
        outgoingTextColor = resolveColor(activity, R.attr.synevik_outgoing_message_text_color);

        incomingTimeColor = resolveColor(activity, R.attr.synevik_incoming_message_time_text_color);
        outgoingTimeColor = resolveColor(activity, R.attr.synevik_outgoing_message_time_text_color);
    }

    private int resolveColor(com.synevik.library.ui.SyneVikBaseActivity activity, int attrId) {
        return ChatFacade.resolveColor(activity, attrId);
    }

    // Rebuilds the sorted item list from the message set
    private void rebuildItems() {
        // Rebuilds every item on each add, so the cost grows with the total number of messages.
        // clear comes first because the list is rebuilt from scratch.
        items.clear();
        for (Message message : messages) {
            Date timestamp = message.getTimestamp();
            String timeHeader = timeFormat.format(timestamp);
            String dateHeader = dateFormat.format(timestamp);
            MessageItem item = new MessageItem(message, timeHeader, dateHeader);
            items.add(item);
        }
        // HashSet iteration order is arbitrary, so this sort alone sets the display order. Items
        // comparing equal keep the order the set gave them, since Collections.sort is stable.
        Collections.sort(items, byDate);
        // Notifies only after sorting, so the list never sees a half-built order.
        notifyDataSetChanged();
    }

    /**
     * Labels are formatted once per rebuild, so getView does no date formatting.
     */
    public static class MessageItem {
        // Message, formatted time and formatted date
        final Message message;
        final String timeLabel;
        final String dateLabel;

        public MessageItem(Message message, String timeLabel, String dateLabel) {
            this.message = message;
            this.timeLabel = timeLabel;
            this.dateLabel = dateLabel;
        }

        public Message getDetails() {
            return message;
        }
    }

    // Orders items by message date
    private static Comparator<MessageItem> byDate = new Comparator<MessageItem>() {
        @Override
        public int compare(MessageItem o1, MessageItem o2) {
            // Null items or timestamps compare as equal to anything.
            if (o1 == null || o2 == null) return 0;
            Date d1 = o1.message.getTimestamp();
            Date d2 = o2.message.getTimestamp();
            if (d1 == null || d2 == null) return 0;
            return d1.compareTo(d2);
        }
    };

    /**
     * Throws IndexOutOfBoundsException for a position outside 0 to getCount() - 1.
     */
    public MessageItem getMessage(int position) {
        return items.get(position);
    }

    public void addMessage(Message message) {
        // Whether a message counts as a duplicate is decided by Message's equals and hashCode.
        messages.add(message);
        rebuildItems();
    }

    public void addMessages(List<Message> messages) {
        // Does one rebuild for the whole batch, not one per message.
        this.messages.addAll(messages);
        rebuildItems();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getMessage(position);
    }

    @Override
    public long getItemId(int position) {
        // The row ID is the message's getMessageId() value narrowed with intValue().
        return items.get(position).getDetails().getMessageId().intValue();
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        // Inflates only when no recycled row is given and keeps the holder in the tag. Because
        // rows are reused, both branches below set the same properties, so nothing from a row's
        // earlier use remains.
        if (convertView == null){
            convertView = inflater.inflate(R.layout.synevik_message_view, parent, false);
            ViewHolder viewHolder = new ViewHolder();

            viewHolder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
            viewHolder.dateHeader = (TextView) convertView.findViewById(R.id.time_header);
            viewHolder.messageContainer = (ViewGroup) convertView.findViewById(R.id.message_container);
            viewHolder.contentContainer = (ViewGroup) convertView.findViewById(R.id.content_container);
            viewHolder.time = (TextView) convertView.findViewById(R.id.time);
            viewHolder.text = (TextView) convertView.findViewById(R.id.text_msg);

            viewHolder.delimiter = convertView.findViewById(R.id.delimiter);

            convertView.setTag(viewHolder);
        }

        ViewHolder viewHolder = (ViewHolder)convertView.getTag();

        MessageItem item = getMessage(position);
        Message message = item.message;

        LinearLayout.LayoutParams contentParams = (LinearLayout.LayoutParams) viewHolder.contentContainer.getLayoutParams();
        LinearLayout.LayoutParams containerParams = (LinearLayout.LayoutParams) viewHolder.messageContainer.getLayoutParams();
        LinearLayout.LayoutParams timeParams = (LinearLayout.LayoutParams) viewHolder.time.getLayoutParams();

        // Only the exact string "agent" from getFrom() counts as incoming. Null or any other sender is
        // treated as outgoing.
        boolean incoming = "agent".equals(message.getFrom());

        // The avatar is hidden for every row.
        viewHolder.avatar.setVisibility(View.GONE);


        if (incoming) {
            viewHolder.text.setTextColor(incomingTextColor);

            viewHolder.contentContainer.setBackgroundResource(R.drawable.synevik_incoming_message_bg);
            viewHolder.time.setTextColor(incomingTimeColor);

            // Incoming bubbles sit left, with a small left margin and a big right one. The time
            // label adds containerPadding to line up with the bubble's text. Example: small 8, big
            // 48 and padding 12 give content margins 8/48 and time margins 20/48.
            containerParams.gravity = Gravity.LEFT;

            contentParams.leftMargin = smallMargin;
            contentParams.rightMargin = bigMargin;
            contentParams.gravity = Gravity.LEFT;

            timeParams.leftMargin = smallMargin + containerPadding;
            timeParams.rightMargin = bigMargin;
            timeParams.gravity = Gravity.LEFT;
        } else  {
            viewHolder.text.setTextColor(outgoingTextColor);
            viewHolder.contentContainer.setBackgroundResource(R.drawable.synevik_outgoing_message_bg);
            viewHolder.time.setTextColor(outgoingTimeColor);

            // Outgoing bubbles mirror the incoming layout, with the big margin on the left and the
            // padded small margin on the right of the time label.
            contentParams.leftMargin = bigMargin;
            contentParams.rightMargin = smallMargin;
            contentParams.gravity = Gravity.RIGHT;

            containerParams.gravity = Gravity.RIGHT;

            timeParams.leftMargin = bigMargin;
            timeParams.rightMargin = smallMargin + containerPadding;
            timeParams.gravity = Gravity.RIGHT;
        }

        viewHolder.time.setText(item.timeLabel);
        viewHolder.text.setText(message.getText());


        // The date header is shown only when the date differs from the previous item
        String previousDate = null;
        // Position 0 always gets a header because previousDate stays null. Labels are compared as
        // formatted strings, so messages on the same calendar day share one header.
        if (position > 0) {
            previousDate = items.get(position -1).dateLabel;
        }
        if (previousDate != null && previousDate.equals(item.dateLabel)) {
            viewHolder.dateHeader.setVisibility(View.GONE);
            viewHolder.delimiter.setVisibility(View.GONE);
        } else  {
            viewHolder.dateHeader.setText(item.dateLabel);
            viewHolder.dateHeader.setVisibility(View.VISIBLE);
            viewHolder.delimiter.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    // Holds the row views: avatar, time, message text, message container,
    // content container, date header and delimiter
    private static class ViewHolder {
        ImageView avatar;
        TextView time;
        TextView text;
        ViewGroup messageContainer;
        ViewGroup contentContainer;
        TextView dateHeader;
        View delimiter;
    }
}
