/*
 * A screen with two tabs, for driver and passenger requests, over a ViewPager whose pages come
 * from RequestsPagerAdapter on the child fragment manager. Tab selection moves the pager, and
 * swiping the pager moves the tab indicator. A login overlay covers the screen whenever
 * Util.currentUser is null. It is rechecked on creation and on every LoginLogoutEvent received
 * while attached, and its button opens LoginActivity.
 */
package com.brivebex.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import de.greenrobot.event.EventBus;

import com.brivebex.LoginActivity;
import com.brivebex.R;
import com.brivebex.adapters.RequestsPagerAdapter;
import com.brivebex.event.LoginLogoutEvent;
import com.brivebex.util.Util;

public class RequestsFragment extends Fragment implements TabLayout.OnTabSelectedListener, View.OnClickListener {
    private View mReturnedView;
    private Activity mContext;
    private RelativeLayout mLoginOverlayLayout;
    private Button mLoginOverlayButton;
    private TabLayout mGroupTabLayout;
    private ViewPager mRequestsViewPager;
    /**
     * Holds the single instance that newInstance hands out.
     */
    private static RequestsFragment mRequestsFragment = null;

    public RequestsFragment() {
    }

    /**
     * Hiding the overlay first and then showing it only without a user makes each call reflect the
     * current login state, whatever was shown before.
     */
    private void loadRequestData() {
        mLoginOverlayLayout.setVisibility(View.GONE);
        if (Util.currentUser == null) {
            mLoginOverlayLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Every call after the first returns the same object, so all callers share one fragment and
     * its view state.
     */
    public static RequestsFragment newInstance() {
        if (mRequestsFragment == null) {
            mRequestsFragment = new RequestsFragment();
        }
        return mRequestsFragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Paired with unregister in onDetach, so LoginLogoutEvent is received only while attached.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.loginOrRegisterButton:
                Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
                startActivity(loginIntent);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mReturnedView = inflater.inflate(R.layout.fragment_group, container, false);
        mLoginOverlayLayout = (RelativeLayout) mReturnedView.findViewById(R.id.loginOverlayLayout);
        mLoginOverlayButton = (Button) mReturnedView.findViewById(R.id.loginOrRegisterButton);
        mGroupTabLayout = (TabLayout) mReturnedView.findViewById(R.id.groupTabLayout);
        mGroupTabLayout.addTab(mGroupTabLayout.newTab().setText(R.string.group_tab_as_driver));
        mGroupTabLayout.addTab(mGroupTabLayout.newTab().setText(R.string.group_tab_as_passenger));
        mLoginOverlayButton.setOnClickListener(this);
        mRequestsViewPager = (ViewPager) mReturnedView.findViewById(R.id.requestsPager);
        // The adapter gets the tab count, which is 2 after the two addTab calls, so pages and tabs
        // line up by index.
        mRequestsViewPager.setAdapter(new RequestsPagerAdapter
                (getChildFragmentManager(), mGroupTabLayout.getTabCount()));
        // The pager drives the tabs here, while onTabSelected drives the pager, keeping the two in
        // step in both directions.
        mRequestsViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(mGroupTabLayout));
        mGroupTabLayout.setOnTabSelectedListener(this);
        loadRequestData();
        return mReturnedView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        mRequestsViewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    /**
     * Delivered by EventBus through the onEvent name, so the overlay updates when the user logs in
     * or out.
     */
    public void onEvent(LoginLogoutEvent event) {
        loadRequestData();
    }
}
