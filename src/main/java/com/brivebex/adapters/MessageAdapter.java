/*
 * Backs a chat ListView: each message is stored paired with a direction, and that direction is
 * also the view type, so incoming and outgoing rows use separate layouts and are recycled
 * separately. getView fills the body and picks the author's name and avatar by comparing the
 * sender id with the logged-in user. It shows the send time as a time of day for today's messages
 * or as a full date otherwise.
 */
package com.brivebex.adapters;

import android.app.Activity;
import android.text.format.DateUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.brivebex.R;
import com.brivebex.model.CurrentConversationResponse;
import com.brivebex.util.Util;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MessageAdapter extends BaseAdapter {

    /**
     * Directions double as view type values, so they must stay within 0..getViewTypeCount()-1.
     */
    public static final int DIRECTION_INCOMING = 0;
    public static final int DIRECTION_OUTGOING = 1;

    private List<Pair<CurrentConversationResponse.Messages, Integer>> messages;
    private LayoutInflater layoutInflater;
    private Activity mContext;
    private CurrentConversationResponse.User conversationUser;

    public MessageAdapter(Activity context, CurrentConversationResponse.User conversationUser) {
        layoutInflater = context.getLayoutInflater();
        messages = new ArrayList<>();
        this.conversationUser = conversationUser;
        this.mContext = context;
    }

    /**
     * Appends at the end and refreshes the list right away.
     */
    public void addMessage(CurrentConversationResponse.Messages message, int direction) {
        messages.add(new Pair<>(message, direction));
        notifyDataSetChanged();
    }

    public void clear() {
        // Does not notify, so the list redraws only on the next notification, such as the one
        // addMessage sends.
        messages.clear();
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int i) {
        return messages.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getItemViewType(int position) {
        return messages.get(position).second;
    }

    @Override
    public int getViewTypeCount() {
        // One view type per direction constant.
        return 2;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        int direction = getItemViewType(i);
        // A recycled convertView already has the layout for this direction, since the ListView
        // reuses views only within a view type.
        if (convertView == null) {
            int res = 0;
            if (direction == DIRECTION_INCOMING) {
                // Incoming messages use message_right and outgoing ones use message_left.
                res = R.layout.message_right;
            } else if (direction == DIRECTION_OUTGOING) {
                res = R.layout.message_left;
            }
            convertView = layoutInflater.inflate(res, parent, false);
        }
        CurrentConversationResponse.Messages message = messages.get(i).first;
        TextView txtMessage = (TextView) convertView.findViewById(R.id.txtMessage);
        TextView dateText = (TextView) convertView.findViewById(R.id.txtDate);
        TextView userName = (TextView) convertView.findViewById(R.id.name);
        CircleImageView userAvatar = (CircleImageView) convertView.findViewById(R.id.userAvatar);
        if (message != null) {
            txtMessage.setText(message.getBody());
            // The author shown comes from the sender id, not the direction: the logged-in user's
            // picture and first name when the ids match, otherwise the conversation partner's.
            if (Util.currentUser.getUserId().equals(message.getUser_id())) {
                Picasso.with(mContext).load(Util.currentUser.getPicturePath()).fit().placeholder(R.mipmap.profile_picture).into(userAvatar);
                userName.setText(Util.currentUser.getFirstName());
            } else {
                Picasso.with(mContext).load(conversationUser.getPicture_path()).fit().placeholder(R.mipmap.profile_picture).into(userAvatar);
                userName.setText(conversationUser.getFirst_name());
            }
            // A message without a creation time counts as still sending and gets a fixed
            // placeholder label.
            if (message.getCreated_at() == null) {
                dateText.setText("Ուղարկում ...");
            } else {
                Date date = null;
                try {
                    // Parsed with Util.formatZ; today's messages show Util.formatMessageTime and
                    // older ones Util.formatMessage.
                    date = Util.formatZ.parse(message.getCreated_at());

                    if (DateUtils.isToday(date.getTime())) {
                        dateText.setText(Util.formatMessageTime.format(date));
                    } else {
                        dateText.setText(Util.formatMessage.format(date));
                    }

                } catch (ParseException e) {
                    // On a parse failure the date view keeps whatever text it already had.
                    e.printStackTrace();
                }
            }

        }

        return convertView;
    }


}
