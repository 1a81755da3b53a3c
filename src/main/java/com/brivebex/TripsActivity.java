/*
 * Shows a paged, filterable list of trips with pull-to-refresh, an expanding button menu and a
 * dialog for posting a forum message. Trips come from a remote service ten per page. onCreate asks
 * for page 1. A pull, a date pick or a location event asks for page 1 again and replaces the list,
 * while scrolling that comes to rest asks for the next page and appends it. Every request carries
 * the shared options map, which onDateSet and onEvent fill with date and coordinate filters.
 * Answers flow through getTripJson into setFeedItems, and isLoading together with page keeps
 * scroll requests from overlapping.
 */
package com.brivebex;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.codetroopers.betterpickers.calendardatepicker.CalendarDatePickerDialogFragment;
import com.codetroopers.betterpickers.calendardatepicker.MonthAdapter;
import com.brivebex.adapters.TripAdapter;
import com.brivebex.animmation.RootActivity;
import com.brivebex.event.UpdateLocationEvent;
import com.brivebex.fragments.AddTripFragment;
import com.brivebex.httpclient.BriveBexHttpClient;
import com.brivebex.model.MyLocation;
import com.brivebex.model.Trip;
import com.brivebex.util.AppStatus;
import com.brivebex.util.Util;

import butterknife.ButterKnife;
import navigator.Navigator;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class TripsActivity extends RootActivity implements SwipeRefreshLayout.OnRefreshListener,
        AbsListView.OnScrollListener, CalendarDatePickerDialogFragment.OnDateSetListener {

    /**
     * Filled by the generated view binder during ButterKnife.bind in onCreate, so none of these
     * may be used before that call.
     */
    Toolbar mToolbar;
    FloatingActionButton fab;
    FloatingActionButton fabMap;
    FloatingActionButton fabAdd;
    FloatingActionButton search;
    TextView startLocation;
    TextView destinationLocation;
    RelativeLayout toolbarSuccess;
    TextView toolbarSuccessText;
    ProgressBar pb;
    ListView lv;
    SwipeRefreshLayout tripRefreshLayout;
    TextView mResultTextView;

    private EditText body;
    /**
     * The last row count from onScroll and the last state from onScrollStateChanged;
     * isScrollCompleted needs both to decide whether to load more.
     */
    private int currentVisibleItemCount;
    private int currentScrollState;
    /**
     * True while the three extra buttons are spread out. expandFAB and hideFAB shift margins by
     * the same amounts, so this flag must flip with every call to keep them paired.
     */
    private boolean FAB_Status = false;
    private double speed = 0.0;
    /**
     * Set while a trip request is in flight and cleared in both callbacks; isScrollCompleted reads
     * it so it does not send a second page request.
     */
    private boolean isLoading = false;
    private Animation show_fab_1;
    private Animation hide_fab_1;
    private Animation show_fab_2;
    private Animation hide_fab_2;
    private Animation show_fab_3;
    private Animation hide_fab_3;
    private static final String FRAG_TAG_DATE_PICKER = "fragment_date_picker_name";
    /**
     * Created on the first trips answer and then kept; whether it exists decides in setFeedItems
     * between setting the list up and adding to it.
     */
    private TripAdapter nowAdapter;
    public ProgressDialog mProgressDialog;
    private ArrayList<Trip> tripItems;
    /**
     * Query filters sent with every trip request. onDateSet writes dateFrom and dateTo, and
     * onEvent writes or removes the start and end coordinate pairs; nothing here removes the date
     * keys once they are set.
     */
    private Map<String, String> options = new HashMap<>();
    /**
     * Passed to SearchActivity by the two location fields' click listeners, and replaced by
     * onEvent when a location comes back.
     */
    public MyLocation startLocationObj = null;
    public MyLocation endLocationObj = null;
    /**
     * List footer shown while a request runs; it is added to the list before any adapter is set.
     */
    private View mFooterView;
    /**
     * Next page for scroll loading. Page 1 comes from onCreate, a refresh or a new search (whose
     * answer sets this back to 2), so scrolling starts at 2 and the post-increment in
     * isScrollCompleted moves it on by one per request.
     */
    private int page = 2;

    /**
     * Builds a dialog for a forum message and posts it for the signed-in user. The text needs at
     * least one non-space character. When the device is offline or no user is signed in, the
     * dialog closes and the no-connection alert is shown instead.
     */
    private void addForum() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("");
        builder.setCancelable(false);
        builder.setView(R.layout.dialog_add_forum);
        final DialogInterface.OnClickListener add = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, int whichButton) {
                // A trimmed length under one means the text is empty or only spaces; the error is
                // set on the field and the dialog stays open.
                if (body.getText().toString().trim().length() < 1) {
                    body.setError(getResources().getString(R.string.forum_error));
                } else {
                    AppStatus.getInstance(TripsActivity.this);
                    if (AppStatus.isOnline() && Util.currentUser != null) {
                        // The user's token and the trimmed text go to createForum; on success the
                        // dialog closes and showSuccessMessage shows the timed banner.
                        BriveBexHttpClient.getApiService("https://rides.example/", TripsActivity.this)
                                .createForum(Util.currentUser.getToken(), body.getText()
                                        .toString()
                                        .trim(), new Callback<String>() {
                                    @Override
                                    public void success(String s, Response response) {
                                        dialog.dismiss();
                                        showSuccessMessage(getResources().getString(R.string.your_forum_is_added));
                                    }

                                    // On failure the dialog stays open with the text and the
                                    // server's error.
                                    @Override
                                    public void failure(RetrofitError error) {
                                        body.setError(Util.parseErrors(error));
                                    }
                                });
                    } else {
                        dialog.dismiss();
                        Util.showAlertDialog(TripsActivity.this, getResources().getString(R.string.no_internet_connection),
                                getResources().getString(R.string.you_have_internet_connection));
                    }
                }
            }
        };
        // The null listener only creates the button; its real handler is attached once the dialog
        // is shown.
        builder.setPositiveButton(getResources().getString(R.string.add), null);
        builder.setNegativeButton(getResources().getString(R.string.close), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        final AlertDialog alertDialog = builder.create();
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
        // Add runs through the button's own listener, which does not close the dialog, so the
        // dialog stays open with the error on an empty text.
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                add.onClick(alertDialog, AlertDialog.BUTTON_POSITIVE);
            }
        });
        // body is looked up after show(), when the layout given to setView is in the dialog; the
        // add listener reads it on every click.
        body = (EditText) alertDialog.findViewById(R.id.message);
    }

    /**
     * Spreads the three menu buttons out by growing their right and bottom margins by multiples of
     * each button's own size, then plays the show animations and makes the buttons clickable. For
     * a 56-pixel fabAdd, the right margin grows by 95 (56 × 1.7 = 95.2, truncated) and the bottom
     * margin by 14 (56 × 0.25).
     */
    private void expandFAB() {
        //Floating Action Button 1
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) fabAdd.getLayoutParams();
        layoutParams.rightMargin += (int) (fabAdd.getWidth() * 1.7);
        layoutParams.bottomMargin += (int) (fabAdd.getHeight() * 0.25);
        fabAdd.setLayoutParams(layoutParams);
        fabAdd.startAnimation(show_fab_1);
        fabAdd.setClickable(true);

        //Floating Action Button 2
        FrameLayout.LayoutParams layoutParams2 = (FrameLayout.LayoutParams) fabMap.getLayoutParams();
        layoutParams2.rightMargin += (int) (fabMap.getWidth() * 1.5);
        layoutParams2.bottomMargin += (int) (fabMap.getHeight() * 1.5);
        fabMap.setLayoutParams(layoutParams2);
        fabMap.startAnimation(show_fab_2);
        fabMap.setClickable(true);

        //Floating Action Button 3
        FrameLayout.LayoutParams layoutParams3 = (FrameLayout.LayoutParams) search.getLayoutParams();
        layoutParams3.rightMargin += (int) (search.getWidth() * 0.25);
        layoutParams3.bottomMargin += (int) (search.getHeight() * 1.7);
        search.setLayoutParams(layoutParams3);
        search.startAnimation(show_fab_3);
        search.setClickable(true);
    }

    /**
     * Parses a trips answer and feeds it to the list. A body that is not JSON is only logged. With
     * a trips array, isNew empties the list and resets page to 2, then each entry is appended
     * through Util.createTrip. An errors array is printed and the list is left as it is, and an
     * object with neither key changes nothing.
     */
    private void getTripJson(String json, boolean isNew) {
        JSONObject jsonBase = null;
        try {
            jsonBase = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (jsonBase != null) {
            try {
                if (jsonBase.has("trips")) {
                    JSONArray jsonArray = jsonBase.getJSONArray("trips");
                    if (isNew) {
                        // Clearing before appending makes a page-1 answer replace the list rather
                        // than extend it, so a refresh does not show its rows twice.
                        tripItems.clear();
                        page = 2;
                    }
                    for (int i = 0; i < jsonArray.length(); i++) {
                        Trip trip = Util.createTrip(jsonArray.getJSONObject(i));
                        tripItems.add(trip);
                    }
                    // The whole accumulated list is passed on, not only the rows from this page.
                    setFeedItems(tripItems);
                } else if (jsonBase.has("errors")) {
                    JSONArray jsonArray = jsonBase.getJSONArray("errors");
                    System.out.println(jsonArray);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Network errors are silent here, unlike getTripsWithProgressBar; offline, only a pull's
     * spinner stops. The footer shows progress while the request runs.
     */
    private void getTrips(int pageNumber, final boolean isRefresh) {
        AppStatus.getInstance(this);
        if (AppStatus.isOnline()) {
            isLoading = true;
            mFooterView.setVisibility(View.VISIBLE);
            BriveBexHttpClient.getApiService("https://rides.example/", this).
                    getTrips(String.valueOf(pageNumber), "10", options,
                    new Callback<String>() {
                        @Override
                        public void success(String s, Response response) {
                            // Both callbacks clear the pull spinner, the footer, the centre
                            // progress bar and isLoading, so a later scroll can send another
                            // request.
                            tripRefreshLayout.setRefreshing(false);
                            // isRefresh decides in getTripJson whether this answer replaces the
                            // list or is appended to it.
                            getTripJson(s, isRefresh);
                            isLoading = false;
                            mFooterView.setVisibility(View.GONE);
                            progressBarVizible(View.GONE);
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            tripRefreshLayout.setRefreshing(false);
                            isLoading = false;
                            mFooterView.setVisibility(View.GONE);
                            progressBarVizible(View.GONE);
                        }
                    });
        } else {
            tripRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Sends the same request as getTrips, but behind a modal, non-cancellable progress dialog and
     * with the footer hidden; when offline it shows the no-connection alert. The date and location
     * filters call it with isRefresh true, so their answers replace the list.
     */
    private void getTripsWithProgressBar(int pageNumber, final boolean isRefresh) {
        AppStatus.getInstance(this);
        if (AppStatus.isOnline()) {
            showProgresDialog();
            isLoading = true;
            mFooterView.setVisibility(View.GONE);
            BriveBexHttpClient.getApiService("https://rides.example/", this)
                    .getTrips(String.valueOf(pageNumber), "10", options,
                            new Callback<String>() {
                                @Override
                                public void success(String s, Response response) {
                                    tripRefreshLayout.setRefreshing(false);
                                    getTripJson(s, isRefresh);
                                    isLoading = false;
                                    mFooterView.setVisibility(View.GONE);
                                    progressBarVizible(View.GONE);
                                    dismissDialog();
                                }

                                @Override
                                public void failure(RetrofitError error) {
                                    tripRefreshLayout.setRefreshing(false);
                                    isLoading = false;
                                    mFooterView.setVisibility(View.GONE);
                                    dismissDialog();
                                }
                            });
        } else {
            Util.showAlertDialog(this, getResources().getString(R.string.no_internet_connection),
                    getResources().getString(R.string.you_have_internet_connection));

        }
    }

    /**
     * Undoes expandFAB by subtracting the same truncated amounts. The margins only return to where
     * they started if the buttons are the same size as when they were spread out and the two calls
     * alternate.
     */
    private void hideFAB() {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) fabAdd.getLayoutParams();
        layoutParams.rightMargin -= (int) (fabAdd.getWidth() * 1.7);
        layoutParams.bottomMargin -= (int) (fabAdd.getHeight() * 0.25);
        fabAdd.setLayoutParams(layoutParams);
        fabAdd.startAnimation(hide_fab_1);
        fabAdd.setClickable(false);

        FrameLayout.LayoutParams layoutParams2 = (FrameLayout.LayoutParams) fabMap.getLayoutParams();
        layoutParams2.rightMargin -= (int) (fabMap.getWidth() * 1.5);
        layoutParams2.bottomMargin -= (int) (fabMap.getHeight() * 1.5);
        fabMap.setLayoutParams(layoutParams2);
        fabMap.startAnimation(hide_fab_2);
        fabMap.setClickable(false);

        FrameLayout.LayoutParams layoutParams3 = (FrameLayout.LayoutParams) search.getLayoutParams();
        layoutParams3.rightMargin -= (int) (search.getWidth() * 0.25);
        layoutParams3.bottomMargin -= (int) (search.getHeight() * 1.7);
        search.setLayoutParams(layoutParams3);
        search.startAnimation(hide_fab_3);
        search.setClickable(false);
    }

    /**
     * Loads the next page only when the list has settled, shows rows, no request is running and the
     * device is online. isLoading keeps repeated idle events from sending the same page twice.
     */
    private void isScrollCompleted() {
        if (currentVisibleItemCount > 0 && currentScrollState == SCROLL_STATE_IDLE) {
            if (!isLoading && AppStatus.getInstance(this).isOnline()) {
                mFooterView.setVisibility(View.VISIBLE);
                // Post-increment: with page at 2 this asks for page 2 and leaves page at 3 for the
                // next time the list settles.
                getTrips(page++, false);
            }
        } else {
            // A scroll still in motion, or a list showing no rows, hides the footer.
            mFooterView.setVisibility(View.GONE);
        }
    }

    /**
     * Installs the bound toolbar as the action bar with an up arrow; pressing it reaches
     * onOptionsItemSelected as android.R.id.home.
     */
    private void setupActionBar() {
        mToolbar.setTitle("");
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Does nothing when no dialog has been created or the current one is already closed.
     */
    @Override
    public void dismissDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    public double getSpeed() {
        return speed;
    }

    /**
     * Order matters here. ButterKnife.bind must fill the view fields before the toolbar, listeners
     * and footer use them, and the footer must exist before getTrips runs, because getTrips makes
     * it visible at once.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_fragment);
        ButterKnife.bind(this);
        setupActionBar();
        // These titles are what onEvent compares against to tell a picked start location from a
        // destination.
        startLocationObj = new MyLocation(getResources().getString(R.string.choose_a_start));
        endLocationObj = new MyLocation(getResources().getString(R.string.choose_a_end));

        fab = (FloatingActionButton) findViewById(R.id.fab);
        show_fab_1 = AnimationUtils.loadAnimation(getApplication(), R.anim.fab1_show);
        hide_fab_1 = AnimationUtils.loadAnimation(getApplication(), R.anim.fab1_hide);
        show_fab_2 = AnimationUtils.loadAnimation(getApplication(), R.anim.fab2_show);
        hide_fab_2 = AnimationUtils.loadAnimation(getApplication(), R.anim.fab2_hide);
        show_fab_3 = AnimationUtils.loadAnimation(getApplication(), R.anim.fab3_show);
        hide_fab_3 = AnimationUtils.loadAnimation(getApplication(), R.anim.fab3_hide);

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!FAB_Status) {
                    //Display FAB menu
                    expandFAB();
                    FAB_Status = true;
                } else {
                    //Close FAB menu
                    hideFAB();
                    FAB_Status = false;
                }
            }
        });
        //add trip
        fabAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adding a trip needs a signed-in user with a verified phone. With no user the
                // login screen opens, and an unverified user goes to phone verification. Only
                // after both checks does AddTripActivity open, for a one-off trip.
                if (Util.currentUser == null) {
                    startActivity(new Intent(TripsActivity.this, LoginActivity.class));
                } else {
                    if (!Util.currentUser.is_verified()) {
                        startActivity(new Intent(TripsActivity.this, PhoneVerificationActivity.class));
                    } else {
                        Intent mIntent = new Intent(TripsActivity.this, AddTripActivity.class);
                        mIntent.putExtra("tripType", AddTripFragment.TRIP_ONCE);
                        startActivity(mIntent);
                    }
                }
            }
        });
        // view trips in map
        fabMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = v.getContext();
                Intent detailIntent = new Intent(context, MapTripsActivity.class);
                context.startActivity(detailIntent);
            }
        });
        // add forum
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the same login and verification gate as the add button, but leads to the
                // forum dialog.
                if (Util.currentUser == null) {
                    startActivity(new Intent(TripsActivity.this, LoginActivity.class));
                } else {
                    if (!Util.currentUser.is_verified()) {
                        startActivity(new Intent(TripsActivity.this, PhoneVerificationActivity.class));
                    } else {
                        addForum();
                    }
                }
            }
        });

        //list view
        tripItems = new ArrayList<>();
        tripRefreshLayout.setColorSchemeResources(R.color.green_light);
        tripRefreshLayout.setOnRefreshListener(this);
        //start location
        startLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Navigator.from(TripsActivity.this)
                        .put(startLocationObj)
                        .start(SearchActivity.class);
            }
        });
        //date
        mResultTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker's lower bound is the CalendarDay built with no arguments and it has
                // no upper bound; the chosen day comes back through onDateSet.
                MonthAdapter.CalendarDay calendarDay = new MonthAdapter.CalendarDay();
                CalendarDatePickerDialogFragment dpd = new CalendarDatePickerDialogFragment();
                dpd.setOnDateSetListener(TripsActivity.this).setFirstDayOfWeek(1)
                        .setThemeCustom(R.style.MyCustomBetterPickersRadialTimePickerDialog).setDateRange(calendarDay, null)
                        .show(getSupportFragmentManager(), FRAG_TAG_DATE_PICKER);
            }
        });
        //end location
        destinationLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Navigator.from(TripsActivity.this)
                        .put(endLocationObj)
                        .start(SearchActivity.class);
            }
        });
        // Inflated with no parent and added as a non-selectable footer before setFeedItems sets
        // the adapter, then hidden until a request shows it.
        mFooterView = LayoutInflater.from(this).inflate(R.layout.more_load, null);
        lv.addFooterView(mFooterView, null, false);
        mFooterView.setVisibility(View.GONE);
        // Loads the first page without the modal dialog. isRefresh is false, but the list is still
        // empty, and page stays at 2 for the first scroll load.
        getTrips(1, false);
        // Returning false lets the list still scroll and take clicks; the touch only folds an open
        // menu.
        lv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (FAB_Status) {
                    //Close FAB menu
                    hideFAB();
                    FAB_Status = false;
                }
                return false;
            }
        });
        //eventbus
        EventBus.getDefault().register(this);
    }

    /**
     * The picker's month index is shifted up by one before it is shown and sent. The filter spans
     * the chosen day from midnight to 23:59 in UTC, written without zero padding, and page 1 is
     * reloaded so the answer replaces the list.
     */
    @Override
    public void onDateSet(CalendarDatePickerDialogFragment dialog, int year, int monthOfYear, int dayOfMonth) {
        int month = monthOfYear + 1;
        mResultTextView.setText(dayOfMonth + "/" + month + "/" + year);
        String dateTimeFrom = year + "-" + month + "-" + dayOfMonth + "T00:00:00Z";
        String dateTimeTo = year + "-" + month + "-" + dayOfMonth + "T23:59:00Z";
        options.put("dateFrom", dateTimeFrom);
        options.put("dateTo", dateTimeTo);
        getTripsWithProgressBar(1, true);
    }

    @Override
    public void onDestroy() {
        //eventbus
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Handles a location picked elsewhere, acting only on type 1. A title equal to the
     * choose-a-start string updates the start field, and any other title updates the destination.
     * A location with a city shows "street,city" or just the city and puts its coordinates into
     * options; without a city the field is blanked and its coordinate keys are dropped. In either
     * case page 1 is reloaded behind the progress dialog, replacing the list.
     */
    public void onEvent(UpdateLocationEvent event) {
        MyLocation myLocation = event.getMyLocation();
        if (myLocation.getType() == 1) {
            if (myLocation.getTitle().equalsIgnoreCase(getResources().getString(R.string.choose_a_start))) {
                startLocationObj = myLocation;
                if (startLocationObj.getCity() != null) {
                    if (startLocationObj.getStreet() != null) {
                        startLocation.setText(startLocationObj.getStreet() + "," + startLocationObj.getCity());
                    } else {
                        startLocation.setText(startLocationObj.getCity());
                    }
                    options.put("start_lat", startLocationObj.getLat().toString());
                    options.put("start_lng", startLocationObj.getLng().toString());
                } else {
                    options.remove("start_lat");
                    options.remove("start_lng");
                    startLocation.setText("");
                }
            } else {
                endLocationObj = myLocation;
                if (endLocationObj.getCity() != null) {
                    if (endLocationObj.getStreet() != null) {
                        destinationLocation.setText(endLocationObj.getStreet() + "," + endLocationObj.getCity());
                    } else {
                        destinationLocation.setText(endLocationObj.getCity());
                    }
                    options.put("end_lat", endLocationObj.getLat().toString());
                    options.put("end_lng", endLocationObj.getLng().toString());

                } else {
                    options.remove("end_lat");
                    options.remove("end_lng");
                    destinationLocation.setText("");
                }
            }
            getTripsWithProgressBar(1, true);
        }
    }

    /**
     * Up closes this screen; every item is reported as handled, including ones not listed here.
     */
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
     * Pull-to-refresh asks for page 1 with isRefresh true, so the answer clears the list and
     * resets page to 2.
     */
    @Override
    public void onRefresh() {
        getTrips(1, true);
    }

    /**
     * Only the row count is kept here. The page check waits for onScrollStateChanged, so it runs
     * once scrolling stops rather than on every scroll callback.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        this.currentVisibleItemCount = visibleItemCount;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        this.currentScrollState = scrollState;
        isScrollCompleted();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    public void progressBarVizible(int status) {
        pb.setVisibility(status);
    }

    /**
     * The first call creates the adapter, attaches it along with the click and scroll listeners,
     * and hides the list if it is empty. Later calls hand the items to addMoreItems and leave
     * visibility as it was. As a result, scroll paging only starts after the first answer that
     * holds a trips array.
     */
    public void setFeedItems(ArrayList<Trip> items) {
        tripItems = items;
        if (nowAdapter == null) {
            nowAdapter = new TripAdapter(this, this, tripItems);
            lv.setOnScrollListener(this);
            lv.setAdapter(nowAdapter);
            nowAdapter.notifyDataSetChanged();
            lv.setVisibility(nowAdapter.isEmpty() ? View.GONE : View.VISIBLE);
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The tapped trip is taken from the adapter by its position and handed to
                    // TripInfoActivity.
                    Navigator.from(TripsActivity.this)
                            .put(nowAdapter.getItem(position))
                            .start(TripInfoActivity.class);
                }
            });
        } else {
            nowAdapter.addMoreItems(items);
        }
    }

    /**
     * Each call builds a new dialog and keeps only the latest one in mProgressDialog, which
     * dismissDialog closes; back and outside touches cannot cancel it.
     */
    @Override
    public void showProgresDialog() {
        mProgressDialog = new ProgressDialog(this, R.style.AppTheme_Dark_Dialog);
        mProgressDialog.setMessage(getResources().getString(R.string.title_please_wait));
        mProgressDialog.setCancelable(false);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.show();
    }

    /**
     * Shows the banner with the message for about seven seconds. onTick runs at start and then
     * every second, keeping the banner visible, and onFinish hides it at 7000 ms. Each call starts
     * its own timer.
     */
    public void showSuccessMessage(final String message) {
        new CountDownTimer(7000, 1000) {
            public void onFinish() {
                toolbarSuccess.setVisibility(View.GONE);
            }

            public void onTick(long millisUntilFinished) {
                toolbarSuccess.setVisibility(View.VISIBLE);
                toolbarSuccessText.setText(message);
            }
        }.start();
    }
}
