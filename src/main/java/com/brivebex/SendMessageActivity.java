/*
 * Lets the user write a message about a trip and send it to the server. onCreate binds the views
 * and runs configureMessenger, which reads a MessageExtra from the navigator, sets up the toolbar
 * with an up button and keeps the trip id. validateandSend rejects empty text, shows a progress
 * dialog and sends the trip id with the text. The callback dismisses the dialog, shows a toast,
 * and closes the screen only when the reply JSON has a "conversation" key.
 */
package com.brivebex;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.brivebex.animmation.RootActivity;
import com.brivebex.httpclient.BriveBexHttpClient;
import com.brivebex.model.extras.MessageExtra;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SendMessageActivity extends RootActivity {

    Toolbar mToolbar;
    private MessageExtra mMessageExtra;
    private String mTripId;
    Button mSendMessageButton;
    TextView mSendMessageToTitle;
    EditText newMessageField;

    /**
     * Needs the views bound first. The recipient line is the title string followed by the full
     * name and a fixed suffix.
     */
    private void configureMessenger(){
        mMessageExtra = (MessageExtra) navigator.Navigator.from(this)
                .get(MessageExtra.class).get(true);

        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.title_send_message_to) );
        mSendMessageToTitle.setText(getResources().getString(R.string.title_send_message_to) +
                mMessageExtra.getNameLastName() + "ին" );
        mTripId = mMessageExtra.getTripId();

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_message);
        butterknife.ButterKnife.bind(this);
        configureMessenger();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id){
            // The up arrow acts as back, and other items go to the superclass.
            case android.R.id.home :
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public void validateandSend(){
        String newMessage = newMessageField.getText().toString();

        // An empty field shows an inline error and sends nothing, so no dialog is left open.
        if(newMessage.isEmpty()) {
            newMessageField.setError(getResources().getString(R.string.error_message_field_empty));
            return;
        }
        showProgresDialog();
        BriveBexHttpClient.getApiService("https://rideapp.example/", this).

                sendNewMessage( mTripId, newMessageField.getText().toString(), new Callback<String>() {
                    @Override
                    public void success(String result, Response response) {
                        dismissDialog();
                        JSONObject reader = null;
                        try {
                            // Text that is not valid JSON leaves reader null, and that is reported
                            // as a send error.
                            reader = new JSONObject(result);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (reader == null) {
                            showToastMessage(getResources().getString(R.string.error_sending_message), Toast.LENGTH_SHORT);
                            return;
                        }
                        // An "error" key takes precedence over "conversation". A reply with
                        // neither key shows no toast and keeps the screen open.
                        if (reader.has("error")) {
                            showToastMessage(getResources().getString(R.string.error_sending_message), Toast.LENGTH_SHORT);
                        }else
                        if (reader.has("conversation")) {
                            showToastMessage(getResources().getString(R.string.success_sending_message), Toast.LENGTH_SHORT);
                            finish();
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        dismissDialog();
                        // Longer than the short toasts used on success.
                        showToastMessage(getResources().getString(R.string.error_sending_message), Toast.LENGTH_LONG);
                    }
                });
    }

    private void showToastMessage(String message, int time){
        Toast toast = Toast.makeText(this,message,time);
        toast.show();
    }
}
