package com.brivebex;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivebex.adapters.AddTripPagerAdapter;
import com.brivebex.animmation.RootActivity;
import com.brivebex.event.ChangePageEvent;
import com.brivebex.event.NotifyPageChange;
import com.brivebex.fragments.AddTripFragment;
import com.brivebex.fragments.AditionalInfofragment;
import com.brivebex.fragments.ChooseCarFragment;
import com.brivebex.fragments.ChooseMultipleTimeFragment;
import com.brivebex.fragments.ChooseSingleTimeFragment;
import com.brivebex.fragments.MultipleChoiceDepartureTime;
import com.brivebex.fragments.PriceSeatFragment;
import com.brivebex.fragments.RestrictionsFragment;
import com.brivebex.fragments.StartEndPointFragment;
import com.brivebex.fragments.ThankYouFragment;

import java.util.ArrayList;

import de.greenrobot.event.EventBus;

/**
 * The add-trip wizard. The "tripType" extra picks the time pages: AddTripFragment.TRIP_ONCE (0)
 * one date and hour, TRIP_OFTEN (1) several dates, then the hours. "Next" sends
 * NotifyPageChange with the current page; that page checks its fields, stores them in
 * AppController and answers with ChangePageEvent, which moves the pager on. The last page
 * (thanks) closes the wizard.
 */
public class AddTripActivity extends RootActivity {

    private ViewPager pager;
    private AddTripPagerAdapter adapter;
    RelativeLayout toolbarErrorMessage;
    TextView errorMessage;

    private void configureActionBar() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.add_trip_title);
    }

    /**
     * Each page gets its own index, which it compares with the events' page numbers.
     */
    private ArrayList<Fragment> generatePages(int tripType) {
        ArrayList<Fragment> pages = new ArrayList<>();
        // The route page comes first: it empties the draft when its view is first made.
        pages.add(new StartEndPointFragment(pages.size(), this));
        if (tripType == AddTripFragment.TRIP_OFTEN) {
            // The dates page stores the dates that the hours page reads.
            pages.add(new ChooseMultipleTimeFragment(pages.size(), this));
            pages.add(new MultipleChoiceDepartureTime(pages.size(), this));
        } else {
            pages.add(new ChooseSingleTimeFragment(pages.size(), this));
        }
        pages.add(new ChooseCarFragment(pages.size(), this));
        pages.add(new PriceSeatFragment(pages.size()));
        pages.add(new RestrictionsFragment(pages.size()));
        // Sends the draft to the server, so it comes after every page that fills it.
        pages.add(new AditionalInfofragment(pages.size(), this));
        pages.add(new ThankYouFragment(pages.size()));
        return pages;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_trip);
        configureActionBar();
        toolbarErrorMessage = (RelativeLayout) findViewById(R.id.toolbar_error_message);
        errorMessage = (TextView) findViewById(R.id.error_message);

        int tripType = getIntent().getIntExtra("tripType", AddTripFragment.TRIP_ONCE);
        adapter = new AddTripPagerAdapter(getSupportFragmentManager(), generatePages(tripType));
        pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(adapter);

        Button next = (Button) findViewById(R.id.add_trip_next);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int page = pager.getCurrentItem();
                // The thanks page has nothing to check, so it closes the wizard itself.
                if (page == adapter.getCount() - 1) {
                    finish();
                } else {
                    EventBus.getDefault().post(new NotifyPageChange(page));
                }
            }
        });
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * The page that sent the event is done; show the one after it.
     */
    public void onEvent(ChangePageEvent event) {
        int nextPage = event.getPageNumber() + 1;
        if (nextPage < adapter.getCount()) {
            pager.setCurrentItem(nextPage);
        } else {
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return true;
    }

    /**
     * Shows the message in the bar under the toolbar for about 3 seconds. Each call runs its own
     * timer, and the earliest onFinish hides the bar.
     */
    public void showErrorMessage(final String message) {
        new CountDownTimer(3000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                toolbarErrorMessage.setVisibility(View.VISIBLE);
                errorMessage.setText(message);
            }

            @Override
            public void onFinish() {
                toolbarErrorMessage.setVisibility(View.GONE);
            }
        }.start();
    }

    /**
     * The wizard's pager (activity_add_trip): pages change only through "next", after the page
     * has checked and stored its fields, never by a swipe.
     */
    public static class StepPager extends ViewPager {

        public StepPager(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent event) {
            return false;
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            return false;
        }
    }
}
