/*
 * Shows the signed-in user's conversations in a RecyclerView, loaded page by page from the
 * messages API. A reload can come from a swipe, a tap on the empty-state layout, or a
 * LoginLogoutEvent from EventBus. Every load goes through executeRefresh, whose Retrofit callback
 * parses the JSON, creates the adapter for the first page after a reset and appends later pages to
 * it. The fields page, max_items, mIsLoading and mMessagesAdapter are shared between the scroll
 * listener and that callback. Resets set page to 1 and drop the adapter, the scroll listener
 * raises page, and mIsLoading stops a second page request while one is in flight.
 */
package com.brivebex.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivebex.LoginActivity;
import com.brivebex.R;
import com.brivebex.adapters.ConversationAdapter;
import com.brivebex.event.LoginLogoutEvent;
import com.brivebex.httpclient.BriveBexHttpClient;
import com.brivebex.model.AllConversationsResponse;
import com.brivebex.util.Util;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class MessagesFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, RecyclerView.OnItemTouchListener, View.OnClickListener {


    /**
     * Holds the instance that newInstance hands out; being static, the same fragment object is
     * returned on every call.
     */
    private static MessagesFragment mMessagesFragment;
    private ConversationAdapter mMessagesAdapter;
    private RecyclerView mMessagesView;
    private Context mContext;
    private View mReturnedView;
    private SwipeRefreshLayout mRefreshLayout;
    private ProgressBar mMessagesProgressBar;
    private TextView mInfoView;
    private RelativeLayout mLoginOverlayLayout;
    private Button mLoginOverlayButton;
    private LinearLayout mNoMessagesLayout;
    private LinearLayout mNotLoggedInLayout;
    private LinearLayoutManager mLayoutManager;
    /**
     * True from the moment a request is sent until its success or failure callback runs; the
     * scroll listener requests no page while it is set.
     */
    private boolean mIsLoading = false;
    /**
     * Total conversation count reported by the server; it stays 0 until a first page arrives, so
     * before then every downward scroll just hides the footer.
     */
    private int max_items = 0;
    /**
     * Last page number requested; full reloads reset it to 1 and the scroll listener raises it.
     */
    private int page = 1;
    private static final int AUTOLOAD_THRESHOLD = 6;
    private LinearLayout mFooterView;

    /**
     * Returns the same instance on every call after the first, so state such as page and the
     * adapter carries over between uses.
     */
    public static MessagesFragment newInstance() {
        if (mMessagesFragment == null)
            mMessagesFragment = new MessagesFragment();
        return mMessagesFragment;
    }

    /**
     * Starts a full reload: shows the spinner, hides the list and overlays, and requests page 1.
     * It drops the adapter so the next successful response builds a new one instead of appending.
     */
    private void loadUserMessages() {
        mMessagesProgressBar.setVisibility(View.VISIBLE);
        mInfoView.setVisibility(View.GONE);
        mMessagesView.setVisibility(View.GONE);
        mLoginOverlayLayout.setVisibility(View.GONE);
        mNotLoggedInLayout.setVisibility(View.VISIBLE);
        mNoMessagesLayout.setVisibility(View.GONE);
        mMessagesAdapter = null;
        executeRefresh(page = 1);
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        // The layout manager is created here, after onCreateView has found mMessagesView; the
        // scroll listener reads mLayoutManager, so it relies on this having run.
        mLayoutManager = new LinearLayoutManager(mContext);
        mMessagesView.setLayoutManager(mLayoutManager);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mContext = context;
        // Pairs with the unregister in onDetach; while registered, onEvent receives
        // LoginLogoutEvent.
        de.greenrobot.event.EventBus.getDefault().register(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.noMessagesLayout:
            case R.id.loginOrRegisterButton:
                // The login button opens LoginActivity and a tap on the no-messages layout reloads
                // from page 1; either case then falls into default, which only breaks.
                if (view.getId() == R.id.loginOrRegisterButton) startActivity(new Intent(getActivity(), LoginActivity.class));
                else loadUserMessages();
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle bundle) {
        mReturnedView = inflater.inflate(R.layout.fragment_messages, group, false);
        mRefreshLayout = (SwipeRefreshLayout) mReturnedView.findViewById(R.id.messagesRefreshLayout);
        mNoMessagesLayout = (LinearLayout) mReturnedView.findViewById(R.id.noMessagesLayout);
        mLoginOverlayLayout = (RelativeLayout) mReturnedView.findViewById(R.id.loginOverlayLayout);
        mNotLoggedInLayout = (LinearLayout) mReturnedView.findViewById(R.id.notLoggedInView);
        mLoginOverlayButton = (Button) mReturnedView.findViewById(R.id.loginOrRegisterButton);
        mFooterView = (LinearLayout) mReturnedView.findViewById(R.id.footer_list);
        mLoginOverlayButton.setOnClickListener(this);
        mNoMessagesLayout.setOnClickListener(this);
        mInfoView = (TextView) mReturnedView.findViewById(R.id.messageView);
        mMessagesProgressBar = (ProgressBar) mReturnedView.findViewById(R.id.messagesLoading);
        mMessagesView = (RecyclerView) mReturnedView.findViewById(R.id.messagesRecyclerView);
        mRefreshLayout.setOnRefreshListener(this);
        mRefreshLayout.setColorSchemeResources(R.color.green_light);
        // The first load starts before the scroll listener is attached and before
        // onActivityCreated sets the layout manager; only the listener needs the manager.
        loadUserMessages();
        mMessagesView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                // Only downward scrolls (positive dy) can trigger a page load.
                if (dy > 0) {
                    int firstVisibleItem = mLayoutManager.findFirstVisibleItemPosition();
                    int totalItemCount = mLayoutManager.getItemCount();
                    int visibleItemCount = mLayoutManager.getChildCount();
                    if (!mIsLoading) {
                        // Example: with AUTOLOAD_THRESHOLD 6, firstVisibleItem 10 and
                        // visibleItemCount 5, the next page is requested once totalItemCount is 21
                        // or less, because 21 - 6 <= 15.
                        if (totalItemCount >= max_items) {
                            // Once the adapter holds as many items as the server's total, no more
                            // pages are requested.
                            mFooterView.setVisibility(View.GONE);
                        } else if ((totalItemCount - AUTOLOAD_THRESHOLD) <= (firstVisibleItem + visibleItemCount)) {
                            // close to the end of the list: load the next page
                            mFooterView.setVisibility(View.VISIBLE);
                            // Asks for the page after the last one requested.
                            executeRefresh(++page);

                        }
                    }
                }
            }
        });
        return mReturnedView;
    }


    @Override
    public void onDetach() {
        super.onDetach();
        de.greenrobot.event.EventBus.getDefault().unregister(this);
    }

    /**
     * Reloads from page 1 so the list matches the user who is now logged in or out.
     */
    public void onEvent(LoginLogoutEvent event) {
        loadUserMessages();
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent event) {
        // Returning false leaves every touch to the RecyclerView's normal handling; the other two
        // touch callbacks do nothing.
        return false;
    }

    @Override
    public void onRefresh() {
        // Swipe-to-refresh reset: dropping the adapter makes the page-1 response replace the list
        // rather than add to it.
        mMessagesAdapter = null;
        executeRefresh(page = 1);
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }


    @Override
    public void onTouchEvent(RecyclerView view, MotionEvent motionEvent) {

    }


    /**
     * Requests one page with the current user's token. With no user it only stops the refresh
     * indicator and shows the login overlay, leaving mIsLoading false.
     */
    private void executeRefresh(int pageN) {
        if (Util.currentUser != null) {
            mIsLoading = true;
            BriveBexHttpClient
                    .getApiService("https://rides.example/", mContext)
                    .getMessages(Util.currentUser.getToken(), String.valueOf(pageN)
                            , new Callback<String>() {
                        @Override
                        public void failure(RetrofitError error) {
                            // Stops both spinners and clears mIsLoading so scrolling can request
                            // again; page keeps the value it was raised to.
                            mMessagesProgressBar.setVisibility(View.GONE);
                            mRefreshLayout.setRefreshing(false);
                            mIsLoading = false;

                        }

                        @Override
                        public void success(String result, Response response) {
                            // The body arrives as a raw String and is parsed here with the
                            // client's Gson builder into AllConversationsResponse.
                            AllConversationsResponse data = BriveBexHttpClient.getDefaultBuilder()
                                    .create().fromJson(result, new com.google.gson.reflect.TypeToken<AllConversationsResponse>() {
                                    }.getType());
                            // A null or empty inbox on any page takes the else branch and shows
                            // the no-messages layout.
                            if (data.getInbox() != null && data.getInbox().size() > 0) {

                                if (mMessagesAdapter == null) {
                                    mMessagesAdapter = new ConversationAdapter(R.layout.item_messages_list, mContext);
                                    mMessagesView.setAdapter(mMessagesAdapter);
                                    // max_items is taken from the response that creates the
                                    // adapter, the one for page 1.
                                    max_items = data.getTotalCount();
                                }
                                mMessagesView.setVisibility(View.VISIBLE);
                                // addData appends, so a later page's conversations go after those
                                // already shown; notifyDataSetChanged then redraws the whole list.
                                mMessagesAdapter.addData(data.getInbox());
                                mMessagesAdapter.notifyDataSetChanged();
                                mMessagesProgressBar.setVisibility(View.GONE);
                                mRefreshLayout.setRefreshing(false);
                            } else {
                                mLoginOverlayLayout.setVisibility(View.VISIBLE);
                                mNotLoggedInLayout.setVisibility(View.GONE);
                                mNoMessagesLayout.setVisibility(View.VISIBLE);
                                mMessagesProgressBar.setVisibility(View.GONE);
                                mRefreshLayout.setRefreshing(false);
                            }
                            // Cleared on both branches so the next scroll can request again.
                            mIsLoading = false;
                            mFooterView.setVisibility(View.GONE);

                        }
                    });
        } else {
            mRefreshLayout.setRefreshing(false);
            mLoginOverlayLayout.setVisibility(View.VISIBLE);
        }
    }
}
