/*
 * Lists trip requests for the trip owner in a RecyclerView, where each TripRequest is drawn either
 * as a section header with departure time and location or as a requester row with name, phone,
 * picture and a status icon chosen from its state string. Rows in state "new" show accept and
 * decline buttons tagged with their position, and onClick sends those taps to confirm or decline.
 * Those methods call the owner accept or decline API and, when the reply has a "message" key, set
 * the item's state and rebind that row. Tapping a whole row stores its trip and position in static
 * fields and opens an ActionSheet of Util.getOwnerOptions; onOtherButtonClick rebuilds that list
 * to turn the picked index into a label and an action. Each network call shows mProgressDialog
 * first and dismisses it in both callbacks.
 */
package com.brivebex.adapters;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.baoyz.actionsheet.ActionSheet;
import com.brivebex.AddReviewActivity;
import com.brivebex.ConnectUsActivity;
import com.brivebex.MessagingActivity;
import com.brivebex.ProfileActivity;
import com.brivebex.R;
import com.brivebex.httpclient.BriveBexHttpClient;
import com.brivebex.model.items.TripRequest;
import com.brivebex.util.AppStatus;
import com.brivebex.util.Util;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class DriverRequestAdapter extends RecyclerView.Adapter<DriverRequestAdapter.DriverRequestViewHolder>
        implements View.OnClickListener, ActionSheet.ActionSheetListener {
    /**
     * View type values; getItemViewType returns each item's own getItemType, so an item must carry
     * one of these two for onBindViewHolder to fill anything.
     */
    public static final int TYPE_SECTION = 0;
    public static final int TYPE_REQUEST = 1;
    /**
     * Static, so shared by every instance of the adapter; written by the holder's row tap and read
     * by onOtherButtonClick when the sheet reports a choice.
     */
    public static TripRequest currentTrip = null;
    /**
     * Position of the row last tapped as a whole; onOtherButtonClick passes it to confirm or
     * decline, which use it to find the item to update once the server replies.
     */
    private static int position = 0;
    public ProgressDialog mProgressDialog;
    /**
     * Held by reference, so clearData empties the caller's list too.
     */
    private ArrayList<TripRequest> mDriverRequests;
    /**
     * One layout serves both view types; binding makes either the header parts or the request
     * parts visible.
     */
    private int mItemResourceID;
    private FragmentActivity mContext;
    private Fragment fragment;


    public DriverRequestAdapter(ArrayList<TripRequest> driverRequests, int itemResourceID, FragmentActivity context, Fragment fragment) {
        mDriverRequests = driverRequests;
        mItemResourceID = itemResourceID;
        mContext = context;
        this.fragment = fragment;
    }

    @Override
    public DriverRequestViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the view itself.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(mItemResourceID, parent, false);
        return new DriverRequestViewHolder(v);
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).getItemType();
    }

    @Override
    public void onBindViewHolder(DriverRequestViewHolder holder, int position) {

        TripRequest item = getItem(position);

        // Parts are only made VISIBLE here; RecyclerView reuses holders within a view type, so a
        // holder bound as a header is only rebound as a header.
        if (this.getItemViewType(position) == TYPE_SECTION) {
            holder.headerView.setVisibility(View.VISIBLE);
            // Built as the departuring title, one space, then the start time string as the item
            // holds it.
            holder.startTitme.setText(mContext.getResources().getString(R.string.title_departuring) + " " + item.getStart_time());
            holder.destinationFromTo.setText(item.getLocation());
        } else if (this.getItemViewType(position) == TYPE_REQUEST) {

            holder.mainContentLayout.setVisibility(View.VISIBLE);
            holder.requestStatus.setVisibility(View.VISIBLE);

            holder.nameLastName.setText(item.getTrip_user_first_name());

            // A null phone clears the field so a reused holder does not keep the previous
            // requester's number.
            if (item.getTrip_user_phone() != null)
                holder.phone.setText(item.getTrip_user_phone());
            else
                holder.phone.setText("");

            // The placeholder shows while the picture loads, and fit() scales the image to the
            // view's bounds.
            Picasso.with(mContext).load(item.getTrip_user_picture_url()).placeholder(R.mipmap.profile_picture).fit().into(holder.profilePicture);

            holder.itemDiviver.setVisibility(View.VISIBLE);

            //SET REQUEST STATUS AND DRIVER CONTROLS
            this.setRequestStatus(item, holder, position);
        }

    }

    /**
     * Picks the status icon and whether the accept/decline controls show from the state string; a
     * state not listed changes nothing, so the holder keeps what an earlier binding set.
     */
    private void setRequestStatus(TripRequest item, DriverRequestViewHolder holder, int position) {
        switch (item.getState()) {
            case "new":
                // A new request hides the status block and shows the controls in its place.
                holder.requestStatus.setVisibility(View.GONE);
                holder.requestStatusImage.setImageResource(R.drawable.ic_pending);
                //SET DRIVER CONTROLS
                holder.driverControlsLayout.setVisibility(View.VISIBLE);
                holder.acceptButton.setOnClickListener(this);
                holder.declinedButton.setOnClickListener(this);
                // The tags carry the bound position; onClick reads them back to find the item, so
                // they hold the position as of the last bind.
                holder.acceptButton.setTag(position);
                holder.declinedButton.setTag(position);

                // Replaces the plain first name set in onBindViewHolder with a formatted line
                // holding the first name and the requested space count.
                String userInfo = mContext.getString(R.string.owner_book_messages, item.getTrip_user_first_name(), item.getSpace_count());
                holder.nameLastName.setText(userInfo);
                break;

            case "completed":
            // Completed and owner-accepted requests share the accepted icon; a row reaches this
            // branch after confirm succeeds.
            case "owner_accepted":
                holder.requestStatusImage.setImageResource(R.drawable.status_accepted);
                //HIDE DRIVER CONTROLS
                holder.driverControlsLayout.setVisibility(View.GONE);
                break;
            // A timeout gets the declined icon, and its controls are hidden.
            case "request_timeout":
                holder.requestStatusImage.setImageResource(R.drawable.status_declined);
                holder.driverControlsLayout.setVisibility(View.GONE);
                break;

            case "cancelled_request":
            // Cancelled and owner-declined requests share the declined icon; a row reaches this
            // branch after decline succeeds.
            case "owner_declined":
                holder.requestStatusImage.setImageResource(R.drawable.status_declined);
                //HIDE DRIVER CONTROLS
                holder.driverControlsLayout.setVisibility(View.GONE);
                break;
        }

    }

    /**
     * Removes from the front one element at a time, then sends one range notification: with 3
     * items it calls remove(0) three times and then notifyItemRangeRemoved(0, 3). An empty list
     * sends nothing.
     */
    public void clearData() {
        int size = mDriverRequests.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                mDriverRequests.remove(0);
            }
            notifyItemRangeRemoved(0, size);
        }
    }

    public TripRequest getItem(int position) {
        // Delegates to ArrayList.get, so a position outside 0..size-1 throws
        // IndexOutOfBoundsException.
        return mDriverRequests.get(position);
    }

    @Override
    public int getItemCount() {
        return mDriverRequests.size();
    }

    //ONCLICK LISTENER FOR VIEW TAG CONFIRM / DECLINE BUTTON
    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // The tag was set in setRequestStatus, only for rows in state "new"; the view id matches
        // the buttons the holder looked up.
        int position = (Integer) v.getTag();
        // This local shadows the static currentTrip, so button taps leave the row-tap state
        // untouched.
        TripRequest currentTrip = getItem(position);
        switch (viewId) {
            case R.id.confirmButton:
                confirm(currentTrip, position);
                break;
            case R.id.declineButton:
                decline(currentTrip, position);
                break;
        }
    }


    //CONFIRM TRIP REQUEST
    private void confirm(final TripRequest currentTrip, final int position) {
        // The request is sent only when the device is online and a user is logged in; if either
        // check fails the no-internet alert shows.
        AppStatus appStatus = AppStatus.getInstance(mContext);

        if (appStatus.isOnline() && Util.currentUser != null) {
            // The dialog is not cancelable, so the list cannot be used until one of the callbacks
            // dismisses it.
            showProgresDialog();
            // Sends the trip id, the trip request id and the current user's token; Retrofit calls
            // back success or failure when the call ends.
            BriveBexHttpClient.getApiService("https://rides.example/", mContext).ownerAcceptRequest(currentTrip.getTrip_id(), currentTrip.getTrip_request_id(), Util.currentUser.getToken(), new Callback<String>() {
                @Override
                public void success(String body, Response response) {
                    JSONObject jObj = null;
                    try {
                        jObj = new JSONObject(body);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Only a reply with a "message" key counts as accepted; the item at the
                    // captured position gets state "owner_accepted", and notifyItemChanged rebinds
                    // it through setRequestStatus, hiding the controls and showing the accepted
                    // icon.
                    if (jObj.has("message")) {
                        getItem(position).setState("owner_accepted");
                        notifyItemChanged(position);
                    }
                    dismissDialog();
                }

                @Override
                public void failure(RetrofitError retrofitError) {
                    dismissDialog();
                    // The alert text comes from Util.parseErrors applied to the Retrofit error.
                    Util.showAlertDialog(mContext, "Error", Util.parseErrors(retrofitError));
                }
            });
        } else {
            Util.showAlertDialog(mContext,
                    mContext.getResources().getString(R.string.no_internet_connection),
                    mContext.getResources().getString(R.string.you_have_internet_connection));
        }
    }

    /**
     * Same flow as confirm but calls the decline endpoint and, on a "message" reply, sets state
     * "owner_declined", which setRequestStatus shows with the declined icon.
     */
    private void decline(final TripRequest currentTrip, final int position) {
        AppStatus appStatus = AppStatus.getInstance(mContext);

        if (appStatus.isOnline() && Util.currentUser != null) {
            showProgresDialog();
            BriveBexHttpClient.getApiService("https://rides.example/", mContext).ownerDeclineRequest(currentTrip.getTrip_id(), currentTrip.getTrip_request_id(), Util.currentUser.getToken(), new Callback<String>() {
                @Override
                public void success(String body, Response response) {
                    JSONObject jObj = null;
                    try {
                        jObj = new JSONObject(body);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (jObj.has("message")) {
                        getItem(position).setState("owner_declined");
                        notifyItemChanged(position);
                    }
                    dismissDialog();
                }

                @Override
                public void failure(RetrofitError retrofitError) {
                    dismissDialog();
                    Util.showAlertDialog(mContext, "Error", Util.parseErrors(retrofitError));
                }
            });
        } else {
            Util.showAlertDialog(mContext,
                    mContext.getResources().getString(R.string.no_internet_connection),
                    mContext.getResources().getString(R.string.you_have_internet_connection));
        }
    }


    /**
     * otherButtonIndex indexes the array built by Util.getOwnerOptions in the holder's onClick, so both calls
     * must give the same order for currentTrip. Options are matched by their localized label,
     * ignoring case.
     */
    @Override
    public void onOtherButtonClick(ActionSheet dialog, int otherButtonIndex) {
        String[] otherButtons = Util.getOwnerOptions(mContext, currentTrip);
        String currentButton = otherButtons[otherButtonIndex];

         if (currentButton.equalsIgnoreCase(mContext.getResources().getString(R.string.connect_us))) {
            Intent intent = new Intent(mContext, ConnectUsActivity.class);
            mContext.startActivity(intent);
        } else if (currentButton.equalsIgnoreCase(mContext.getResources().getString(R.string.send_message))) {
            Intent intent = new Intent(mContext, MessagingActivity.class);
            intent.putExtra("conversationId", currentTrip.getConversation_id());
            intent.putExtra("convUserName", currentTrip.getTrip_user_first_name());
            mContext.startActivity(intent);
        } else if (currentButton.equalsIgnoreCase(mContext.getResources().getString(R.string.button_accept))) {
            // Uses the static position stored by the row tap, so the update after the reply
            // targets that row.
            confirm(currentTrip, position);
        } else if (currentButton.equalsIgnoreCase(fragment.getResources().getString(R.string.button_decline))) {
            decline(currentTrip, position);
        } else if (currentButton.equalsIgnoreCase(mContext.getResources().getString(R.string.call))) {
            Intent intent = new Intent(Intent.ACTION_DIAL);
            // ACTION_DIAL opens the dialer with the number filled in after a "+" and does not
            // place the call itself.
            intent.setData(Uri.parse("tel:+" + currentTrip.getTrip_user_phone()));
            mContext.startActivity(intent);
        } else if (currentButton.equalsIgnoreCase(mContext.getResources().getString(R.string.review))) {
            Intent intent = new Intent(mContext, AddReviewActivity.class);
            intent.putExtra("tripId", currentTrip.getTrip_id());
            intent.putExtra("tripRequestID", currentTrip.getTrip_request_id());
            // Started for a result with request code 0, so the activity's onActivityResult
            // receives the outcome of the review screen.
            mContext.startActivityForResult(intent, 0);
        } else if(currentButton.equalsIgnoreCase(fragment.getResources().getString(R.string.profile))) {
            Intent intent = new Intent(mContext, ProfileActivity.class);
            intent.putExtra("userId", currentTrip.getTrip_user_id());
            mContext.startActivity(intent);
        }

    }

    /**
     * Closing or cancelling the sheet needs no action.
     */
    @Override
    public void onDismiss(ActionSheet dialog, boolean cancelled) {

    }

    public void showProgresDialog() {
        // A new dialog is made on each call and replaces the reference, so dismissDialog closes
        // only the latest one.
        mProgressDialog = new ProgressDialog(mContext, R.style.AppTheme_Dark_Dialog);
        mProgressDialog.setMessage(mContext.getResources().getString(R.string.title_please_wait));
        mProgressDialog.setCancelable(false);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.show();
    }

    public void dismissDialog() {
        // The null and isShowing checks make a call before any show, or a repeated call, do
        // nothing.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }


    //VIEWHOLDER CLASS DECLARATION
    public class DriverRequestViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        public TextView nameLastName;
        public TextView phone;
        public TextView destinationFromTo;
        public TextView startTitme;
        public ImageView profilePicture;
        public LinearLayout headerView;
        public View topDivider;
        public LinearLayout mainContentLayout;
        public LinearLayout driverControlsLayout;
        public LinearLayout requestStatus;
        public ImageView requestStatusImage;
        public Button acceptButton;
        public Button declinedButton;
        public View itemDiviver;

        /**
         * Looks up each child view once per holder; the whole item view gets the holder as its
         * click listener, which opens the options sheet.
         */
        public DriverRequestViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            nameLastName = (TextView) itemView.findViewById(R.id.userNameLastname);
            phone = (TextView) itemView.findViewById(R.id.phone);
            profilePicture = (ImageView) itemView.findViewById(R.id.userAvatar);
            destinationFromTo = (TextView) itemView.findViewById(R.id.startEndPositionText);
            startTitme = (TextView) itemView.findViewById(R.id.startTimeText);
            headerView = (LinearLayout) itemView.findViewById(R.id.headerView);
            topDivider = itemView.findViewById(R.id.topDivider);
            mainContentLayout = (LinearLayout) itemView.findViewById(R.id.mainContentLayout);
            driverControlsLayout = (LinearLayout) itemView.findViewById(R.id.driverControlButtonLayout);
            acceptButton = (Button) itemView.findViewById(R.id.confirmButton);
            declinedButton = (Button) itemView.findViewById(R.id.declineButton);
            requestStatus = (LinearLayout) itemView.findViewById(R.id.requestStatus);
            requestStatusImage = (ImageView) itemView.findViewById(R.id.statusImage);
            itemDiviver = itemView.findViewById(R.id.itemDivider);
        }

        @Override
        public void onClick(View v) {
            // Stored in the static fields so onOtherButtonClick can act on this row after the
            // sheet closes. A row being removed has position -1: the tap is dropped.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
            position = getAdapterPosition();
            currentTrip = getItem(getAdapterPosition());
            String[] otherButtons = Util.getOwnerOptions(mContext, currentTrip);
            // The sheet is shown through the activity's support fragment manager; its listener is
            // the enclosing adapter, which gets the picked index in onOtherButtonClick and the
            // close in onDismiss.
            ActionSheet.createBuilder(mContext, mContext.getSupportFragmentManager())
                    .setCancelButtonTitle(mContext.getResources().getString(R.string.close))
                    .setOtherButtonTitles(otherButtons)
                    .setCancelableOnTouchOutside(true)
                    .setListener(DriverRequestAdapter.this)
                    .show();
        }
    }

}
