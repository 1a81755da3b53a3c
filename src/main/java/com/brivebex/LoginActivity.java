/*
 * Signs a user in with email and password, or hands off to a Facebook login button. setUpUI wires
 * the Facebook button and the toolbar, binds the views and routes the four clickable views to
 * onClick. login validates the input, disables the button and, after a one-second delay, either
 * shows an offline alert or calls executeLogin, which opens a progress dialog and posts the
 * credentials. A parsed user goes to the inherited checkPhoneNumber, while errors end in
 * onLoginFailed, which dismisses the dialog and restores the button. Back sends the whole task to
 * the background instead of closing the screen.
 */
package com.brivebex;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.facebook.login.widget.LoginButton;
import com.brivebex.httpclient.BriveBexHttpClient;
import com.brivebex.model.User;
import com.brivebex.util.AppStatus;
import com.brivebex.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class LoginActivity extends BaseLoginActivity implements View.OnClickListener {


    private static final String TAG = LoginActivity.class.getName();
    private static final int REQUEST_SIGNUP = 0;
    private static final int FORGOT_PASSWORD = 1;

    EditText emailText;

    EditText passwordText;

    Button loginButton;

    TextView signupLink;

    TextView forgotYurPassword;

    TextView signUpWithFb;

    @SuppressWarnings("ConstantConditions")
    private void setUpUI() {
        // facebookButton is an inherited field, assigned here before facebookAction is called.
        facebookButton = (LoginButton) findViewById(R.id.login_button);
        facebookAction();
        setupActionBar();
        // Binding must come before the listeners and color filters below, since they dereference
        // the bound fields.
        ButterKnife.bind(this);
        loginButton.setOnClickListener(this);
        signupLink.setOnClickListener(this);
        forgotYurPassword.setOnClickListener(this);
        signUpWithFb.setOnClickListener(this);
        // SRC_IN recolors the visible pixels of the background drawable with green_light while
        // keeping its shape.
        emailText.getBackground().setColorFilter(getResources().getColor(R.color.green_light), PorterDuff.Mode.SRC_IN);
        passwordText.getBackground().setColorFilter(getResources().getColor(R.color.green_light), PorterDuff.Mode.SRC_IN);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_sign_up_with_fb:
                // Forwards the tap to the LoginButton so its login flow starts from this view.
                facebookButton.performClick();
                break;
            case R.id.link_signup:
                finish();
                Intent intent = new Intent(getApplicationContext(), SignUpActivity.class);
                startActivityForResult(intent, REQUEST_SIGNUP);
                break;
            case R.id.btn_login:
                login();
                break;
            case R.id.forgot_your_password:
                finish();
                Intent resetPassword = new Intent(getApplicationContext(), ForgotPasswordActivity.class);
                startActivityForResult(resetPassword, FORGOT_PASSWORD);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        setUpUI();
    }

    public void login() {
        // Logs an analytics event on every tap, before validation, so failed attempts are counted
        // too.
        userAction();
        final String email = this.emailText.getText().toString();
        final String password = this.passwordText.getText().toString();
        if (!validate(email, password)) {
            onLoginFailed();
            return;
        }

        // Disabled before the delay so further taps send no second request; the offline branch,
        // onLoginFailed and onLoginSuccess turn it back on.
        loginButton.setEnabled(false);
        // The online check runs when the delayed task fires, one second after the tap, not at tap
        // time.
        new android.os.Handler().postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        if(AppStatus.getInstance(LoginActivity.this).isOnline()) {
                            executeLogin(email, password);
                        }else{
                            Util.showAlertDialog(LoginActivity.this,getResources().
                                    getString(R.string.no_internet_connection),getResources().
                                    getString(R.string.you_have_internet_connection));
                            loginButton.setEnabled(true);

                        }
                    }
                }, 1000);
    }

    private void executeLogin(String email, String password) {
        showProgresDialog();
        BriveBexHttpClient.getApiService("https://rides.example/", this).login(email, password,
                new Callback<String>() {

                    @Override
                    public void success(String body, Response response) {
                        User user;
                        try {
                            // A body that is not a JSON object throws here and ends in
                            // onLoginFailed; everything after parsing is left to checkPhoneNumber.
                            user = Util.createUserFromJson(new JSONObject(body));
                            checkPhoneNumber(LoginActivity.this,user);
                        } catch (JSONException e) {
                            onLoginFailed();
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // Retrofit 1 reports HTTP error statuses as well as network failures here;
                        // Util.parseErrors turns the error into the alert text.
                        Util.showAlertDialog(LoginActivity.this, getResources().
                                getString(R.string.error), Util.parseErrors(error));
                        onLoginFailed();
                    }
                });
    }

    @Override
    public void onLoginSuccess() {
        loginButton.setEnabled(true);
        finish();

    }

    private void onLoginFailed() {
        // dismissDialog is inherited; it runs even when validation fails before any dialog was
        // shown.
        dismissDialog();
        loginButton.setEnabled(true);
    }

    public boolean validate(String email, String password) {
        boolean valid = true;

        // Both checks always run so both fields show their errors at once; for example, an empty
        // email and an empty password mark both fields and return false.
        if (email.isEmpty() || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            emailText.setError(getResources().getString(R.string.email_error));
            valid = false;
        } else {
            emailText.setError(null);
        }

        // Only emptiness is checked; any non-empty password is sent to the server.
        if (password.isEmpty()) {
            passwordText.setError(getResources().getString(R.string.required));
            valid = false;
        } else {
            passwordText.setError(null);
        }
        return valid;
    }

    @Override
    public void onBackPressed() {
        // moveTaskToBack(true) moves the whole task behind other apps, keeping this activity alive
        // instead of finishing it.
        moveTaskToBack(true);
    }

    private void userAction(){
        // Content id "1" and the custom attribute value 1 are fixed, so each call logs the same
        // event tagged with the class name.
        Answers.getInstance().logContentView(new ContentViewEvent().putContentName(TAG).putContentType("Login").putContentId("1").putCustomAttribute("Press Login Button", 1));
    }

    @SuppressWarnings("ConstantConditions")
    private void setupActionBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Show the Up button in the action bar.
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up finishes this screen directly, unlike the back key, which only moves the task
                // back.
                finish();
                break;
        }
        return true;
    }

}
