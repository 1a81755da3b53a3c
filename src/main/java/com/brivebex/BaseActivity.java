package com.brivebex;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.Toast;

import com.brivebex.httpclient.BriveBexHttpClient;
import com.brivebex.model.Trip;
import com.brivebex.util.AppStatus;
import com.brivebex.util.NetworkReceiverListener;
import com.brivebex.util.Util;

import java.util.Locale;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Base of the app's screens: switches the language, shows the please-wait dialog, books seats on
 * a trip, and while in front shows a bar at the bottom as long as the network is gone.
 * freeSpaceCount must be set, by the screen or the list row that books, before bookTrip is called,
 * because it is the largest seat count offered.
 */
public class BaseActivity extends AppCompatActivity implements NetworkReceiverListener {

    public ProgressDialog mProgressDialog;
    public int freeSpaceCount;
    private Snackbar noInternetBar;

    @Override
    protected void onResume() {
        super.onResume();
        AppController.getInstance().getInternetReceiver().addListener(this);
    }

    /**
     * The bar belongs to the screen in front (one shows at a time): it goes with the screen and
     * comes back on its return if the network is still gone.
     */
    @Override
    protected void onPause() {
        AppController.getInstance().getInternetReceiver().removeListener(this);
        networkAvailable();
        super.onPause();
    }

    @Override
    public void networkAvailable() {
        if (noInternetBar != null) {
            noInternetBar.dismiss();
            noInternetBar = null;
        }
    }

    /**
     * Called again on each broadcast while offline; the bar that shows stays the only one.
     */
    @Override
    public void networkUnavailable() {
        if (noInternetBar == null) {
            noInternetBar = Snackbar.make(findViewById(android.R.id.content), R.string.no_internet_connection, Snackbar.LENGTH_INDEFINITE);
            noInternetBar.show();
        }
    }

    /**
     * Switches the resources of this screen to the given language, e.g. "hy".
     */
    public void setLocale(String lang) {
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        Configuration config = getResources().getConfiguration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    /**
     * Each call replaces mProgressDialog with a new dialog.
     */
    public void showProgresDialog() {
        mProgressDialog = new ProgressDialog(this, R.style.AppTheme_Dark_Dialog);
        mProgressDialog.setMessage(getResources().getString(R.string.title_please_wait));
        // The user cannot close it; only dismissDialog can.
        mProgressDialog.setCancelable(false);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.show();
    }

    /**
     * Does nothing before any show or once the dialog is hidden.
     */
    public void dismissDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Asks how many seats (1 to freeSpaceCount) and for the terms, then sends the ride request.
     * Callers have already checked that a verified user is signed in.
     */
    public void bookTrip(final Trip trip) {
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        final NumberPicker seatCount = new NumberPicker(this);
        seatCount.setMinValue(1);
        seatCount.setMaxValue(freeSpaceCount);
        content.addView(seatCount);
        final CheckBox terms = new CheckBox(this);
        terms.setText(R.string.book_trip_terms);
        content.addView(terms);

        new AlertDialog.Builder(this)
                .setTitle(R.string.book_trip_title)
                .setView(content)
                .setPositiveButton(R.string.book_trip_send, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (!terms.isChecked()) {
                            Util.showAlertDialog(BaseActivity.this, getResources().getString(R.string.attention),
                                    getResources().getString(R.string.error_accept_agreement));
                        } else {
                            // A typed count is taken when the picker's field loses focus.
                            seatCount.clearFocus();
                            sendRequest(trip, seatCount.getValue());
                        }
                    }
                })
                .setNegativeButton(R.string.button_cancel, null)
                .show();
    }

    /**
     * The request carries no auth_token; the server knows the user by the session cookie of the
     * sign-in.
     */
    private void sendRequest(Trip trip, int spaceCount) {
        AppStatus.getInstance(this);
        if (!AppStatus.isOnline()) {
            Util.showAlertDialog(this, getResources().getString(R.string.no_internet_connection), getResources().getString(R.string.you_have_internet_connection));
            return;
        }
        showProgresDialog();
        BriveBexHttpClient.getApiService("https://rides.example/", this).sendRequest(trip.getTripId(), "1",
                String.valueOf(spaceCount), new Callback<String>() {
                    @Override
                    public void success(String s, Response response) {
                        dismissDialog();
                        Toast.makeText(BaseActivity.this, R.string.book_trip_sent, Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        dismissDialog();
                        Util.showAlertDialog(BaseActivity.this, getResources().getString(R.string.attention), Util.parseErrors(error));
                    }
                });
    }
}
