/*
 * Serves pages from a fragment list supplied by the caller: the page count is the list's size and
 * page i is the list's i-th fragment. The field keeps the caller's list object itself, so later
 * changes to that list change the pages.
 */
package com.brivebex.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class AddTripPagerAdapter extends FragmentPagerAdapter {

    private ArrayList<Fragment> tripInfoFragments;
    private FragmentManager fm;
    
    public AddTripPagerAdapter(FragmentManager fm, ArrayList<Fragment>fragments) {
        super(fm);
        this.fm = fm;
        this.tripInfoFragments = fragments;
    }

    @Override
    public int getCount() {
        return tripInfoFragments.size();
    }

    @Override
    public Fragment getItem(int i) {
        return tripInfoFragments.get(i);
    }

   
}
