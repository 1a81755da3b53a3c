/*
 * Shows the current user's trips in a list that loads ten at a time from the rides API, with
 * pull-to-refresh and automatic loading of later pages as the user scrolls. onCreate binds the
 * views, attaches an adapter over myTripsArray and asks for page 1. The scroll and refresh
 * listeners then call fetchData, whose callback appends or replaces rows and notifies the adapter.
 * page, itemsCount, max_items and mIsLoading are shared between the listeners and the callback,
 * and mIsLoading keeps them from issuing a second request while one is pending.
 */
package com.brivebex;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import butterknife.ButterKnife;

import com.brivebex.adapters.MyTripsAdapter;
import com.brivebex.animmation.RootActivity;
import com.brivebex.httpclient.BriveBexHttpClient;
import com.brivebex.model.MyTrip;
import com.brivebex.util.AppStatus;
import com.brivebex.util.Util;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class MyTripsActivity extends RootActivity {

    /**
     * Filled by the generated view binder when setSupportToolbar calls ButterKnife.bind, so these
     * fields are null until then.
     */
    ListView myTripsLV;
    ProgressBar loading;
    SwipeRefreshLayout swipeContainer;
    LinearLayout mEmptyListLayout;

    /**
     * Backing list handed to the adapter in onCreate. fetchData changes it in place and then
     * notifies the adapter, so it must not be replaced by a new list.
     */
    private ArrayList<MyTrip> myTripsArray = null;
    private MyTripsAdapter adapter = null;

    /**
     * Total trip count taken from the server's total_count. 0 means not yet known, so the next
     * successful response reads it again.
     */
    private int max_items = 0;
    private boolean mIsLoading = false;
    private final int AUTOLOAD_THRESHOLD = 6;
    /**
     * page is the last page requested, 1-based. itemsCount is the number of trips requested so
     * far, which grows by 10 per page to match the page size sent in fetchData.
     */
    private int page = 1;
    private int itemsCount = 10;

    /**
     * Footer row shown while a further page is being fetched. Only the scroll listener hides it,
     * once all trips are in the list.
     */
    private View mFooterView;

    /**
     * Requests nothing when offline or with no current user, and then stops the spinners.
     * pageNumber is 1-based. mIsLoading stays true until either callback runs, which keeps scroll
     * and refresh from starting overlapping requests. clear replaces the list instead of appending.
     */
    private void fetchData(final int pageNumber, final boolean clear) {
        AppStatus status = AppStatus.getInstance(this);
        if (status.isOnline() && Util.currentUser != null) {
            mIsLoading = true;
            // The page size is sent as the fixed string 10, and the scroll listener's itemsCount
            // steps of 10 depend on it.
            BriveBexHttpClient.getApiService("https://rides.example/", this)
                    .getUserTrips(String.valueOf(pageNumber), "10", Util.currentUser.getToken(), new retrofit.Callback<String>() {
                        @Override
                        public void success(String s, Response response) {
                            mIsLoading = false;
                            try {
                                JSONObject jsonObject = new JSONObject(s);

                                JSONArray tripsArray = jsonObject.getJSONArray("trips");
                                // With total_count 0 the empty layout appears and max_items stays
                                // 0, so each later response reads the total again.
                                if (max_items == 0) {
                                    max_items = jsonObject.getInt("total_count");
                                    if (max_items != 0) {
                                        mEmptyListLayout.setVisibility(View.GONE);
                                    } else {
                                        mEmptyListLayout.setVisibility(View.VISIBLE);
                                    }
                                }

                                if(clear){
                                    myTripsArray.clear();
                                }

                                for (int i = 0; i < tripsArray.length(); i++) {
                                    MyTrip trip = Util.createMyTripJson(tripsArray.getJSONObject(i));
                                    myTripsArray.add(trip);
                                }

                                adapter.notifyDataSetChanged();
                                swipeContainer.setRefreshing(false);
                                loading.setVisibility(View.GONE);
                            } catch (JSONException e) {
                                // A malformed body leaves the list as it was but still stops both
                                // spinners.
                                e.printStackTrace();
                                swipeContainer.setRefreshing(false);
                                loading.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            mIsLoading = false;
                            swipeContainer.setRefreshing(false);
                            loading.setVisibility(View.GONE);
                        }
                    });
        } else {
            swipeContainer.setRefreshing(false);
            loading.setVisibility(View.GONE);
        }
    }

    private void setSupportToolbar() {
        // This must run before any bound field is used; onCreate relies on it to fill myTripsLV,
        // loading and swipeContainer.
        ButterKnife.bind(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_my_trips);
        setSupportToolbar();
        // The list and adapter are created before the first fetchData, whose callback writes into
        // them.
        myTripsArray = new ArrayList<>();

        adapter = new MyTripsAdapter(this, myTripsArray);
        myTripsLV.setAdapter(adapter);
        loading.setVisibility(View.VISIBLE);

        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (!mIsLoading) {
                    // Paging starts again from page 1, with the total read anew.
                    page = 1;
                    itemsCount = 10;
                    max_items = 0;
                    fetchData(1, true);
                }
            }
        });

        fetchData(page, false);

        // The footer is added after setAdapter, and passing false to addFooterView makes its row
        // unselectable.
        mFooterView = LayoutInflater.from(this).inflate(R.layout.more_load, null);
        myTripsLV.addFooterView(mFooterView, null, false);
        mFooterView.setVisibility(View.GONE);

        myTripsLV.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // Load the next page once the end of the list comes within AUTOLOAD_THRESHOLD items
                if (!mIsLoading) {
                    // totalItemCount counts every adapter row, including the footer, which the
                    // total leaves out. With 10 trips plus the footer, totalItemCount is 11, so the
                    // next page starts once first visible plus visible count reaches 11 - 6 = 5.
                    if (totalItemCount - myTripsLV.getFooterViewsCount() >= max_items) {
                        // Before the first response max_items is 0, so this branch always matches
                        // and paging stays idle. With 23 trips, it matches once all 23 are in the
                        // list.
                        mFooterView.setVisibility(View.GONE);
                    } else if (totalItemCount - AUTOLOAD_THRESHOLD <= firstVisibleItem + visibleItemCount && itemsCount < max_items
                            && AppStatus.getInstance(MyTripsActivity.this).isOnline()) {
                        // itemsCount stops paging once it reaches max_items. With max_items 23,
                        // pages 2 and 3 raise it to 20 and 30, and no fourth page is requested.
                        mFooterView.setVisibility(View.VISIBLE);
                        fetchData(++page, false);
                        itemsCount += 10;
                    }
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up arrow behaves like the back key.
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


}
