/*
 * Shows a conversation inbox in a RecyclerView. addData appends Inbox entries, onCreateViewHolder
 * inflates the row layout id given to the constructor, and onBindViewHolder fills the avatar,
 * name, time, date, last message and unread badge. Tapping a row subtracts that conversation's
 * unread count from the stored UNREAD_MESSAGES total. It then opens MessagingActivity with the
 * conversation id and the full name.
 */
package com.brivebex.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.brivebex.MessagingActivity;
import com.brivebex.R;
import com.brivebex.model.AllConversationsResponse;
import com.brivebex.util.Util;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class ConversationAdapter extends RecyclerView.Adapter<ConversationAdapter.CompanyViewHolder> {

    private Context mContext;
    private int mItemResourceID;
    /**
     * Starts empty and grows only through addData; nothing here removes entries.
     */
    private List<AllConversationsResponse.Inbox> mConversations = new ArrayList<>();

    public ConversationAdapter(int mItemResourceID, Context context) {
        this.mItemResourceID = mItemResourceID;
        this.mContext = context;
    }

    private void launchConversationActivity(String conversationID, String userName) {
        Intent intent = new Intent(mContext, MessagingActivity.class);
        intent.putExtra("conversationId", conversationID);
        intent.putExtra("convUserName", userName);
        mContext.startActivity(intent);
    }

    private void setUnreadMessageCount(AllConversationsResponse.Inbox inbox, CompanyViewHolder holder) {
        // A count of zero or below hides the badge; a count of 3 shows "3".
        if (inbox.getConversation().getUnreadMessageCount() > 0) {
            holder.unreadMessageCount.setVisibility(View.VISIBLE);
            holder.unreadMessageCount.setText(String.valueOf(inbox.getConversation().getUnreadMessageCount()));
        } else {
            holder.unreadMessageCount.setVisibility(View.GONE);
        }
    }

    /**
     * Appends to the current entries and notifies no observer, so the caller must trigger the
     * redraw.
     */
    public void addData(List<AllConversationsResponse.Inbox> list) {
        mConversations.addAll(list);
    }

    public AllConversationsResponse.Inbox getItem(int position) {
        return mConversations.get(position);
    }

    @Override
    public int getItemCount() { return mConversations.size();}

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so ids follow position rather than the conversation.
        return position;
    }

    @Override
    public void onBindViewHolder(CompanyViewHolder holder, int position) {
        AllConversationsResponse.Inbox item = getItem(position);

        Picasso.with(mContext).load(item.getUser().getPicture_path()).fit().placeholder(R.mipmap.profile_picture).into(holder.userAvatar);
        Picasso.with(mContext)
                .load(item.getUser().getPicture_path()).fit()
                .placeholder(R.mipmap.profile_picture)
                .into(holder.userAvatar);
        holder.userName.setText(item.getUser().getFirst_name());
        holder.timeSent.setText(item.getConversation().getCreated_time());
        holder.dateSent.setText(item.getConversation().getCreated_date());
        try {
            // Shows the last element of the messages list, for example index 2 of three. An empty
            // list throws, and any exception here leaves the text blank.
            holder.lastMessage.setText(item.getConversation().getMessages().get(item.getConversation().getMessages().size() -1).getBody());
        } catch (Exception e) {
            holder.lastMessage.setText("");
        }
        setUnreadMessageCount(item, holder);
    }

    @Override
    public CompanyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates the layout id passed to the constructor without attaching it; the RecyclerView
        // attaches the row later.
        View v = LayoutInflater.from(parent.getContext()).inflate(mItemResourceID, parent, false);
        return new CompanyViewHolder(v);
    }

    public class CompanyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public CircleImageView userAvatar;
        public TextView userName;
        public TextView lastMessage;
        public TextView unreadMessageCount;
        public TextView dateSent;
        public TextView timeSent;

        public CompanyViewHolder(View itemView) {
            super(itemView);

            itemView.setOnClickListener(this);

            userAvatar = (CircleImageView) itemView.findViewById(R.id.userAvatar);
            userName = (TextView) itemView.findViewById(R.id.contactNameSurname);
            lastMessage = (TextView) itemView.findViewById(R.id.contactLastMessage);
            dateSent = (TextView) itemView.findViewById(R.id.dateSent);
            timeSent = (TextView) itemView.findViewById(R.id.timeSent);
            unreadMessageCount = (TextView) itemView.findViewById(R.id.unreadMessageCount);
        }

        @Override
        public void onClick(View v) {
            // A row being removed has position -1: the tap is dropped.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
            AllConversationsResponse.Inbox item = getItem(this.getAdapterPosition());

            // The stored total is a string defaulting to "0", and the conversation's unread count
            // is subtracted before the chat opens; for example, "5" minus 2 is saved as "3".
            int unreadMessages = Integer.parseInt(Util.getData(mContext, "UNREAD_MESSAGES", "0"));
            unreadMessages -= item.getConversation().getUnreadMessageCount();
            Util.saveData(mContext, "UNREAD_MESSAGES", String.valueOf(unreadMessages));

            // MessagingActivity receives the conversation id and the first and last names joined
            // by a space.
            launchConversationActivity(item.getConversation().getConversation_id(), item.getUser().getFirst_name() + " " + item.getUser().getLast_name());
        }
    }
}
