/*
 * Runs the sign-up screen: onCreate inflates the layout, and setUpUI binds the views and sends
 * their clicks to onClick. A sign-up tap reads four fields and validates them. If they pass, it
 * disables the button and, after one second, either shows a no-connection alert or opens the
 * progress dialog and calls register. The server reply goes to checkPhoneNumber or ends in
 * onSignupFailed, which dismisses the dialog and re-enables the button. The fb text view reuses
 * the Facebook login button held in facebookButton by clicking it from code.
 */
package com.brivebex;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.login.widget.LoginButton;
import com.brivebex.httpclient.BriveBexHttpClient;
import com.brivebex.model.User;
import com.brivebex.util.AppStatus;
import com.brivebex.util.Util;

import butterknife.ButterKnife;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SignUpActivity extends BaseLoginActivity implements View.OnClickListener {

    private static final String TAG = SignUpActivity.class.getName();
    /**
     * Request code used when the login link opens LoginActivity for a result.
     */
    private static final int REQUEST_LOGIN = 0;
    private static final int REGISTRATED = 2;
    /**
     * Assigned by the generated view binder during ButterKnife.bind and null before it; they are
     * package-visible so the binder can set them directly.
     */
    EditText firstNameText;
    EditText lastNameText;
    EditText emailText;
    EditText passwordText;
    EditText passwordConfirmText;
    Button signupButton;
    TextView loginLink;
    TextView signUpWithFb;

    /**
     * The binding has to come before the tinting and listener calls below, since they dereference
     * the bound fields.
     */
    private void setUpUI() {
        facebookButton = ((LoginButton) findViewById(R.id.reg_login_button));
        facebookAction();
        ButterKnife.bind(this);
        setupActionBar();
        // SRC_IN keeps the shape of each input's background drawable but paints it in green_light.
        firstNameText.getBackground().setColorFilter(getResources().getColor(R.color.green_light), PorterDuff.Mode.SRC_IN);
        lastNameText.getBackground().setColorFilter(getResources().getColor(R.color.green_light), PorterDuff.Mode.SRC_IN);
        emailText.getBackground().setColorFilter(getResources().getColor(R.color.green_light), PorterDuff.Mode.SRC_IN);
        passwordText.getBackground().setColorFilter(getResources().getColor(R.color.green_light), PorterDuff.Mode.SRC_IN);
        passwordConfirmText.getBackground().setColorFilter(getResources().getColor(R.color.green_light), PorterDuff.Mode.SRC_IN);
        // The activity handles all three clicks itself, and onClick tells them apart by view id.
        signupButton.setOnClickListener(this);
        loginLink.setOnClickListener(this);
        signUpWithFb.setOnClickListener(this);
    }

    /**
     * Makes the layout's toolbar the action bar and shows the title with an up arrow, whose tap
     * reaches onOptionsItemSelected as android.R.id.home.
     */
    private void setupActionBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void onClick(View view) {
        // A tap on fb clicks the Facebook login button, so both start the same login flow; ids
        // other than these three are ignored.
        switch (view.getId()) {
            case R.id.fb:
                facebookButton.performClick();
                break;
            case R.id.btn_signup:
                signUp();
                break;
            case R.id.link_login:
                Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                // LoginActivity is opened for a result under request code REQUEST_LOGIN.
                startActivityForResult(intent, REQUEST_LOGIN);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);
        // setUpUI must run after setContentView, because it looks up views in the inflated layout.
        setUpUI();
    }

    @Override
    public void onLoginSuccess() {
        signupButton.setEnabled(true);
        AppController.getInstance().getMainListener().callback("registred");
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the up arrow is handled, by closing the screen, but true is returned for every
        // item, so each selection counts as consumed here.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return true;
    }

    /**
     * Shared reset for validation, network and parse failures; after a validation failure signUp
     * has opened no progress dialog, so the dismiss may find none showing.
     */
    public void onSignupFailed() {
        dismissDialog();
        signupButton.setEnabled(true);
    }

    /**
     * On failure, the parsed server errors are shown and the form is re-enabled. On success, the
     * body becomes a User and goes to checkPhoneNumber. A malformed body is printed, and the dialog
     * is dismissed and the button re-enabled as on a failure.
     */
    public void register(String firstName, String lastName, String password, String email) {
        // Arguments go in the order first name, last name, password, email, which is the parameter
        // order and not the order of the form fields.
        BriveBexHttpClient.getApiService("https://ridepool.example/", this).register(
                firstName, lastName, password, email, new Callback<String>() {
                    @Override
                    public void failure(RetrofitError error) {
                        // Util.parseErrors turns the RetrofitError into the alert's message text.
                        Util.showAlertDialog(SignUpActivity.this, "Error", Util.parseErrors(error));
                        onSignupFailed();
                    }

                    @Override
                    public void success(String s, Response response) {
                        try {
                            JSONObject json = new JSONObject(s);
                            User user = Util.createUserFromJson(json);
                            checkPhoneNumber(SignUpActivity.this, user);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            onSignupFailed();
                        }
                    }
                });
    }

    /**
     * Four fields are read here; validate reads the confirmation field itself.
     */
    public void signUp() {
        final String firstName = firstNameText.getText().toString();
        final String lastName = lastNameText.getText().toString();
        final String email = emailText.getText().toString();
        final String password = passwordText.getText().toString();
        // Invalid input sends nothing, and onSignupFailed leaves the button enabled so the user
        // can retry.
        if (!validate(firstName, lastName, email, password)) {
            onSignupFailed();
        } else {
            // Disabling the button before the delay keeps a second tap from scheduling another
            // request.
            signupButton.setEnabled(false);
            // The Handler is created on the calling UI thread, so run executes there after 1000 ms
            // and can show dialogs and touch views; the final locals carry the values read above
            // into it.
            new Handler().postDelayed(
                    new Runnable() {
                        @Override
                        public void run() {
                            // Connectivity is checked when the delay ends, not at the moment of
                            // the tap.
                            if (AppStatus.getInstance(SignUpActivity.this).isOnline()) {
                                showProgresDialog();
                                register(firstName, lastName, password, email);
                            } else {
                                Util.showAlertDialog(SignUpActivity.this, getResources().getString(R.string.no_internet_connection),
                                        getResources().getString(R.string.you_have_internet_connection));
                                // Offline, only the button is re-enabled; no progress dialog was
                                // opened, so none is dismissed.
                                signupButton.setEnabled(true);
                            }
                        }
                    }, 1000);
        }
    }

    /**
     * Every field is checked without stopping at the first failure, so all errors show at once.
     * Names need at least 3 characters: "Ann" passes and "Al" fails. A password passes at 1 to 8
     * characters: "abcdefgh" passes and "abcdefghi" fails. A typed confirmation must equal the
     * password.
     */
    public boolean validate(final String firstName, final String lastName, final String email, final String password) {
        // valid starts true and any failed check sets it false; a field that passes has its
        // earlier error cleared with setError(null).
        boolean valid = true;
        if (lastName.isEmpty() || lastName.length() < 3) {
            lastNameText.setError(getResources().getString(R.string.last_name_error));
            valid = false;
        } else {
            lastNameText.setError(null);
        }
        if (firstName.isEmpty() || firstName.length() < 3) {
            firstNameText.setError(getResources().getString(R.string.name_error));
            valid = false;
        } else {
            firstNameText.setError(null);
        }
        if (email.isEmpty() || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            emailText.setError(getResources().getString(R.string.email_error));
            valid = false;
        } else {
            emailText.setError(null);
        }
        if (password.isEmpty() || password.length() > 8) {
            passwordText.setError("between 4 and 10 alphanumeric characters");
            valid = false;
        } else {
            passwordText.setError(null);
        }
        // For example, a confirmation "abc" against the password "abd" fails, while an empty
        // confirmation is not checked.
        String passwordConfirm = passwordConfirmText.getText().toString();
        if (!passwordConfirm.isEmpty() && !passwordConfirm.equals(password)) {
            passwordConfirmText.setError(getResources().getString(R.string.hint_confirm_password));
            valid = false;
        } else {
            passwordConfirmText.setError(null);
        }
        return valid;
    }
}
