package com.brivebex.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.brivebex.fragments.DriverRequestFragment;
import com.brivebex.fragments.UserRequestFragment;

/**
 * Pages of the requests tab: 0 requests on my trips (as driver), 1 my requests (as passenger).
 * newInstance is used because it sets the fragment the request adapters act on.
 */
public class RequestsPagerAdapter extends FragmentPagerAdapter {

    private int mNumOfTabs;

    public RequestsPagerAdapter(FragmentManager fm, int numOfTabs) {
        super(fm);
        this.mNumOfTabs = numOfTabs;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return DriverRequestFragment.newInstance();
            case 1:
                return UserRequestFragment.newInstance();
            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        return mNumOfTabs;
    }
}
