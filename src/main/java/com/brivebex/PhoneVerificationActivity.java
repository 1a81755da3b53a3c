/*
 * Verifies the signed-in user's phone number in two server round trips. onVerifyClick sends the
 * number and a country prefix, and on success showCodeDialog asks for the code the server sent.
 * sendVerificationCode then submits that code, and on success marks the user verified in Realm and
 * closes the activity. While the activity is started it listens on EventBus for
 * MessageReceiverEvent, whose code fills the dialog's field once that field exists. Each request
 * opens a progress dialog that its callback dismisses.
 */
package com.brivebex;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.brivebex.event.MessageReceiverEvent;
import com.brivebex.httpclient.BriveBexHttpClient;
import com.brivebex.util.Util;

import de.greenrobot.event.EventBus;

import io.realm.Realm;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class PhoneVerificationActivity extends AppCompatActivity {

    Toolbar mToolbar;
    Spinner mNumberropdown;
    EditText mNumberVerifyField;
    Button mVerifyNumber;

    /**
     * This field lives inside the code dialog, so it stays null until showCodeDialog has shown
     * that dialog for the first time.
     */
    private EditText mVerificationCodeField;

    private AlertDialog editTextDialog;
    private ProgressDialog mVerificationDialog;

    /**
     * The spinner's selected position indexes this array, so the prefix sent comes from here, not
     * from the spinner's text.
     */
    private String[] codesArray = {"+374"};


    private void sendVerificationCode(final String code){
        showProgressDialog();

        // Util.currentUser supplies the token, so this call requires a signed-in user.
        BriveBexHttpClient.getApiService("https://rides.example/", this).verifyNumber(Util.currentUser.getToken(),
                code,new retrofit.Callback<String>() {
                    @Override
                    public void success(String s, Response response) {
                        hideProgressDialog();
                        JSONObject root = null;

                        try {
                            root = new JSONObject(s);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (root != null) {
                            // A reply counts as success only if it has a success key and its error
                            // is absent or JSON null. An unparseable body leaves root null, and
                            // nothing is shown.
                            if(root.has("success") && root.isNull("error")){
                                // The code dialog is dismissed before finish so its window is not
                                // left attached to the closing activity.
                                hideCodeDialogIfVisible();
                                Toast.makeText(PhoneVerificationActivity.this, R.string.info_thanks, Toast.LENGTH_LONG).show();
                                verifyUser();
                                finish();
                            }else{
                                try {
                                    Toast.makeText(PhoneVerificationActivity.this, root.getString("error"), Toast.LENGTH_LONG).show();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        hideProgressDialog();
                        Toast.makeText(PhoneVerificationActivity.this, error.getMessage(), Toast.LENGTH_LONG).show();
                    }
                });
    }

    private void hideCodeDialogIfVisible(){
        if(editTextDialog != null && editTextDialog.isShowing()){
            editTextDialog.dismiss();
        }
    }

    private void verifyUser(){
        Realm realm = Realm.getDefaultInstance();
        // The setter runs between beginTransaction and commitTransaction on the default Realm, so
        // if currentUser is a managed object the change is written to its store.
        realm.beginTransaction();
        Util.currentUser.setIs_verified(true);
        realm.commitTransaction();
    }

    private void showCodeDialog(){
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle("");

        // Both button listeners are empty. The negative button just closes the dialog by default,
        // and the positive one's listener is replaced once the dialog shows.
        builder.setView(R.layout.dialog_verification_code);
        builder.setCancelable(false);
        builder.setPositiveButton(getResources().getString(R.string.title_verify),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        builder.setNegativeButton(getResources().getString(R.string.button_cancel),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

        editTextDialog = builder.create();
        editTextDialog.setCancelable(false);
        editTextDialog.setCanceledOnTouchOutside(false);

        // The positive button's listener is replaced so the dialog stays open on invalid input
        editTextDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                Button button = editTextDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Fewer than 6 characters, such as 12345, marks the field with an error
                        // and keeps the dialog open. Otherwise the trimmed text is sent.
                        if (mVerificationCodeField.getText().toString().length() < 6) {
                            mVerificationCodeField.setError("");
                        }else{
                            sendVerificationCode(mVerificationCodeField.getText().toString().trim());
                        }
                    }
                });
            }
        });
        editTextDialog.show();

        // The dialog's views exist only after show, so the field is looked up here and not
        // earlier.
        mVerificationCodeField = (EditText)editTextDialog.findViewById(R.id.verificationCodeField);
    }

    private void showProgressDialog(){
        // Each call makes a new dialog and replaces the reference, so hideProgressDialog dismisses
        // the latest one and must only be called after showProgressDialog.
        mVerificationDialog = new ProgressDialog(this);
        mVerificationDialog.setMessage(getResources().getString(R.string.title_please_wait));
        mVerificationDialog.setCancelable(false);
        mVerificationDialog.setCanceledOnTouchOutside(false);
        mVerificationDialog.show();
    }

    private void hideProgressDialog(){
        mVerificationDialog.dismiss();
    }

    private void configureActionBar() {
        mToolbar.setTitle("");
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void configureDropDown() {
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                R.array.phoneCodes, R.layout.item_spinner);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mNumberropdown.setAdapter(adapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_phone_verification);
        ButterKnife.bind(this);

        configureActionBar();
        configureDropDown();

        // Asks for permission to receive SMS when it is not yet granted. The activity carries on
        // without waiting for the answer.
        if (ActivityCompat.checkSelfPermission(PhoneVerificationActivity.this, Manifest.permission.RECEIVE_SMS)
                != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(PhoneVerificationActivity.this, Manifest.permission.RECEIVE_SMS)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(PhoneVerificationActivity.this, new String[]{Manifest.permission.RECEIVE_SMS}, 0);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registration is tied to start and stop, so SMS code events arrive only while the
        // activity is started.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus finds this handler by its onEvent name. Events that arrive before the code dialog
     * exists are dropped, because the field is still null.
     */
    public void onEvent(MessageReceiverEvent event)
    {
        if (mVerificationCodeField != null){
            mVerificationCodeField.setText(event.getCode());
        }
    }

    void onVerifyClick() {
        int numberLength = mNumberVerifyField.getText().toString().length();
        // Numbers shorter than 7 characters, such as 123456, get an error and no request is sent.
        if (numberLength < 7) {
            mNumberVerifyField.setError(getResources().getString(R.string.error_wrong_number));
        } else {

            showProgressDialog();

            BriveBexHttpClient.getApiService("https://rides.example/", this).getPhoneCode(Util.currentUser.getToken(),
                    mNumberVerifyField.getText().toString(), codesArray[mNumberropdown.getSelectedItemPosition()], new retrofit.Callback<String>() {
                @Override
                public void success(String s, Response response) {
                    hideProgressDialog();
                    JSONObject root = null;

                    try {
                        root = new JSONObject(s);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (root != null) {
                        // This is the same success test as in sendVerificationCode: a success key
                        // with no error opens the code dialog, and otherwise the server's error
                        // text is shown in an alert.
                        if(root.has("success") && root.isNull("error")){
                            showCodeDialog();
                        }else{
                            try {
                                Util.showAlertDialog(PhoneVerificationActivity.this,
                                        getResources().getString(R.string.attention), root.getString("error"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

                @Override
                public void failure(final RetrofitError error) {
                    hideProgressDialog();
                    // Util.parseErrors turns the Retrofit error into the alert text.
                    Util.showAlertDialog(PhoneVerificationActivity.this, getResources().getString(R.string.attention), Util.parseErrors(error));
                }
            });
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Every menu item returns true and none reaches super. Only the up arrow does
                // anything, closing this screen.
                finish();
                break;
        }
        return true;
    }
}
