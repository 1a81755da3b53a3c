/*
 * Lets a user request a password reset by email. onCreate binds the views, sets up the toolbar
 * with an Up button and wires the reset button to resetPassword. resetPassword validates the
 * address, disables the button and, after a one-second delay, either shows an offline alert or
 * opens a progress dialog and calls sendBackend. The Retrofit callback ends in onResetSuccess,
 * which closes the screen, or in onResetFailed, which restores the button. Both dismiss
 * mProgressDialog, the state shared between the request path and these two endings.
 */
package com.brivebex;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.brivebex.httpclient.BriveBexHttpClient;
import com.brivebex.util.AppStatus;
import com.brivebex.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ForgotPasswordActivity extends AppCompatActivity {

    private static final String TAG = ForgotPasswordActivity.class.getName();

    /**
     * Bound by ButterKnife from R.id.reset_password in onCreate and disabled while a request is
     * pending.
     */
    Button resetButton;

    EditText emailText;

    /**
     * Created anew by showProgresDialog on each online attempt and null until the first one;
     * onResetFailed checks for null because a validation failure calls it before any dialog
     * exists.
     */
    public ProgressDialog mProgressDialog;


    private void setupActionBar() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        // Show the Up button in the action bar.
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        // Must run after setContentView so the views exist, and before the listener below
        // dereferences resetButton.
        ButterKnife.bind(this);
        setupActionBar();

        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetPassword();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }


    public void onResetFailed() {
        if (mProgressDialog != null && mProgressDialog.isShowing())
            mProgressDialog.dismiss();
        resetButton.setEnabled(true);
    }

    /**
     * Called from the 201 branch of sendBackend, where showProgresDialog has already assigned the
     * dialog.
     */
    public void onResetSuccess() {
        mProgressDialog.dismiss();
        resetButton.setEnabled(true);
        finish();
    }

    public void resetPassword() {

        Log.d(TAG, "resetPassword");
        if (!validate()) {
            onResetFailed();
            return;
        }

        // Turned off before the delayed task so repeat taps queue no second request; the offline
        // branch and both result handlers turn it back on.
        resetButton.setEnabled(false);


        // Read now rather than inside the task, so the address sent is the one that passed
        // validation.
        final String email =  emailText.getText().toString();
        // A Handler created with no arguments uses the current thread's looper, which is the UI
        // thread here, so run() executes on it 1000 ms later.
        new android.os.Handler().postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        if(AppStatus.getInstance(ForgotPasswordActivity.this).isOnline()) {
                            showProgresDialog();
                            sendBackend(email);
                        }else{
                            Util.showAlertDialog(ForgotPasswordActivity.this,getResources().
                                    getString(R.string.no_internet_connection),getResources().
                                    getString(R.string.you_have_internet_connection));
                            resetButton.setEnabled(true);

                        }
                    }
                }, 1000);
    }

    public void sendBackend(String email) {

        BriveBexHttpClient.getApiService("https://rides.example/", this)
                .resetPassword(email, new Callback<String>() {

                    @Override
                    public void success(String s, Response response) {
                        // Only a 201 status is treated as a completed reset; any other answer
                        // closes the dialog and turns the button back on.
                        if (response.getStatus() == 201) {

                            try {
                                JSONObject jObj = new JSONObject(s);

                                // getString throws JSONException when the key is absent, and that
                                // lands in onResetFailed; for example, a 201 body of {} leaves the
                                // screen open.
                                String message = jObj.getString("message");

                                Toast.makeText(getBaseContext(), message, Toast.LENGTH_LONG).show();
                                onResetSuccess();
                            } catch (JSONException e) {
                                e.printStackTrace();
                                onResetFailed();
                            }
                        } else {
                            onResetFailed();
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // Retrofit 1 reports both network errors and non-2xx statuses here; the
                        // alert text comes from Util.parseErrors.
                        Util.showAlertDialog(ForgotPasswordActivity.this, "Error", Util.parseErrors(error));
                        onResetFailed();

                    }
                });
    }


    public void showProgresDialog() {

        // Neither the back key nor a touch outside cancels it, so it stays until onResetSuccess or
        // onResetFailed dismisses it.
        mProgressDialog = new ProgressDialog(ForgotPasswordActivity.this,
                R.style.AppTheme_Dark_Dialog);
        mProgressDialog.setMessage(getResources().getString(R.string.title_please_wait));
        mProgressDialog.setCancelable(false);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.show();

    }


    public boolean validate() {
        boolean valid = true;

        String email = emailText.getText().toString();
        // Empty input is rejected first; otherwise the platform email pattern decides, so text
        // with no '@' or no dot in the domain fails.
        if (email.isEmpty() || !android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            emailText.setError(getResources().getString(R.string.email_error));
            valid = false;
        } else {
            emailText.setError(null);
        }


        return valid;
    }
}
