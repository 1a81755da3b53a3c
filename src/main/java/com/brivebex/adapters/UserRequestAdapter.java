/*
 * Shows a user's trip requests in a RecyclerView, one row per RequestReponse.Trip_user, with the
 * trip owner, location, departure time, phone and a status icon. Rows in state "new" show a cancel
 * button whose tag holds the row position. Tapping anywhere on a row opens an ActionSheet whose
 * labels come from Util.getUserOptions. The tapped item and its position are stored in static
 * fields, and onOtherButtonClick reads them when a label is chosen. Cancelling posts to the server
 * behind a modal progress dialog, and a reply containing "message" marks the row
 * "cancelled_request" and redraws it.
 */
package com.brivebex.adapters;

import android.app.ProgressDialog;
import android.content.Context;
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

import com.baoyz.actionsheet.ActionSheet;
import com.squareup.picasso.Picasso;
import com.brivebex.AddReviewActivity;
import com.brivebex.ConnectUsActivity;
import com.brivebex.MessagingActivity;
import com.brivebex.ProfileActivity;
import com.brivebex.R;
import com.brivebex.httpclient.BriveBexHttpClient;
import com.brivebex.model.RequestReponse;
import com.brivebex.util.AppStatus;
import com.brivebex.util.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The adapter itself serves as both the click listener for cancel buttons and the listener for the
 * row menu.
 */
public class UserRequestAdapter extends RecyclerView.Adapter<UserRequestAdapter.UserRequestViewHolder> implements View.OnClickListener, ActionSheet.ActionSheetListener{

    private Context mContext;
    private int mItemResourceID;
    private ArrayList<RequestReponse.Trip_user> mUserRequests;
    /**
     * Static, so it is shared by every instance of this adapter. It holds the position of the row
     * last tapped and is read by onOtherButtonClick. The local and parameter named position in
     * onClick and onBindViewHolder shadow it.
     */
    private static int position = 0;

    private Fragment fragment;

    /**
     * The cast requires the caller to pass an ArrayList; any other List type throws
     * ClassCastException.
     */
    public UserRequestAdapter(List<RequestReponse.Trip_user> list, int resItemID, Context context, Fragment fragment){
        mUserRequests = (ArrayList<RequestReponse.Trip_user>)list;
        mItemResourceID = resItemID;
        mContext = context;
        this.fragment = fragment;

    }

