/*
 * Lets the user pick one or more days on an embedded Caldroid calendar as a page of the
 * AddTripActivity pager and hands the chosen dates to the AppController. onCreateView builds the
 * calendar as a child fragment that opens on the current month with the view's creation time as
 * its minimum date. Each tap toggles a day in mSelectedDate along with its highlight. On a
 * NotifyPageChange for its own position, it requires at least one date, stores the list and posts
 * ChangePageEvent.
 */
package com.brivebex.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brivebex.AddTripActivity;
import com.brivebex.AppController;
import com.brivebex.R;
import com.brivebex.event.ChangePageEvent;
import com.brivebex.event.NotifyPageChange;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class ChooseMultipleTimeFragment extends Fragment {

    private View mFragmentView;
    private Calendar calendar;
    private AddTripActivity activity;

    private com.roomorama.caldroid.CaldroidFragment mCalendarFragment;
    private ArrayList<Date> mSelectedDate;

    private int PAGER_POSITION;
    private AppController app;

    public ChooseMultipleTimeFragment() {
    }

    @SuppressLint("ValidFragment")
    public ChooseMultipleTimeFragment(int position, AddTripActivity activity) {
        PAGER_POSITION = position;
        this.activity = activity;
        Bundle args = new Bundle();
        args.putInt("position", position);
        setArguments(args);
    }

    /**
     * A tap on a day that isSelected finds is cleared and its background removed; otherwise the
     * day is selected, given the accept-button background and appended to mSelectedDate.
     */
    final com.roomorama.caldroid.CaldroidListener listener = new com.roomorama.caldroid.CaldroidListener() {

        @Override
        public void onSelectDate(Date date, View view) {
            if(isSelected(date)){
                mCalendarFragment.clearSelectedDate(date);
                mCalendarFragment.clearBackgroundDrawableForDate(date);
                mSelectedDate.remove(date);
                mCalendarFragment.refreshView();

            }else{
                mCalendarFragment.setSelectedDate(date);
                mCalendarFragment.setBackgroundDrawableForDate(getResources().getDrawable(R.drawable.background_accept_button), date);
                mCalendarFragment.refreshView();
                mSelectedDate.add(date);
            }
        }

        @Override
        public void onChangeMonth(int month, int year) {
        }

        @Override
        public void onLongClickDate(Date date, View view) {
            mCalendarFragment.setTextColorForDate(R.color.ampm_text_color, date);
        }

        @Override
        public void onCaldroidViewCreated() {
        }

    };

    /**
     * Scans the list linearly with DateUtils.isSameDay, so two Dates with different times on the
     * same day count as a match; an empty list gives false.
     */
    private boolean isSelected(Date date) {
        boolean result = false;
        for(int i = 0; i < mSelectedDate.size(); i++){
            if(org.apache.commons.lang3.time.DateUtils.isSameDay(date, mSelectedDate.get(i))){
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Fails with an activity message when no date has been picked; otherwise it passes the list to
     * AppController.setSelectedDate and returns true.
     */
    private boolean validated(){

        boolean go = true;
        if (mSelectedDate.size() < 1){
            activity.showErrorMessage(getResources().getString(R.string.select_start_date));
            go = false;
        }else {
            app.setSelectedDate(mSelectedDate);
        }

        return go;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        de.greenrobot.event.EventBus.getDefault().register(this);
        activity = (AddTripActivity) context;
        PAGER_POSITION = getArguments().getInt("position");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        mFragmentView = inflater.inflate(R.layout.fragment_choose_multiple, container, false);
        butterknife.ButterKnife.bind(this, mFragmentView);
        app = (AppController) getActivity().getApplication();
        calendar = Calendar.getInstance();
        // A new empty list is created on each view creation, so earlier picks are dropped whenever
        // the calendar is rebuilt.
        mSelectedDate = new ArrayList<>();
        mCalendarFragment = new com.roomorama.caldroid.CaldroidFragment();
        Bundle args = new Bundle();
        Calendar cal = Calendar.getInstance();
        // Calendar.MONTH counts from zero, so +1 gives a month from 1 to 12; in March MONTH is 2
        // and 3 is passed.
        args.putInt("month", cal.get(Calendar.MONTH) + 1);
        args.putInt("year", cal.get(Calendar.YEAR));
        cal.add(Calendar.DATE, -1);
        mCalendarFragment.setArguments(args);
        mCalendarFragment.setCaldroidListener(listener);
        // The minimum is the moment the view was created, so earlier days cannot be picked.
        mCalendarFragment.setMinDate(calendar.getTime());
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        // The calendar goes into fragmentContainer through the child fragment manager, which ties
        // it to this fragment's lifecycle.
        transaction.replace(R.id.fragmentContainer, mCalendarFragment);
        transaction.commit();
        return mFragmentView;
    }


    @Override
    public void onDetach() {
        super.onDetach();
        de.greenrobot.event.EventBus.getDefault().unregister(this);
    }

    /**
     * Follows the same page-matching rule as the car page: only the fragment whose PAGER_POSITION
     * equals the event's page validates, and it posts ChangePageEvent with that position only if
     * validation succeeds.
     */
    public void onEvent(NotifyPageChange event){
        if(event.getPage() == PAGER_POSITION){
            if (validated()){
                de.greenrobot.event.EventBus.getDefault().post(new ChangePageEvent(PAGER_POSITION));
            }
        }
    }
}
