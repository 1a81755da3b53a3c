/*
 * Shows the logged-in user's trip requests in a swipe-to-refresh list loaded from the API service.
 * onCreateView finds the views and starts a load. executeRequestLoad skips the request when
 * offline or logged out. Otherwise it fetches requests with the user's token, parses the JSON with
 * Gson and installs a new UserRequestAdapter. Pull-to-refresh, a tap on the empty view and a
 * LoginLogoutEvent all reload, and the last two also show the progress bar. EventBus registration
 * spans onAttach to onDetach.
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

import com.google.gson.Gson;
import com.brivebex.R;
import com.brivebex.adapters.UserRequestAdapter;
import com.brivebex.event.LoginLogoutEvent;
import com.brivebex.httpclient.BriveBexHttpClient;
import com.brivebex.model.RequestReponse;
import com.brivebex.util.AppStatus;
import com.brivebex.util.Util;

import de.greenrobot.event.EventBus;
import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class UserRequestFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    /**
     * One shared instance. newInstance returns the same object on every call.
     */
    private static UserRequestFragment mUserRequestFragment;

    /**
     * Null until the first successful load that returns trip_user rows, and replaced on each such
     * load. The offline and failure paths use it to decide whether the list is empty.
     */
    private UserRequestAdapter mUserRequestAdapter;

    private RecyclerView userRequestList;

    private RecyclerView.LayoutManager mLayoutManager;

    private ProgressBar mUserRequestProgressBar;

    private SwipeRefreshLayout mUserRefreshLayout;

    private View mReturnedView;

    private LinearLayout mEmptyListLayout;


    public static UserRequestFragment newInstance() {
        if(mUserRequestFragment == null){
            mUserRequestFragment = new UserRequestFragment();
        }
        return mUserRequestFragment;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so userRequestList is already set; the adapter may be attached
        // separately by the load callback.
        mLayoutManager = new LinearLayoutManager(getActivity());
        userRequestList.setLayoutManager(mLayoutManager);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        EventBus.getDefault().register(this);
    }


    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout resource that'll be returned
        mReturnedView = inflater.inflate(R.layout.fragment_user_request, container, false);
        mUserRequestProgressBar = (ProgressBar) mReturnedView.findViewById(R.id.userRequestProgressBar);
        mEmptyListLayout = (LinearLayout)mReturnedView.findViewById(R.id.emptyListLayout);
        mUserRefreshLayout = (SwipeRefreshLayout)mReturnedView.findViewById(R.id.userRefreshLayout);
        mUserRefreshLayout.setOnRefreshListener(this);
        mEmptyListLayout.setOnClickListener(this);
        mUserRefreshLayout.setColorSchemeResources(R.color.green_light);
        userRequestList = (RecyclerView) mReturnedView.findViewById(R.id.userRequestRecyclerView);
        loadUserRequestData();
        return mReturnedView;
    }


    private void executeRequestLoad(){
        AppStatus.getInstance(getActivity());
        // Returns without a request when offline or no user is logged in; the spinners stop and,
        // with no rows listed, the empty view offers a retry.
        if (!AppStatus.isOnline() || Util.currentUser == null) {
            mUserRequestProgressBar.setVisibility(View.GONE);
            mUserRefreshLayout.setRefreshing(false);
            if (mUserRequestAdapter == null || mUserRequestAdapter.getItemCount() == 0) {
                mEmptyListLayout.setVisibility(View.VISIBLE);
            }
            return;
        }
        // The callback runs later on the UI thread. Success hides both spinners and shows the list
        // container before parsing.
        BriveBexHttpClient.getApiService("https://rides.example/", this.getActivity())
                .getRequests(Util.currentUser.getToken(), new Callback<String>() {
            @Override
            public void success(final String result, Response response) {
                mUserRefreshLayout.setRefreshing(false);
                mUserRequestProgressBar.setVisibility(View.GONE);
                mUserRefreshLayout.setVisibility(View.VISIBLE);
                Gson gson = BriveBexHttpClient.getDefaultBuilder().create();
                RequestReponse model = gson.fromJson(result, RequestReponse.class);
                // A null trip_user list shows the empty view and keeps the previous adapter. A
                // non-null list, even an empty one, replaces the adapter and leaves the empty view
                // hidden.
                if(model.getTrip_user() != null) {
                    mUserRequestAdapter = new UserRequestAdapter(model.getTrip_user(), R.layout.item_request_user, getActivity(), UserRequestFragment.this);
                    userRequestList.setAdapter(mUserRequestAdapter);
                    mUserRequestAdapter.notifyDataSetChanged();
                }else{
                    mEmptyListLayout.setVisibility(View.VISIBLE);
                }
            }
            @Override
            public void failure(RetrofitError error) {
                // Failure stops the spinners; with no rows listed, the empty view offers a retry.
                mUserRequestProgressBar.setVisibility(View.GONE);
                mUserRefreshLayout.setRefreshing(false);
                if (mUserRequestAdapter == null || mUserRequestAdapter.getItemCount() == 0) {
                    mEmptyListLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Full reload: hides the list container and the empty view and clears the current rows before
     * requesting. The container is shown again only by a successful response.
     */
    private void loadUserRequestData() {
        mUserRefreshLayout.setVisibility(View.GONE);
        mEmptyListLayout.setVisibility(View.GONE);
        if(mUserRequestAdapter != null) {
            mUserRequestAdapter.clearData();
        }
        executeRequestLoad();
    }

    @Override
    public void onRefresh() {
        executeRequestLoad();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Reloads with the progress bar. When currentUser is null after the event, executeRequestLoad
     * stops without a request.
     */
    public void onEvent(LoginLogoutEvent event) {
        mUserRequestProgressBar.setVisibility(View.VISIBLE);
        loadUserRequestData();
    }


    @Override
    public void onClick(View v) {
        // A tap on the empty view hides it and shows the progress bar while the request retries.
        switch (v.getId()) {
            case R.id.emptyListLayout:
                mEmptyListLayout.setVisibility(View.GONE);
                mUserRequestProgressBar.setVisibility(View.VISIBLE);
                executeRequestLoad();
                break;
        }
    }
}
