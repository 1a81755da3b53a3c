/*
 * Builds the fragment for each tab position of the main screen's pager, while the caller supplies
 * the tab count. Positions 0 and 1 are built with constructors, and positions 2 and 3 through
 * their newInstance factories.
 */
package com.brivebex.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.brivebex.fragments.AddTripFragment;
import com.brivebex.fragments.CityFragment;
import com.brivebex.fragments.MessagesFragment;
import com.brivebex.fragments.RequestsFragment;

/**
 * Pages of the main screen's tabs, in tab order: 0 home (cities), 1 add a trip, 2 inbox,
 * 3 requests.
 */
public class PagerAdapter extends FragmentPagerAdapter {

    private int mNumOfTabs;

    public PagerAdapter(FragmentManager fm, int numOfTabs) {
        super(fm);
        this.mNumOfTabs = numOfTabs;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new CityFragment();
            case 1:
                return new AddTripFragment();
            case 2:
                return MessagesFragment.newInstance();
            case 3:
                return RequestsFragment.newInstance();
            default:
                // Only positions 0 to 3 produce a fragment, so numOfTabs must stay at most 4.
                return null;
        }
    }

    @Override
    public int getCount() {
        // The count is the numOfTabs passed to the constructor, not the number of cases in
        // getItem.
        return mNumOfTabs;
    }
}