    /**
     * The item of the row last tapped. It is set in the row's onClick and read when an ActionSheet
     * option is picked.
     */
    public static RequestReponse.Trip_user tripUser;
    /**
     * Requires both a network connection and a signed-in user. Both an offline device and a
     * missing current user end in the no-internet alert.
     */
    private void cancel(final RequestReponse.Trip_user item, final int position) {
        AppStatus.getInstance(mContext);
        if (AppStatus.isOnline() && Util.currentUser != null) {
            showProgresDialog();
            // Sends the trip id, trip request id and the user's token; the progress dialog shown
            // just before is closed on both failure and success.
            BriveBexHttpClient.getApiService("https://carpool-api.example/", mContext).cancelRequest(item.getTrip_id(), item.getTrip_request_id(),
                    Util.currentUser.getToken(), new Callback<String>() {
                        @Override
                        public void failure(RetrofitError e) {
                            dismissDialog();
                            Util.showAlertDialog(mContext, "Error", Util.parseErrors(e));
                        }

                        @Override
                        public void success(String body, Response response) {
                            // A body that is not valid JSON leaves jObj null, so the row stays
                            // unchanged, but the dialog is still dismissed.
                            JSONObject jObj = null;
                            try {
                                jObj = new JSONObject(body);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if(jObj != null && jObj.has("message")){
                                // Only a reply carrying a "message" key counts as done. The local
                                // state change plus notifyItemChanged makes setRequestStatus
                                // redraw the row with the declined icon and hidden controls.
                                getItem(position).setState("cancelled_request");
                                notifyItemChanged(position);
                            }
                            dismissDialog();

                        }
                    });
        } else {
            Util.showAlertDialog(mContext, mContext.getResources().getString(R.string.no_internet_connection), mContext.getResources().getString(R.string.you_have_internet_connection));
        }
    }

    /**
     * Maps the server state to an icon and to whether the cancel controls show. Any state not
     * listed leaves the icon and controls as the previous bind left them.
     */
    private void setRequestStatus(final RequestReponse.Trip_user item,final UserRequestViewHolder holder, final int position) {
            // Set status image

        switch(item.getState()){
            case "owner_accepted":
            case "completed":
                holder.requestStatusImage.setImageResource(R.drawable.status_accepted);
                holder.driverControlsLayout.setVisibility(View.GONE);
                break;
            case "new":
                holder.requestStatusImage.setImageResource(R.drawable.ic_pending);
                holder.driverControlsLayout.setVisibility(View.VISIBLE);
                // The position tag is what the adapter's onClick reads to find the item to cancel.
                holder.cancleButton.setOnClickListener(this);
                holder.cancleButton.setTag(position);
                break;
            case "request_timeout":
            case "owner_declined":
            case "cancelled_request":
                holder.requestStatusImage.setImageResource(R.drawable.status_declined);
                holder.driverControlsLayout.setVisibility(View.GONE);
                break;
        }

    }

    /**
     * Removes from index 0 once per original element, then sends a single range notification. An
     * empty list sends none.
     */
    public void clearData() {
        int size = mUserRequests.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                mUserRequests.remove(0);
            }
            notifyItemRangeRemoved(0, size);
        }
    }

    /**
     * Replaced by each call to showProgresDialog; dismissDialog closes whichever dialog was
     * created last.
     */
    public ProgressDialog mProgressDialog;

    public void dismissDialog() {

        // Can be called before any dialog exists, or after it has closed.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Holds one row's views; the whole row is its own click target and opens the options sheet.
     */
    public class UserRequestViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView nameLastName;
        public ImageView profilePicture;
        public TextView destinationFromTo;
        public TextView phone;
        public TextView startTitme;
        public ImageView requestStatusImage;
        public LinearLayout requestStatus;
        public LinearLayout mainContentLayout;
        public LinearLayout headerView;
        public View itemDiviver;
        public LinearLayout driverControlsLayout;
        public Button cancleButton;
        public View secondaryDivider;

        public UserRequestViewHolder(View itemView) {
            super(itemView);
            // The whole row is clickable; the cancel button has its own listener set in
            // setRequestStatus.
            itemView.setOnClickListener(this);
            //Get references to the views
            nameLastName = (TextView)itemView.findViewById(R.id.userNameLastname);
            profilePicture = (ImageView)itemView.findViewById(R.id.userAvatar);
            destinationFromTo = (TextView)itemView.findViewById(R.id.startEndPositionText);
            phone = (TextView)itemView.findViewById(R.id.phone);
            startTitme = (TextView)itemView.findViewById(R.id.startTimeText);
            headerView = (LinearLayout)itemView.findViewById(R.id.headerView);
            mainContentLayout = (LinearLayout)itemView.findViewById(R.id.mainContentLayout);
            driverControlsLayout = (LinearLayout)itemView.findViewById(R.id.driverControlButtonLayout);
            requestStatus = (LinearLayout)itemView.findViewById(R.id.requestStatus);
            requestStatusImage = (ImageView)itemView.findViewById(R.id.statusImage);
            itemDiviver = itemView.findViewById(R.id.itemDivider);
            secondaryDivider = itemView.findViewById(R.id.secondaryDivider);

            cancleButton = (Button)itemView.findViewById(R.id.cancleButton);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition returns -1 while the item is being removed: the tap is dropped.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
            // Records the tapped item and position in the shared static fields so
            // onOtherButtonClick can act on them after the sheet closes.
            tripUser = getItem(getAdapterPosition());
            position = getAdapterPosition();
            String options[] = Util.getUserOptions(mContext, tripUser);
            // The cast requires mContext to be a FragmentActivity, because ActionSheet is shown
            // through its support fragment manager.
            ActionSheet.createBuilder(mContext, ((FragmentActivity) mContext).getSupportFragmentManager())
                    .setCancelButtonTitle(mContext.getResources().getString(R.string.close))
                    .setOtherButtonTitles(options)
                    .setCancelableOnTouchOutside(true)
                    .setListener(UserRequestAdapter.this)
                    .show();
        }
    }


    @Override
    public UserRequestViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates the item layout whose id was passed to the constructor.
        View view = LayoutInflater.from(parent.getContext()).inflate(mItemResourceID, parent, false);
        return new UserRequestViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return mUserRequests == null ? 0 : mUserRequests.size();
    }

    @Override
    public void onBindViewHolder(UserRequestViewHolder holder, int position) {
        RequestReponse.Trip_user item = getItem(position);

        // These views are reset to visible on every bind, so a reused holder doesn't keep
        // visibility set for another row.
        holder.mainContentLayout.setVisibility(View.VISIBLE);
        holder.headerView.setVisibility(View.VISIBLE);
        holder.secondaryDivider.setVisibility(View.VISIBLE);
        holder.requestStatus.setVisibility(View.VISIBLE);
        holder.destinationFromTo.setText(item.getLocation());
        holder.startTitme.setText(mContext.getResources().getString(R.string.title_departuring)+" "+item.getStart_time());
        holder.nameLastName.setText(item.getTrip_owner_first_name());
        Picasso.with(mContext).load(item.getTrip_owner_picture_url()).fit().placeholder(R.mipmap.profile_picture).into(holder.profilePicture);
        // A null phone clears the field, so a reused row doesn't keep the previous row's number.
        if(item.getTrip_user_phone() != null){
            holder.phone.setText(item.getTrip_user_phone());
        }else{
            holder.phone.setText("");
        }

        holder.itemDiviver.setVisibility(View.VISIBLE);
        setRequestStatus(item, holder, position);

    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Relies on the Integer tag set by setRequestStatus; only the cancel button is registered
        // with this listener.
        int position = (Integer)view.getTag();
        RequestReponse.Trip_user item = getItem(position);
        switch(id){
            case R.id.cancleButton:
                cancel(item, position);
                break;
        }


    }

    public RequestReponse.Trip_user getItem(int position) {
        return mUserRequests.get(position);
    }

    @Override
    public void onOtherButtonClick(ActionSheet dialog, int otherButtonIndex) {
        // Rebuilds the same option list for tripUser, so the index maps to the label that was
        // shown as long as getUserOptions returns them in the same order. Options are matched by
        // label, ignoring case, against string resources.
        String clickedButton = Util.getUserOptions(mContext, tripUser)[otherButtonIndex];
        if (clickedButton.equalsIgnoreCase(mContext.getResources().getString(R.string.connect_us))) {
            Intent intent = new Intent(mContext, ConnectUsActivity.class);
            mContext.startActivity(intent);
        } else if (clickedButton.equalsIgnoreCase(mContext.getResources().getString(R.string.send_message))) {
            Intent intent = new Intent(mContext, MessagingActivity.class);
            intent.putExtra("conversationId", tripUser.getConversation_id());
            intent.putExtra("convUserName", tripUser.getTrip_owner_first_name());
            mContext.startActivity(intent);
        } else if (clickedButton.equalsIgnoreCase(mContext.getResources().getString(R.string.call))) {
            Intent callIntent = new Intent(Intent.ACTION_DIAL);
            // A "+" is put before the stored number, e.g. "123" becomes "tel:+123"; ACTION_DIAL
            // opens the dialer without placing the call.
            callIntent.setData(Uri.parse("tel:+"+tripUser.getTrip_user_phone()));
            mContext.startActivity(callIntent);
        } else if(clickedButton.equalsIgnoreCase(mContext.getResources().getString(R.string.button_request_cancel))){
            // Uses the static position recorded when the row was tapped.
            cancel(tripUser, position);
        }else if(clickedButton.equalsIgnoreCase(mContext.getResources().getString(R.string.review))) {
            Intent intent = new Intent(mContext, AddReviewActivity.class);
            intent.putExtra("tripId", tripUser.getTrip_id());
            intent.putExtra("tripRequestID", tripUser.getTrip_request_id());
            // Started through the fragment's activity with request code 0, so the result returns
            // to that activity.
            fragment.getActivity().startActivityForResult(intent, 0);
        }else if(clickedButton.equalsIgnoreCase(fragment.getResources().getString(R.string.profile))){
            Intent intent = new Intent(mContext, ProfileActivity.class);
            intent.putExtra("userId",tripUser.getTrip_owner_id());
            fragment.getActivity().startActivity(intent);
        }
    }

    /**
     * Closing the sheet needs no action.
     */
    @Override
    public void onDismiss(ActionSheet dialog, boolean cancelled) {

    }

    public void showProgresDialog() {
        // Neither back nor an outside touch closes it, so only dismissDialog, called from the
        // request callbacks, ends it.
        mProgressDialog = new ProgressDialog(mContext, R.style.AppTheme_Dark_Dialog);
        mProgressDialog.setMessage(mContext.getResources().getString(R.string.title_please_wait));
        mProgressDialog.setCancelable(false);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.show();
    }
}
