/*
 * Shows a form for reviewing the other party of a trip. On creation it reads the trip and
 * trip-request IDs from the launching intent and fetches the trip's participants from the server.
 * It then puts the other person's name into the help text and the toolbar title. The review button
 * validates the description and star rating, posts the review for that person, clears the
 * review-allowed flags on trip objects held statically by two adapters, and closes the screen.
 * tripCustomer carries the fetched person from the fetch to the submit, so a review can only go
 * out after a fetch has succeeded.
 */
package com.brivebex;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivebex.adapters.DriverRequestAdapter;
import com.brivebex.adapters.UserRequestAdapter;
import com.brivebex.animmation.RootActivity;
import com.brivebex.httpclient.BriveBexHttpClient;
import com.brivebex.model.items.TripCustomer;
import com.brivebex.util.AppStatus;
import com.brivebex.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

import butterknife.ButterKnife;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class AddReviewActivity extends RootActivity {

    /**
     * Read from the "tripId" extra and used only by the fetch.
     */
    private String mTripID;
    Toolbar mToolbar;
    /**
     * Read from the "tripRequestID" extra and sent with both the fetch and the review.
     */
    private String mTripRequestID;
    TextView toolbarTitle;
    TextView textHelp;
    Button review;
    EditText mDescription;
    EditText mfeedback;
    RatingBar mRating;
    RelativeLayout toolbarErrorMessage;
    TextView errorMessage;
    /**
     * Null until the fetch reply is parsed, and set back to null if parsing fails.
     */
    private TripCustomer tripCustomer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_review);
        // Must come before setupActionBar and the click listener, because both read fields that
        // are bound here.
        ButterKnife.bind(this);
        setupActionBar();

        // The fetch is asynchronous, so a click that arrives before the reply finds tripCustomer
        // still null.
        loadData();
        review.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addReview();
            }
        });
    }

    private void loadData() {
        Intent intent = getIntent();
        // A missing extra gives null, which is passed on to the request as it is.
        mTripID = intent.getStringExtra("tripId");
        mTripRequestID = intent.getStringExtra("tripRequestID");
        // When offline or signed out, no request is made: tripCustomer stays null, the help and
        // title texts stay unfilled, and addReview sends nothing.
        if (AppStatus.getInstance(AddReviewActivity.this).isOnline() && Util.currentUser != null) {
            showProgresDialog();
            BriveBexHttpClient.getApiService("https://rides.example/", AddReviewActivity.this)
                    .getTripCustommer(mTripID, mTripRequestID, Util.currentUser.getToken(), new retrofit.Callback<String>() {
                        @Override
                        public void success(String s, Response response) {
                            try {
                                // getString throws JSONException on any missing key, which lands
                                // in the catch below.
                                JSONObject object = new JSONObject(s);
                                tripCustomer = new TripCustomer();
                                tripCustomer.setTripId(object.getString("trip_id"));
                                tripCustomer.setTripRequestId(object.getString("trip_request_id"));
                                String userId = object.getString("trip_user_id");
                                // Picks the reviewee relative to the signed-in user, with a
                                // case-insensitive comparison. If trip_user_id equals the current
                                // user's ID, the review targets trip_owner_id under display_name.
                                // Otherwise it targets trip_user_id under trip_user_name. Example:
                                // current user "7" with trip_user_id "7" gives the owner as the
                                // target.
                                if (userId.equalsIgnoreCase(Util.currentUser.getUserId())) {
                                    tripCustomer.setTripUserFirstName(object.getString("display_name"));
                                    tripCustomer.setTripUserId(object.getString("trip_owner_id"));
                                } else {
                                    tripCustomer.setTripUserId(userId);
                                    tripCustomer.setTripUserFirstName(object.getString("trip_user_name"));
                                }
                                // Runs only once tripCustomer is fully filled, because updateData
                                // reads the first name.
                                updateData();
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // A reply missing a field leaves no one to review.
                                tripCustomer = null;
                            }
                            // Reached after both a successful parse and a failed one, so the
                            // dialog always closes.
                            dismissDialog();
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            // Only closes the dialog, so tripCustomer keeps its earlier value,
                            // null on a first load.
                            dismissDialog();
                        }
                    });
        }
    }

    private void setupActionBar() {
        // Blanks the built-in title, since the visible title is toolbarTitle, which updateData
        // fills.
        mToolbar.setTitle("");
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void updateData() {
        // Both resources are format strings that take the reviewee's first name as their argument.
        String description=getString(R.string.description_help, tripCustomer.getTripUserFirstName());
        textHelp.setText(description);
        String title =getString(R.string.review_user, tripCustomer.getTripUserFirstName());
        toolbarTitle.setText(title);

    }


    /**
     * Trims both texts, but only the description is required, so feedback may go out empty. The
     * rating is sent as String.valueOf(float), so four stars becomes "4.0".
     */
    public void addReview() {
        final String description = mDescription.getText().toString().trim();
        final String feedback = mfeedback.getText().toString().trim();
        final float rating = mRating.getRating();
        if (validate(description, rating)) {
            // Reviews go to tripCustomer's user ID together with the trip-request ID taken from
            // the intent.
            if (AppStatus.getInstance(AddReviewActivity.this).isOnline()&& Util.currentUser != null && tripCustomer != null) {
                showProgresDialog();
                BriveBexHttpClient.getApiService("https://rides.example/", AddReviewActivity.this)
                        .createReview(tripCustomer.getTripUserId(),mTripRequestID,Util.currentUser.getToken()
                                ,String.valueOf(rating),description,feedback,new retrofit.Callback<String>() {
                        @Override
                        public void success(String s, Response response) {
                            // Each flag is cleared only when its static trip object exists.
                            if (DriverRequestAdapter.currentTrip!=null){
                                DriverRequestAdapter.currentTrip.setOwnerCanAddUserReview(false);
                            }
                            if (UserRequestAdapter.tripUser!=null){
                                UserRequestAdapter.tripUser.setUserCanAddOwnerReview(false);
                            }
                            finish();
                            dismissDialog();
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            // On failure the form stays open with its input intact and no message
                            // is shown.
                            dismissDialog();
                        }
                    });
            } else {
                // This same alert appears when offline, when signed out, or when the reviewee has
                // not loaded.
                Util.showAlertDialog(this,getResources().getString(R.string.no_internet_connection), getResources().getString(R.string.you_have_internet_connection));
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        // Returns true for every item, so no item reaches the superclass handler.
        return true;
    }

    /**
     * Shows the error banner for about three seconds. Each 1000 ms tick of a 3000 ms timer sets
     * the banner visible with the text, and onFinish hides it. Overlapping calls run separate
     * timers, so one timer can hide the banner while another is still running.
     */
    public void showErrorMessage(final String errors) {
        new CountDownTimer(3000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                toolbarErrorMessage.setVisibility(View.VISIBLE);
                errorMessage.setText(errors);
            }

            @Override
            public void onFinish() {
                toolbarErrorMessage.setVisibility(View.GONE);
            }
        }.start();
    }

    /**
     * Checks both inputs and reports every failure, not just the first. A rating below 1,
     * including zero stars, is rejected. When both fail, two banner timers run and the banner
     * shows whichever text was set last.
     */
    public boolean validate(String description, float rating) {

        boolean valid = true;

        if (description.isEmpty()) {
            mDescription.setError(getResources().getString(R.string.error_description));
            showErrorMessage(getResources().getString(R.string.error_description));
            valid = false;
        } else {
            // Clears an error left by an earlier attempt once the description is filled in.
            mDescription.setError(null);
        }

        if (rating < 1) {
            showErrorMessage(getResources().getString(R.string.error_raiting));
            valid = false;
        }
        return valid;
    }

}
