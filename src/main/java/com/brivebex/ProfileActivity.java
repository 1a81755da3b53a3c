/*
 * Shows one user's profile. The user id arrives as the intent extra "userId", one request fetches
 * the user as a JSON string, and the success callback fills the bound views field by field.
 * onCreate fixes the order: it sets the layout, binds the views, looks up the toolbar title, and
 * only then sends the request, because the callback writes to all of these. A progress bar shows
 * until the reply arrives; the info view appears only after a successful response.
 */
package com.brivebex;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.brivebex.httpclient.BriveBexHttpClient;
import com.brivebex.util.Util;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import butterknife.ButterKnife;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.ParseException;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class ProfileActivity extends BaseActivity {
    /**
     * Keeps a 4:3 ratio to the width: 1024*3/4 = 768.
     */
    private static final int MAX_WIDTH = 1024;
    private static final int MAX_HEIGHT = MAX_WIDTH*3/4;
    CircleImageView mProfilePicture;
    TextView userName;
    ProgressBar loadingProgressBar;
    ScrollView infoView;
    TextView birthDate;
    TextView lastOnline;
    TextView twMemberSince;
    TextView ridesOffered;
    TextView messageResponseRate;
    TextView messageResponseTime;
    TextView phoneVerified;
    TextView emailVerified;
    TextView facebookVerified;
    LinearLayout messageResponseTimeLinearLayout;
    LinearLayout messageResponseRateLinearLayout;
    RatingBar ratingBar;
    ImageView navBg;
    /**
     * The side of a square with about the same area as that frame: sqrt(1024*768) = sqrt(786432) ≈
     * 886.8, rounded up to 887.
     */
    int size = (int) Math.ceil(Math.sqrt(MAX_WIDTH * MAX_HEIGHT));
    private String mUserID;
    /**
     * The view binder does not fill this field; setSupportToolbar looks it up inside the toolbar
     * before the callback writes the first name into it.
     */
    TextView toolbarTitle;

    private void loadUserData() {
        mUserID = getIntent().getStringExtra("userId");
        BriveBexHttpClient
                .getApiService("https://rides.example/", this)
                .getUser(mUserID, new retrofit.Callback<String>() {
                    @Override
                    public void success(String pData, Response response) {
                        try {
                            // The spinner is swapped for the info view before parsing. If a later
                            // key is missing or malformed, the screen still shows, with the values
                            // set up to that point and the layout defaults for the rest.
                            loadingProgressBar.setVisibility(View.GONE);
                            infoView.setVisibility(View.VISIBLE);

                            JSONObject userInf = new JSONObject(pData);
                            if (userInf.has("user_picture_url")) {
                                //Also load the picture for navbar
                                final String pictureUrl = userInf.getString("user_picture_url");
                                // fit() scales the download to the circular view's size, and the
                                // placeholder shows while it loads.
                                Picasso.with(ProfileActivity.this).load(pictureUrl).fit().placeholder(R.mipmap.profile_picture).into(mProfilePicture);

                                // A second load of the same URL hands the bitmap to a callback
                                // instead of a view, so it can become a background drawable. The
                                // failure and pre-load callbacks are empty, so navBg stays
                                // unchanged if the load fails.
                                Picasso.with(ProfileActivity.this).load(pictureUrl).into(new Target() {
                                    @Override
                                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                                        navBg.setBackground(new BitmapDrawable(getResources(), bitmap));
                                        // At 0.10 alpha the picture is only a faint tint behind
                                        // the details.
                                        navBg.setAlpha(0.10f);
                                    }

                                    @Override
                                    public void onBitmapFailed(Drawable errorDrawable) {
                                    }

                                    @Override
                                    public void onPrepareLoad(Drawable placeHolderDrawable) {
                                    }
                                });
                            }

                            // getString throws JSONException when a key is absent. That makes
                            // first_name, birth_date, last_sign_in_at, created_at, trip_count and
                            // the three verification flags required; a missing one stops all
                            // parsing after it.
                            String firstName = userInf.getString("first_name");
                            toolbarTitle.setText(firstName);
                            userName.setText(firstName);

                            // getString returns a JSON null as the text "null", so this comparison
                            // detects an unset birth date, and the age row then keeps its layout
                            // text.
                            if(!userInf.getString("birth_date").equalsIgnoreCase("null")){
                                // A date that Util.formatAge cannot read throws ParseException,
                                // which skips every field after this one.
                                Date birthDateAge = Util.formatAge.parse(userInf.getString("birth_date"));
                                int age = Util.getAge(birthDateAge);
                                birthDate.setText(age + " " + getResources().getString(R.string.age));
                            }

                            // These three values are shown exactly as the server sends them, with
                            // no formatting.
                            lastOnline.setText(userInf.getString("last_sign_in_at"));
                            twMemberSince.setText(userInf.getString("created_at"));
                            ridesOffered.setText(userInf.getString("trip_count"));

                            // This is the only place the response-time row is made visible, so it
                            // stays as the layout defines it when the field is absent or null.
                            if(userInf.has("avg_response_time") && !userInf.getString("avg_response_time").equals("null")){
                                messageResponseTime.setText(userInf.getString("avg_response_time"));
                                messageResponseTimeLinearLayout.setVisibility(View.VISIBLE);
                            }

                            //set rating bar
                            if(userInf.has("rating") && !userInf.getString("rating").equals("null")){
                                // getDouble also accepts a numeric string, so "4.5" and 4.5 both
                                // give 4.5f; zero or less hides the bar below.
                                float rating = (float) userInf.getDouble("rating");

                                if(rating > 0) {
                                    ratingBar.setVisibility(View.VISIBLE);
                                    ratingBar.setRating(rating);
                                }
                                else{
                                    ratingBar.setVisibility(View.GONE);
                                }

                            }
                            else{
                                ratingBar.setVisibility(View.GONE);
                            }

                            // A null rate is skipped like a missing one. Otherwise getInt needs a
                            // numeric value here; anything else throws JSONException and ends
                            // parsing before the verification flags.
                            if(userInf.has("avg_response_rate") && !userInf.getString("avg_response_rate").equals("null") && userInf.getInt("avg_response_rate") > 0){
                                messageResponseRate.setText(userInf.getString("avg_response_rate"));
                                messageResponseRateLinearLayout.setVisibility(View.VISIBLE);
                            }

                            // Only the unverified case changes a row: it puts the declined icon on
                            // the left and sets the not-verified text. A verified flag leaves the
                            // row as the layout set it.
                            if (!userInf.getBoolean("user_phone_verified")) {
                                phoneVerified.setCompoundDrawablesWithIntrinsicBounds(R.drawable.status_declined, 0, 0, 0);
                                phoneVerified.setText(getResources().getString(R.string.phone_is_not_verified));
                            }

                            if (!userInf.getBoolean("user_email_verified")) {
                                emailVerified.setCompoundDrawablesWithIntrinsicBounds(R.drawable.status_declined, 0, 0, 0);
                                emailVerified.setText(getResources().getString(R.string.email_is_not_verified));
                            }

                            if (!userInf.getBoolean("user_facebook_verified")) {
                                facebookVerified.setCompoundDrawablesWithIntrinsicBounds(R.drawable.status_declined, 0, 0, 0);
                                facebookVerified.setText(getResources().getString(R.string.facebook_is_not_verified));
                            }

                        } catch (JSONException e) {
                            // Both parse errors are only printed, and the fields already filled
                            // stay on screen.
                            e.printStackTrace();
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void failure(RetrofitError pRetrofitError) {
                        // On failure the spinner stops but infoView is not made visible, so no
                        // details appear.
                        loadingProgressBar.setVisibility(View.GONE);
                    }
                });
    }

    private void setSupportToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The built-in title is blanked because the name goes into the custom toolbar_title view.
        toolbar.setTitle("");
        toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        setSupportActionBar(toolbar);

        // getSupportActionBar returns this toolbar only after setSupportActionBar, so these calls
        // must follow it. The up arrow is handled in onOptionsItemSelected.
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_show);
        // Binding must follow setContentView, since the ids are looked up in the layout just set.
        ButterKnife.bind(this);
        setSupportToolbar();
        loadUserData();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean toReturn = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                this.onBackPressed();
                break;
            default:
                toReturn = super.onOptionsItemSelected(item);
        }
        return toReturn;
    }
}
