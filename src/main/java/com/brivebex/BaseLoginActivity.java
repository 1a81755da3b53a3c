/*
 * Handles Facebook sign-in for login screens and stores the resulting user locally. facebookAction
 * registers a callback on the button; on success it fetches the profile through a Graph "me"
 * request and passes the fields to registerUser, which posts them to the server. A successful
 * reply is turned into a User and goes through checkPhoneNumber to saveUser, which replaces the
 * stored user, notifies listeners and calls the subclass's onLoginSuccess. If the server reports
 * an e-mail problem, emailMissing asks for an address and calls registerUser again.
 */
package com.brivebex;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Patterns;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.brivebex.httpclient.BriveBexHttpClient;
import com.brivebex.model.User;
import com.brivebex.util.Util;

import io.realm.Realm;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.RetrofitError;
import retrofit.client.Response;

public abstract class BaseLoginActivity extends AppCompatActivity {

    /**
     * Replaced on every showProgresDialog call, so only the most recent dialog is dismissed by
     * dismissDialog.
     */
    public ProgressDialog mProgressDialog;
    public LoginButton facebookButton;
    /**
     * Opened in onCreate and closed in onDestroy, so it is only usable between the two.
     */
    public Realm realm;
    /**
     * Stays null until facebookAction runs, so facebookAction must run before any activity result
     * is forwarded in onActivityResult.
     */
    public CallbackManager callbackManager;

    /**
     * This base version ignores the context and saves the user at once.
     */
    public void checkPhoneNumber(Context context, User user) {
        saveUser(user);
    }

    public void dismissDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * facebookButton must already be assigned by the subclass, or registering the callback fails.
     */
    public void facebookAction() {
        callbackManager = CallbackManager.Factory.create();
        facebookButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {

                GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(),
                        new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(JSONObject object, GraphResponse response) {
                                // Fields are read from the response's JSON, not from the
                                // callback's object parameter.
                                JSONObject data = response.getJSONObject();
                                try {
                                    // getString throws JSONException when first_name, last_name,
                                    // id, verified or gender is missing, so the catch below skips
                                    // registration entirely.
                                    String firstName = data.getString("first_name");
                                    String lastName = data.getString("last_name");
                                    String id = data.getString("id");
                                    String verified = data.getString("verified");
                                    String gender  = data.getString("gender");
                                    // Birthday stays null when absent, while a missing or empty
                                    // e-mail becomes an empty string.
                                    String birthday = null;

                                    if(data.has("birthday")) {
                                        birthday = data.getString("birthday");
                                    }
                                    String email = "";
                                    if(data.has("email") && !data.getString("email").isEmpty()) {
                                        email = data.getString("email");
                                    }

                                    registerUser(firstName, lastName, id, email, birthday, verified, gender);

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                Bundle parameters = new Bundle();
                // Only the listed fields are requested, so any other key read above would be
                // missing from the reply.
                parameters.putString("fields", "id,last_name, email, gender, birthday, verified, first_name");
                request.setParameters(parameters);
                request.executeAsync();
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(FacebookException error) {
                // Errors and cancellation only end the flow; no message is shown to the user.
                error.printStackTrace();
            }
        });
    }

    // Asks the user for an e-mail address when Facebook did not provide a usable one
    private void emailMissing(final String firstName, final String lastName, final String id, final String birthday, final String verified, final String gender) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.email_missing);
        // The dialog cannot be cancelled or dismissed by touching outside, so the only way out is
        // a valid address.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        Button confirmButton = (Button) dialog.findViewById(R.id.confirmButton);
        final TextView userNameView = (TextView) dialog.findViewById(R.id.userName);
        userNameView.setText("\u0532\u0561\u0580\u0565\u057e "+firstName);

        final EditText emailTF = (EditText) dialog.findViewById(R.id.input_email);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String email = emailTF.getText().toString().trim();
                // Trimmed input must match the platform e-mail pattern; otherwise the field shows
                // an error and the dialog stays open.
                if (email.isEmpty() || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                    emailTF.setError(getResources().getString(R.string.email_error));
                    return;
                }
                // The same profile fields are resent with the typed e-mail, and a further e-mail
                // error would open a new dialog.
                registerUser(firstName, lastName, id, email, birthday, verified, gender);
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Hands the result to the Facebook SDK so the login callback registered in facebookAction
        // can fire.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        realm =Realm.getDefaultInstance();
    }

    /**
     * Called by saveUser after the user is stored and the progress dialog is closed.
     */
    public abstract void onLoginSuccess();

    public void registerUser(final String firstName, final String lastName, final String id, String email, String birthday, String verified, String gender) {
        retrofit.Callback<String> data = new retrofit.Callback<String>() {
            @Override
            public void success(String s, Response response) {
                try {
                    // A reply that is not valid JSON is only printed, so the progress dialog stays
                    // open.
                    JSONObject jsonObject = new JSONObject(s);
                    User user = Util.createUserFromJson(jsonObject);
                    checkPhoneNumber(BaseLoginActivity.this, user);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // Closed before either follow-up dialog, so it does not cover them.
                dismissDialog();
                // Util decides whether the failure is the e-mail error; any other failure is shown
                // as an alert built from Util.parseErrors.
                if (Util.getEmailError(error)) {
                    emailMissing(firstName, lastName, id,  birthday, verified, gender);
                } else {
                    Util.showAlertDialog(BaseLoginActivity.this, "Error", Util.parseErrors(error));
                }
            }
        };
        String baseUrl = "https://rides.example/";
        // Runs asynchronously; the callback above receives the server's raw string reply.
        BriveBexHttpClient.getApiService(baseUrl, this).registerFacebook(firstName, lastName, id, email, birthday, gender, verified, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissDialog();
        // Closed after dismissing the dialog, matching the instance opened in onCreate.
        realm.close();
    }

    private void saveUser(User user) {
        // Replace any stored user with the one just signed in
        realm.beginTransaction();
        // Deleting every stored User first keeps at most one user in the database.
        realm.where(User.class).findAll().deleteAllFromRealm();
        // Util.currentUser holds the managed copy, not the object passed in, so later reads use
        // stored data.
        Util.currentUser = realm.copyToRealm(user);
        Util.logUser(Util.currentUser);
        realm.commitTransaction();
        // Dismissed only after commit, so the wait dialog covers the whole write.
        dismissDialog();
        AppController.getInstance().getMainListener().callback("sing_in");
        onLoginSuccess();

        // Updates the chat library's profile from the stored user's name, id and e-mail.
        com.synevik.library.core.ChatFacade.updateUser(new com.synevik.library.model.UserBuilder()
                        .withName(Util.currentUser.getFirstName())
                        .withUserId(Util.currentUser.getUserId())
                        .withEmail(Util.currentUser.getUserEmail())
                        .build(),
                null);
    }

    public void showProgresDialog() {
        // Not cancellable, so it stays until dismissDialog runs.
        mProgressDialog = new ProgressDialog(this, R.style.AppTheme_Dark_Dialog);
        mProgressDialog.setMessage(getResources().getString(R.string.title_please_wait));
        mProgressDialog.setCancelable(false);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.show();
    }

}
