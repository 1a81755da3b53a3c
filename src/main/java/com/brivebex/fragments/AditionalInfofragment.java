/*
 * Acts as a pager page in the add-trip flow that collects a free-text description and an agreement
 * checkbox, then submits the whole trip. When a NotifyPageChange for its own position arrives on
 * the EventBus, it checks the checkbox, stores the description in AppController's options, and
 * sends the collected options and selected dates to the backend. On success it clears the
 * AppController state and posts a ChangePageEvent with this page's position; on failure it shows
 * the parsed errors in an alert.
 */
package com.brivebex.fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import com.brivebex.AddTripActivity;
import com.brivebex.AppController;
import com.brivebex.R;
import com.brivebex.event.ChangePageEvent;
import com.brivebex.event.NotifyPageChange;
import com.brivebex.httpclient.BriveBexHttpClient;
import com.brivebex.util.AppStatus;
import com.brivebex.util.Util;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class AditionalInfofragment extends AddFragment {

    private View mFragmentView;
    EditText tripInfoField;
    CheckBox agree;

    /**
     * Activity that use this fragment
     */
    private AddTripActivity activity;

    private Context mContext;

    /**
     * Position of this fragment in pager
     */
    private int POSITION_IN_PAGER;

    /**
     * AppController class for access to application context
     */
    private AppController app;

    /**
     * Built this way when the system recreates the page; onAttach then sets POSITION_IN_PAGER and
     * activity from the arguments and the context.
     */
    public AditionalInfofragment(){
    }

    @SuppressLint("ValidFragment")
    public AditionalInfofragment(int pagePosition, AddTripActivity activity) {
        this.POSITION_IN_PAGER = pagePosition;
        this.activity = activity;
        Bundle args = new Bundle();
        args.putInt("position", pagePosition);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mFragmentView = inflater.inflate(R.layout.fragment_aditional_infofragment, container, false);
        butterknife.ButterKnife.bind(this, mFragmentView);

        // app is first set here, so validation and submission depend on the view having been
        // created.
        app = (AppController) getActivity().getApplication();

        return mFragmentView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        de.greenrobot.event.EventBus.getDefault().register(this);
        this.mContext = context;
        // The cast requires the host to be an AddTripActivity; any other host throws
        // ClassCastException.
        activity = (AddTripActivity) context;
        POSITION_IN_PAGER = getArguments().getInt("position");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        de.greenrobot.event.EventBus.getDefault().unregister(this);
    }

    /**
     * Validate all inputs
     *
     * @return false if something is wrong, true otherwise
     */
    private boolean validated() {
        /* Validate that the user accepted the agreement */
        if (!agree.isChecked()) {
            // The error is marked on the checkbox and also shown through the activity, and the
            // method returns before anything is stored.
            agree.setError(getResources().getString(R.string.error_accept_agreement));
            activity.showErrorMessage(getResources().getString(R.string.error_accept_agreement));
            return false;
        }
        String strAdditionalInfo = tripInfoField.getText().toString().trim();
        // The description is saved under trip[description] even when blank; trim drops surrounding
        // whitespace, so "  " becomes an empty description.
        app.addOption("trip[description]", strAdditionalInfo);
        return true;
    }

    /**
     * Event handler: On change page
     *
     * @param event NotifyPageChange
     */
    public void onEvent(NotifyPageChange event) {
        // Every attached page receives every NotifyPageChange, so this check leaves only the
        // matching page acting; for example, an event for page 3 is ignored here unless
        // POSITION_IN_PAGER is 3.
        if (event.getPage() == POSITION_IN_PAGER) {
            /* Check if everything is valid */
            if (validated()) {
                sendDataToBackend();
            }
        }
    }

    /**
     * Send data to backend and create trip
     */
    private void sendDataToBackend() {
        // Either no connection or no signed-in user shows the same no-connection dialog and sends
        // nothing, and the user check also keeps getToken below from running on null.
        if (!AppStatus.getInstance(mContext).isOnline() || Util.currentUser == null) {
            AlertDialog.Builder internetDialogBuilder = new AlertDialog.Builder(mContext);
            internetDialogBuilder.setTitle(getResources().getString(R.string.no_internet_connection));
            internetDialogBuilder.setMessage(getResources().getString(R.string.you_have_internet_connection));
            internetDialogBuilder.setPositiveButton(getResources().getString(R.string.button_yes), null);
            internetDialogBuilder.show();
        }
        else{

            showProgresDialog();

            /*Get BriveBex Api*/
            BriveBexHttpClient.getApiService("https://carpool-api.example/", mContext)
                    .createTrips(Util.currentUser.getToken(), app.getOptions(), app.getSelectedDateMap(), new Callback<String>() {

                @Override
                public void success(String id, Response response) {
                    dismissDialog();
                    /* Clear AppController */
                    app.clear();
                    // Both the options and the date state are reset, so a later trip starts from
                    // empty AppController data.
                    app.getSelectedDateMap().clear();
                    app.setSelectedDate(null);
                    // This event is posted only after the backend accepts the trip, and it carries
                    // this page's position.
                    de.greenrobot.event.EventBus.getDefault().post(new ChangePageEvent(POSITION_IN_PAGER));
                }

                @Override
                public void failure(RetrofitError error) {
                    dismissDialog();
                    Util.showAlertDialog(activity, "Error", Util.parseErrors(error));
                }
            });
        }
    }
}
