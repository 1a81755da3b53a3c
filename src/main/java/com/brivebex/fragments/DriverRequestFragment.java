/*
 * Lists the trip requests of the signed-in user, fetched from the server, in a RecyclerView. Each
 * trip is a section row followed by its request rows. Loads start from onCreateView,
 * swipe-to-refresh, a tap on the empty view and each LoginLogoutEvent from EventBus, and all of
 * them go through executeRequestLoad. That method calls the API only when AppStatus reports online
 * and a user is set. The callback parses the JSON string into a RequestReponse and replaces the
 * adapter. A failure or a null trip list shows the empty view, which doubles as the retry button.
 */
package com.brivebex.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brivebex.R;
import com.brivebex.adapters.DriverRequestAdapter;
import com.brivebex.event.LoginLogoutEvent;
import com.brivebex.httpclient.BriveBexHttpClient;
import com.brivebex.model.RequestReponse;
import com.brivebex.model.items.TripRequest;
import com.brivebex.util.AppStatus;
import com.brivebex.util.Util;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class DriverRequestFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    private SwipeRefreshLayout mDriverRefreshLayout;
    private ProgressBar mDriverRequestProgressBar;
    private LinearLayout mEmptyListLayout;
    private RecyclerView mDriverRequestList;
    private DriverRequestAdapter mDriverRequestAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    private View mReturnedView;
    private TextView mInfoView;

    public static final int REQUEST_REVIEW = 0;

    /**
     * Holds the single shared instance that newInstance hands out, kept for the life of the
     * process.
     */
    private static DriverRequestFragment mDriverRequestFragment;

    public DriverRequestFragment() {

    }

    /**
     * Returns the same fragment object on every call after the first, so its fields and adapter
     * carry over between uses.
     */
    public static DriverRequestFragment newInstance() {
        if (mDriverRequestFragment == null) {
            mDriverRequestFragment = new DriverRequestFragment();
        }
        return mDriverRequestFragment;
    }

    private void executeRequestLoad() {
        // getInstance is called with the activity before the static isOnline check; its return
        // value is not used.
        AppStatus.getInstance(getActivity());
        // Offline or logged out, no request is sent; the spinners stop and, with no rows listed,
        // the empty view offers a retry.
        if (AppStatus.isOnline() && Util.currentUser != null) {
            mInfoView.setVisibility(View.GONE);
            mInfoView.setText(new String());
            // The user's token is sent with each call, and the response arrives as a raw String
            // that success parses itself.
            BriveBexHttpClient.getApiService("https://rides.example/",
                    getActivity()).getRequests(Util.currentUser.getToken(), new Callback<String>() {

                @Override
                public void failure(RetrofitError error) {
                    // Both spinners stop, and the current rows are kept. The empty view appears
                    // only when there is no adapter or it has no rows, so a failed refresh over a
                    // filled list leaves the old rows in place.
                    mDriverRefreshLayout.setRefreshing(false);
                    mDriverRequestProgressBar.setVisibility(View.GONE);
                    if (mDriverRequestAdapter == null || mDriverRequestAdapter.getItemCount() == 0) {
                        mEmptyListLayout.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void success(String response, Response rawResponse) {
                    mDriverRefreshLayout.setRefreshing(false);
                    mDriverRequestProgressBar.setVisibility(View.GONE);
                    // Shows the list again, after loadDriverRequestData hid it at the start of a
                    // full reload.
                    mDriverRefreshLayout.setVisibility(View.VISIBLE);

                    RequestReponse reponseObject = BriveBexHttpClient.getDefaultBuilder().create().fromJson(response, RequestReponse.class);
                    // A null trip_owner list shows the empty view. A non-null but empty list still
                    // sets an adapter with no rows and leaves the empty view hidden.
                    if(reponseObject.getTrip_owner() != null){
                            // Each successful load builds a new adapter that replaces the previous
                            // one, and the fragment is passed along to it.
                            mDriverRequestAdapter = new DriverRequestAdapter(getDriverRequestItems(reponseObject),
                                    R.layout.item_request_driver, getActivity(), DriverRequestFragment.this);
                            mDriverRequestList.setAdapter(mDriverRequestAdapter);
                            mDriverRequestAdapter.notifyDataSetChanged();
                        }else{
                        mEmptyListLayout.setVisibility(View.VISIBLE);
                    }
                }
            });
        } else {
            mDriverRefreshLayout.setRefreshing(false);
            mDriverRequestProgressBar.setVisibility(View.GONE);
            if (mDriverRequestAdapter == null || mDriverRequestAdapter.getItemCount() == 0) {
                mEmptyListLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Flattens trips into adapter rows. For example, two trips with 2 and 0 requests give four
     * rows: section, request, request, section. Each trip's request list must be non-null.
     */
    private ArrayList<TripRequest> getDriverRequestItems(RequestReponse response){
        ArrayList<TripRequest> result = new ArrayList<TripRequest>();
        List<RequestReponse.Trip_owner> items = response.getTrip_owner();
        for (int i = 0; i < items.size(); i++){
            RequestReponse.Trip_owner item = items.get(i);
            // trip header row followed by its request rows
            result.add(new TripRequest(DriverRequestAdapter.TYPE_SECTION, null, item));
            List<RequestReponse.Trip_requests> requests = item.getTrip_requests();
            for (int j = 0; j < requests.size(); j++){
                RequestReponse.Trip_requests request = requests.get(j);
                result.add(new TripRequest(DriverRequestAdapter.TYPE_REQUEST, request, item));
            }
        }

        return result;
    }

    /**
     * A full reload hides both the list and the empty view and clears the current rows before
     * loading. It does not show the progress bar; the callers that need it do that first.
     */
    private void loadDriverRequestData() {
        mDriverRefreshLayout.setVisibility(View.GONE);
        mEmptyListLayout.setVisibility(View.GONE);
        if (mDriverRequestAdapter != null) {
            mDriverRequestAdapter.clearData();
        }
        executeRequestLoad();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Sets the vertical layout manager on the RecyclerView that onCreateView found.
        mLayoutManager = new LinearLayoutManager(getActivity());
        mDriverRequestList.setLayoutManager(mLayoutManager);
    }

    @Override
    public void onAttach(Context context){
        super.onAttach(context);
        // Registration here and removal in onDetach bound the time during which onEvent receives
        // LoginLogoutEvent.
        de.greenrobot.event.EventBus.getDefault().register(this);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            // Retry from the empty view shows the progress bar and reloads without clearing rows
            // or hiding the list.
            case R.id.emptyListLayout: {
                mEmptyListLayout.setVisibility(View.GONE);
                mDriverRequestProgressBar.setVisibility(View.VISIBLE);
                executeRequestLoad();
            }
            break;

            default: {
            }
            break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mReturnedView = inflater.inflate(R.layout.fragment_driver_request, container, false);

        mEmptyListLayout = (LinearLayout) mReturnedView.findViewById(R.id.emptyListLayout);
        mDriverRequestProgressBar = (ProgressBar) mReturnedView.findViewById(R.id.driverRequestProgressBar);
        mDriverRefreshLayout = (SwipeRefreshLayout) mReturnedView.findViewById(R.id.driverRefreshLayout);
        mDriverRefreshLayout.setOnRefreshListener(this);
        mDriverRefreshLayout.setColorSchemeResources(R.color.green_light);
        mEmptyListLayout.setOnClickListener(this);
        mDriverRequestList = (RecyclerView) mReturnedView.findViewById(R.id.driverRequestRecyclerView);
        mInfoView = (TextView) mReturnedView.findViewById(R.id.infoView);

        // The first load starts as soon as the views are found, before onActivityCreated sets the
        // layout manager.
        loadDriverRequestData();

        return mReturnedView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        de.greenrobot.event.EventBus.getDefault().unregister(this);
    }

    @Override
    public void onRefresh() {
        executeRequestLoad();
    }

    /**
     * On login or logout the rows are cleared and reloaded. When no user is set,
     * executeRequestLoad sends nothing and shows the empty view if the adapter is null or has no
     * rows.
     */
    public void onEvent(LoginLogoutEvent event){
        mDriverRequestProgressBar.setVisibility(View.VISIBLE);
        loadDriverRequestData();
    }
}
