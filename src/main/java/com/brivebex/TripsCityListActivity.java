/*
 * Shows trips heading to a chosen city in a list of folding cells, and lets a signed-in, verified
 * user post to a forum. onCreate reads the City passed through Navigator and binds views through
 * the ViewBinder. It then puts the city's coordinates into options and loads page 1. getTrips
 * calls the trips API, and on success getTripJson parses the "trips" array into tripItems, the
 * same list the adapter displays, and shows or hides the empty layout. mIsLoading spans each
 * request so that a pull to refresh during one is ignored. The forum button leads to addForum's
 * dialog, whose success appears through showSuccessMessage.
 */
package com.brivebex;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import com.ramotion.foldingcell.FoldingCell;
import com.brivebex.adapters.TripFoldingCellListAdapter;
import com.brivebex.animmation.RootActivity;
import com.brivebex.httpclient.BriveBexHttpClient;
import com.brivebex.model.City;
import com.brivebex.model.Trip;
import com.brivebex.util.AppStatus;
import com.brivebex.util.Util;
import navigator.Navigator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class TripsCityListActivity extends RootActivity {
    /**
     * Read from Navigator in onCreate. When nothing was passed it stays null, no city filter is
     * sent and the toolbar is not set up.
     */
    private City city = null;
    /**
     * Query filter for the trip request; onCreate fills end_lat and end_lng from the city before
     * the first load.
     */
    private Map<String, String> options = new HashMap<>();
    /**
     * The same list object is handed to the adapter, so getTripJson changes it in place and then
     * notifies the adapter instead of replacing it.
     */
    private ArrayList<Trip> tripItems = new ArrayList<>();
    private TripFoldingCellListAdapter adapter = null;
    /**
     * True from the moment a trip request is sent until its callback runs; a pull to refresh while
     * it is set does not start a second request.
     */
    private boolean mIsLoading = false;

    Toolbar mToolbar;
    private TextView toolbarTitle;
    ListView theListView;
    ProgressBar pb;
    RelativeLayout emptyLayout;
    Button forum;
    RelativeLayout toolbarSuccess;
    TextView toolbarSuccessText;
    SwipeRefreshLayout swipeContainer;
    private EditText body;

    private void addForum() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("");
        builder.setCancelable(false);
        builder.setView(R.layout.dialog_add_forum);
        final DialogInterface.OnClickListener add = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, int which) {
            	// Whitespace-only text counts as empty: "   " trims to length 0, so the field
            	// shows the error and the dialog stays open.
            	if(body.getText().toString().trim().length() <1)
            	{
            		body.setError(getResources().getString(R.string.forum_error));
            	}
            	else
            	{
            		AppStatus.getInstance(TripsCityListActivity.this);
                    boolean connected = AppStatus.isOnline();
                    // Posting needs both a connection and a signed-in user; the user's token is
                    // sent along with the trimmed text.
                    if (connected && Util.currentUser != null) {
                		BriveBexHttpClient.getApiService("https://rides.example/", TripsCityListActivity.this).createForum(Util.currentUser.getToken(), body.getText().toString().trim(), new Callback<String>() {
							@Override
							public void success(String result, Response response) {
								// The dialog closes only after the server accepts the post, and
								// then a banner confirms it.
								dialog.dismiss();
								showSuccessMessage(getResources().getString(R.string.your_forum_is_added));
							}
							// The dialog stays open with the text and the server's error.
							@Override
							public void failure(RetrofitError error) {
								body.setError(Util.parseErrors(error));
							}
						});
                    }
                    else
                    {
                    	// Without a connection or without a current user, the dialog closes and
                    	// the no-connection alert is shown.
                    	dialog.dismiss();
                        Util.showAlertDialog(TripsCityListActivity.this, getResources().getString(R.string.no_internet_connection), getResources().getString(R.string.you_have_internet_connection));
                    }
            	}
            }
        };
        // A null listener here only makes the button appear; its real handler is attached after
        // show().
        builder.setPositiveButton(getResources().getString(R.string.add), null);
        builder.setNegativeButton(getResources().getString(R.string.close), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // Cancelling is disabled on both the builder and the dialog, so back presses and outside
        // taps leave it open. It closes only through Close, a successful post, or the offline
        // branch.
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
        
        // The custom layout's views exist only once the dialog has been shown, so the text field
        // is looked up after show(); the Add handler reads it later, on click.
        body = (EditText) alertDialog.findViewById(R.id.message);
    }

    /**
     * Invalid JSON leaves the root null and nothing changes. With a "trips" array, clear first
     * empties the list for a page-1 reload, then each entry is converted by Util.createTrip and
     * appended. An "errors" array is only printed, and a body with neither key is ignored.
     */
    private void getTripJson(String data, boolean clear) {
        JSONObject jsonRootObject = null;
        try {
            jsonRootObject = new JSONObject(data);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (jsonRootObject != null) {
            try {
                if (jsonRootObject.has("trips")) {
                    JSONArray jsonArray = jsonRootObject.getJSONArray("trips");
                    if(clear)
                        tripItems.clear();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        Trip item = Util.createTrip(jsonArray.getJSONObject(i));
                        tripItems.add(item);
                    }
                    // The adapter is notified before the empty check so that the list and the
                    // empty layout reflect the same contents; for example, a reload returning
                    // "trips": [] clears the list and shows emptyLayout.
                    adapter.notifyDataSetChanged();
                    if(tripItems.isEmpty())
                    {
                        emptyLayout.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        emptyLayout.setVisibility(View.GONE);
                    }
                } else if (jsonRootObject.has("errors")) {
                    JSONArray jsonArray = jsonRootObject.getJSONArray("errors");
                    System.out.println(jsonArray);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Requests one page of trips using the city filter in options. When offline, nothing is
     * requested, mIsLoading stays false and a pull's spinner stops.
     */
    private void getTrips(int page, final boolean clear) {
        AppStatus.getInstance(this);
        boolean connected = AppStatus.isOnline();
        if (connected) {
            mIsLoading = true;
            // The page number is sent as a string with a page size of "30", plus the
            // end_lat/end_lng filter from options.
            BriveBexHttpClient.getApiService("https://rides.example/", this).tripsCity(String.valueOf(page), "30", options, new Callback<String>() {
                @Override
                public void success(String result, Response response) {
                    // The spinner stops before parsing. The loading flag is cleared and the
                    // progress bar hidden afterwards, whether or not the body held trips.
                    swipeContainer.setRefreshing(false);
                    getTripJson(result, clear);
                    mIsLoading = false;
                    progressBarVizible(View.GONE);
                }
                @Override
                public void failure(RetrofitError error) {
                    // A failed request leaves tripItems and the empty layout as they were.
                    swipeContainer.setRefreshing(false);
                    mIsLoading = false;
                    progressBarVizible(View.GONE);
                }
            });
        } else {
            swipeContainer.setRefreshing(false);
        }
    }

    /**
     * Hands a plain-text message with the service's address to whichever app handles ACTION_SEND.
     */
    private void performShare() {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT, "https://rides.example/");
        shareIntent.setType("text/plain");
        startActivity(shareIntent);
    }

    /**
     * Needs city to be set, so onCreate calls it only inside the null check. The built-in title is
     * blanked and the city name goes into the toolbar's own title view.
     */
    private void setupActionBar() {
        mToolbar.setTitle("");
        toolbarTitle = (TextView) mToolbar.findViewById(R.id.toolbar_title);
        toolbarTitle.setText(city.getName());
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trips_city_list);

        city = (City) Navigator.from(this).get(City.class).get(true);

        ButterKnife.bind(this);

        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pulls are dropped while a request is in flight; a pull reloads page 1 and
                // replaces the list.
                if (!mIsLoading)
                    getTrips(1, true);
            }
        });

        adapter = new TripFoldingCellListAdapter(this, tripItems);
        theListView.setAdapter(adapter);

        theListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                // Rows are FoldingCell views: the tap toggles the fold, and the position is passed
                // to the adapter's registerToggle.
                FoldingCell cell = (FoldingCell) view;
                cell.toggle(false);
                adapter.registerToggle(pos);
            }
        });

        // The coordinates go into options before the first getTrips call, so the initial request
        // is already filtered by city.
        if (city != null) {
            options.put("end_lat", String.valueOf(city.getLatitude()));
            options.put("end_lng", String.valueOf(city.getLongitude()));

            setupActionBar();
        }

        getTrips(1, true);

        forum.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// With no user the tap opens login, and with an unverified user it opens phone
				// verification; only a verified user gets the forum dialog.
				if(Util.currentUser != null)
				{
					if(!Util.currentUser.is_verified())
					{
						startActivity(new Intent(TripsCityListActivity.this, PhoneVerificationActivity.class));
					}
					else
					{
						addForum();
					}
				}
				else
				{
					startActivity(new Intent(TripsCityListActivity.this, LoginActivity.class));
				}
			}
		});
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.trip_map_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Up acts like Back and consumes the event; the map and share items run their action
            // and then still fall through to the superclass.
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.item_map:
                startActivity(new Intent(this, MapTripsActivity.class));
                break;
            case R.id.item_share:
                performShare();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }
    
    public void progressBarVizible(int value) {
    	pb.setVisibility(value);
    }
    
    public void showSuccessMessage(final String msg)
    {
    	// onTick runs at start and then about once a second, each time showing the banner with
    	// msg. onFinish hides it after 7000 ms, so a message stays up for about seven seconds.
    	new CountDownTimer(7000, 1000) {
    	     public void onFinish() {
    	         toolbarSuccess.setVisibility(View.GONE);
    	     }

    	     public void onTick(long millisUntilFinished) {
    	    	 toolbarSuccess.setVisibility(View.VISIBLE);
    	    	 toolbarSuccessText.setText(msg);
    	     }
    	}.start();
    }
}
