/*
 * Shows one trip's details and the actions on it. onCreate binds the views and takes the Trip
 * passed through Navigator; without one, it fetches the trip named by a "tripId" intent extra from
 * the server. Either way, loadTripData() fills the views and installs the book, avatar and map
 * click handlers. currentTrip is the state all handlers and menu actions read. Booking and
 * messaging send signed-out users to login and unverified users to phone verification, and refuse
 * the trip's own driver with a timed error bar.
 */
package com.brivebex;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.brivebex.animmation.RootActivity;
import com.brivebex.httpclient.BriveBexHttpClient;
import com.brivebex.model.Trip;
import com.brivebex.model.extras.MessageExtra;
import com.brivebex.util.Util;

import butterknife.ButterKnife;

import navigator.Navigator;

import de.hdodenhof.circleimageview.CircleImageView;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class TripInfoActivity extends RootActivity {

    /**
     * Assigned by the generated view binder in onCreate and null until ButterKnife.bind runs.
     */
    TextView mDestinationAddressTextView;
    TextView mDateTime;
    TextView mPriceTextView;
    TextView mNameLastName;
    TextView mAgeView;
    TextView mActivityText;
    CircleImageView mUserAvatar;
    TextView mCarName;
    TextView mPlacesCount;
    ImageView mBeveragePermission;
    ImageView mFoodPermission;
    ImageView mSmokePermission;
    ImageView mPetPermission;
    TextView mTripDescription;
    Button sendMessageButton;
    Button mBook;
    ImageView googleMap;
    RelativeLayout toolbarErrorMessage;
    TextView errorMessage;
    TextView rate;
    /**
     * The trip on screen, set from Navigator or from the server reply and read by every click
     * handler and menu action.
     */
    private Trip currentTrip;
    /**
     * Looks up R.id.toolbar, so it must run after setContentView; loadTripData later sets the
     * title through the action bar installed here.
     */
    private void configureActionBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
    private void loadTripData() {
        // getFreeSpaces returns text that is parsed into the inherited freeSpaceCount; a
        // non-numeric value throws NumberFormatException before any view is filled.
        freeSpaceCount = Integer.parseInt(currentTrip.getFreeSpaces());
        getSupportActionBar().setTitle(currentTrip.getLocation());
        mDestinationAddressTextView.setText(currentTrip.getLocation());
        mDateTime.setText(currentTrip.getStartTime());
        // intValue truncates, so a price of 1500.7 shows as "1500" followed by the suffix.
        mPriceTextView.setText(Integer.toString(currentTrip.getPrice().intValue()) + "\u0564.");
        // Only "orange", "green" and "red" change the price color; any other value keeps the color
        // from the layout.
        if (currentTrip.getCoastColor().equals("orange")) {
            mPriceTextView.setTextColor(getResources().getColor(R.color.orange));
        } else if (currentTrip.getCoastColor().equals("green")) {
            mPriceTextView.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
        } else if (currentTrip.getCoastColor().equals("red")) {
            mPriceTextView.setTextColor(getResources().getColor(R.color.red));
        }
        // The age arrives as text, and the literal "null" in any letter case means no age, which
        // leaves mAgeView with its layout text.
        if (!currentTrip.getAge().equalsIgnoreCase("null")) {
            mAgeView.setText(currentTrip.getAge() + " " + getResources().getString(R.string.age));
        }
        mNameLastName.setText(currentTrip.getUserName());
        // Joins response rate and time: a rate of 90 and a time of "1 hour" give "90%, 1 hour",
        // either alone gives only its own part, and neither hides the view.
        String activity = null;
        if (currentTrip.getAvgResponseRate() != null) {
            activity = currentTrip.getAvgResponseRate() + "%";
        }
        if (currentTrip.getAvgResponseTime() != null) {
            activity = activity == null ? currentTrip.getAvgResponseTime()
                    : activity + ", " + currentTrip.getAvgResponseTime();
        }
        if (activity == null) {
            mActivityText.setVisibility(View.GONE);
        } else {
            mActivityText.setVisibility(View.VISIBLE);
            mActivityText.setText(activity);
        }
        // A rating of 0 counts as no rating and hides the label.
        if (currentTrip.getRating() != 0){
            rate.setVisibility(View.VISIBLE);
            rate.setText(String.valueOf(currentTrip.getRating()));
        }else {
            rate.setVisibility(View.GONE);
        }
        mPlacesCount.setText(currentTrip.getFreeSpaces() + " ");
        mCarName.setText(currentTrip.getCar());
        // Each permission icon shows its crossed-out variant when the trip disallows that item.
        mBeveragePermission.setImageResource(currentTrip.isBeverageNotAllowed() ? R.mipmap.no_bag : R.mipmap.bag);
        mFoodPermission.setImageResource(currentTrip.isFoodNotAllowed() ? R.mipmap.no_eat : R.mipmap.eat);
        mPetPermission.setImageResource(currentTrip.isAnimalsNotAllowed() ? R.mipmap.no_pet : R.mipmap.pet);
        mSmokePermission.setImageResource(currentTrip.isSmokingNotAllowed() ? R.mipmap.no_smoke : R.mipmap.smoke);
        mTripDescription.setText(currentTrip.getDescription());
        // Util.getGoogleMapUrl builds the image URL from the start and end coordinates, and
        // Picasso downloads it asynchronously into the googleMap ImageView.
        Picasso.with(this).load(Util.getGoogleMapUrl(currentTrip.getStartLatitude(), currentTrip.getStart_longitude(),
                currentTrip.getEndLatitude(), currentTrip.getEndLongitude(), this)).into(googleMap);
        // fit() scales the picture to the avatar's bounds, and the placeholder shows until the
        // download finishes.
        Picasso.with(this).load(currentTrip.getProfilePicture()).fit().placeholder(R.mipmap.profile_picture).into(mUserAvatar);
        // Set here rather than in onCreate, so on the tripId path the book button does nothing
        // until the server reply has loaded the trip.
        mBook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in order: with no signed-in user login opens, an unverified user
                // gets phone verification, and only a verified user proceeds to the driver check.
                if (Util.currentUser == null) {
                    startActivity(new Intent(TripInfoActivity.this, LoginActivity.class));
                } else if (!Util.currentUser.is_verified()) {
                        startActivity(new Intent(TripInfoActivity.this,PhoneVerificationActivity.class));
                     } else {
                        // The driver cannot book a place on their own trip
                        if (Util.currentUser.getUserId().equalsIgnoreCase(currentTrip.getUserId())) {
                            showErrorMessage(getResources().getString(R.string.error_book));
                        } else {
                            // bookTrip is inherited; this class only decides whether to call it.
                            bookTrip(currentTrip);
                        }
                    }
            }
        }
        );
        // Opens the driver's profile and passes the trip's user id as the "userId" extra.
        mUserAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TripInfoActivity.this, ProfileActivity.class);
                intent.putExtra("userId", currentTrip.getUserId());
                startActivity(intent);
            }
        });
        googleMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Navigator hands the Trip object itself to the map screen, the same way this
                // screen received it.
                Navigator.from(TripInfoActivity.this).put(currentTrip).start(TripMapViewActivity.class);
            }
        });
    }
    /**
     * Util.currentUser must be non-null here, because its token is read to build the request; the
     * progress dialog opened here is dismissed in both callbacks.
     */
    private void loadTripData(String tripId) {
        showProgresDialog();
        BriveBexHttpClient.getApiService("https://ridepool.example/", this).getTrip(tripId, Util.currentUser.getToken(), new Callback<String>() {
            @Override
            public void failure(RetrofitError error) {
                // After a failed request only the dialog closes, so currentTrip stays null and the
                // views keep their layout content.
                dismissDialog();
            }

            @Override
            public void success(String s, Response response) {
                try {
                    JSONObject json = new JSONObject(s);
                    // currentTrip is set before loadTripData() runs because that overload reads
                    // it; a JSON error skips both and leaves the screen unfilled.
                    currentTrip = Util.createTrip(json);
                    loadTripData();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Reached after both a successful parse and a parse error, so the dialog closes
                // either way.
                dismissDialog();
            }
        });
    }
    /**
     * Sends a plain-text link built from the trip id to any app that handles ACTION_SEND with
     * text/plain.
     */
    private void performShare() {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, "https://ridepool.example/trips/" + currentTrip.getTripId());
        sendIntent.setType("text/plain");
        startActivity(sendIntent);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trip_info);
        setLocale("hy");
        ButterKnife.bind(this);
        configureActionBar();
        // A null result means no Trip was passed, and control goes to the trip id branch.
        currentTrip = (Trip) Navigator.from(this).get(Trip.class).get(true);
        if (currentTrip != null) {
            loadTripData();
        } else {
            // Opened by trip id only: fetch the trip from the server
            String tripId = getIntent().getStringExtra("tripId");
            // With neither a Trip nor a tripId, nothing is loaded and the view click handlers from
            // loadTripData() are never installed.
            if (tripId != null) {
                loadTripData(tripId);
                // The launcher badge count is cleared only on this id path.
                ShortcutBadger.removeCount(getBaseContext());
            }
        }
    }
    /**
     * Inflates the main menu, whose map, share and profile items are handled in
     * onOptionsItemSelected.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up navigation returns true at once, while the other items act and then fall through to
        // the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.item_map:
                Navigator.from(this).put(currentTrip).start(TripMapViewActivity.class);
                break;
            case R.id.item_share:
                performShare();
                break;
            case R.id.item_profile:
                Intent intent = new Intent(this, ProfileActivity.class);
                intent.putExtra("userId", currentTrip.getUserId());
                startActivity(intent);
                break;
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * Called from the debouncing listener that the binder installs at bind time; the checks run as
     * signed in, then verified, then not the driver.
     */
    public void sendMessage() {
        if (Util.currentUser != null) {
            if (!Util.currentUser.is_verified()) {
                    startActivity(new Intent(TripInfoActivity.this,PhoneVerificationActivity.class));
                } else if (Util.currentUser.getUserId().equalsIgnoreCase(currentTrip.getUserId())) {
                    showErrorMessage(getResources().getString(R.string.error_send));
                } else {
                    // MessageExtra carries the trip id and the driver's name to
                    // SendMessageActivity through Navigator.
                    MessageExtra extra = new MessageExtra(currentTrip.getTripId(), currentTrip.getUserName());
                    Navigator.from(this).put(extra).start(SendMessageActivity.class);
                }
        } else {
            startActivity(new Intent(this, LoginActivity.class));
        }
    }


    public void showErrorMessage(final String message) {
        // Shows the error bar for three seconds
        new CountDownTimer(3000, 1000) {

            // CountDownTimer calls onTick right after start and then about every 1000 ms, so the
            // bar appears at once, and onFinish hides it when the 3000 ms run out.
            public void onTick(long millisUntilFinished) {
                toolbarErrorMessage.setVisibility(View.VISIBLE);
                errorMessage.setText(message);

            }

            public void onFinish() {
                toolbarErrorMessage.setVisibility(View.GONE);
            }
        }.start();
    }
}
