/*
 * Shows one conversation and sends messages in it. onCreate reads the conversation id and the
 * signed-in user's token, loads the message history into a MessageAdapter and wires the send
 * button. Each message is added with 0 when the current user wrote it and with 1 otherwise. A sent
 * message is shown locally and posted to the server; on success, the list is rebuilt from the
 * conversation the server returns.
 */
package com.brivebex;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.brivebex.adapters.MessageAdapter;
import com.brivebex.httpclient.BriveBexHttpClient;
import com.brivebex.model.CurrentConversationResponse;
import com.brivebex.util.Util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.leolin.shortcutbadger.ShortcutBadger;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class MessagingActivity extends BaseActivity {

    private ListView messagesList;
    private EditText messageBodyField;
    private String messageBody;

    private MessageAdapter messageAdapter;

    private String mUserAuthToken;
    private String mConversationID;
    private ProgressBar mConversationLoadingBar;

    /**
     * Reads the conversation id from the launching intent and the token from the current user, if
     * any; with no user, the token stays null. Its request only hides the loading bar, and the
     * response is not read. It must run before populateMessageHistory, which reuses both fields.
     */
    private void loadConversationData() {
        Intent intent = getIntent();
        mConversationID = intent.getStringExtra("conversationId");
        if (Util.currentUser != null) {
            mUserAuthToken = Util.currentUser.getToken();
        }

        BriveBexHttpClient.getApiService(
                "https://api.example/", MessagingActivity.this).getCurrentConversation(mConversationID,
                mUserAuthToken, new Callback<String>() {

                    @Override
                    public void success(final String result, Response response) {
                        mConversationLoadingBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        mConversationLoadingBar.setVisibility(View.GONE);
                    }
                });
    }

    private void populateMessageHistory() {
        BriveBexHttpClient.getApiService(
                "https://api.example/", MessagingActivity.this).getCurrentConversation(mConversationID,
                mUserAuthToken, new Callback<String>() {
                    @Override
                    public void success(final String result, Response response) {
                        // Decodes with the shared builder's Gson. A new adapter is made for each
                        // history load and bound to the conversation's user.
                        Gson gson = BriveBexHttpClient.getDefaultBuilder().create();
                        CurrentConversationResponse
                                convRes = gson.fromJson(result, new TypeToken<CurrentConversationResponse>() {
                        }.getType());
                        messageAdapter =
                                new MessageAdapter(MessagingActivity.this, convRes.getUser());
                        messagesList.setAdapter(messageAdapter);
                        for (int i = 0; i < convRes.getConversation().getMessages().size(); i++) {
                            // User ids are compared ignoring case, so "AB12" and "ab12" count as
                            // the same author.
                            CurrentConversationResponse.Messages msg = convRes.getConversation().getMessages().get(i);
                            // 0: own message, 1: message of the other user
                            if (msg.getUser_id().equalsIgnoreCase(Util.currentUser.getUserId()))
                                messageAdapter.addMessage(msg, 0);
                            else
                                messageAdapter.addMessage(msg, 1);

                        }

                    }

                    @Override
                    public void failure(RetrofitError error) {
                        mConversationLoadingBar.setVisibility(View.GONE);
                    }
                });
    }

    private void sendMessage() {
        messageBody = messageBodyField.getText().toString().trim();
        Pattern p = Pattern.compile("(\\d+)");
        Matcher m = p.matcher(messageBody);
        // Any run of more than six digits in a row blocks the message: "call 0991234567" is
        // refused, while "1234-5678" passes because each of its runs has four digits.
        boolean hasLongNumber = false;
        while (m.find()) {
            if (m.group().length() > 6) {
                hasLongNumber = true;
                break;
            }
        }
        // The body is trimmed first, so input of only spaces counts as empty; the digit check is
        // made before the empty check. Until the history is shown (it loads only for a signed-in
        // user) there is no list to add to, and the text stays in the field.
        if (hasLongNumber)
            Toast.makeText(this, "Սխալ ֆորմատ: Խնդրում ենք հեռախոսահամար չգրել:", Toast.LENGTH_LONG).show();
        else if (messageBody.isEmpty()) {
            Toast.makeText(this, "Խնդրում ենք մուտքագրել հաղորդագրությունը", Toast.LENGTH_LONG).show();
        } else if (messageAdapter != null) {
            // The local copy holds only the body and the sender id, which is the current user's
            // id.
            CurrentConversationResponse.Messages msg = new CurrentConversationResponse.Messages();
            msg.setBody(messageBody);
            msg.setUser_id(Util.currentUser.getUserId());
            // The message appears at once as the user's own, before the server answers. On success
            // the server's copy of the conversation replaces the whole list; on failure the local
            // copy stays and the error is shown.
            messageAdapter.addMessage(msg, 0);
            // The field is cleared once the request has been started, without waiting for the
            // reply.
            sendMessage(messageBody);
            messageBodyField.setText("");
        }
    }

    /**
     * Posts text to the conversation with the stored token. On failure, an alert shows the parsed
     * server errors and the list is left as it is.
     */
    private void sendMessage(String text) {
        BriveBexHttpClient.getApiService(
                "https://api.example/", this).sendMessage(mConversationID, mUserAuthToken,
                text, new Callback<String>() {
                    @Override
                    public void failure(RetrofitError error) {
                        Util.showAlertDialog(MessagingActivity.this, getResources().getString(R.string.error), Util.parseErrors(error));
                    }

                    @Override
                    public void success(String result, Response response) {
                        // Hides the loading bar and clears the adapter. Only the "conversation"
                        // member of the response is then decoded, with a plain Gson rather than
                        // the shared builder, and its messages are re-added with the same
                        // own-or-other rule as the history.
                        mConversationLoadingBar.setVisibility(View.GONE);
                        messageAdapter.clear();
                        JsonObject resultAsJsonObject = new JsonParser().parse(result).getAsJsonObject();
                        CurrentConversationResponse.Conversation conversation = new Gson().fromJson(resultAsJsonObject.get("conversation"), CurrentConversationResponse.Conversation.class);
                        for (int i = 0; i < conversation.getMessages().size(); i++) {
                            CurrentConversationResponse.Messages msg = conversation.getMessages().get(i);
                            if (msg.getUser_id().equalsIgnoreCase(Util.currentUser.getUserId()))
                                messageAdapter.addMessage(msg, 0);
                            else
                                messageAdapter.addMessage(msg, 1);
                        }

                    }
                });

    }

    /**
     * Titles the toolbar with the name passed in the "convUserName" extra and turns on the up
     * arrow.
     */
    private void setupActionBar() {
        // Set up the toolbar
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setTitle(getIntent().getStringExtra("convUserName"));
        setSupportActionBar(mToolbar);

        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.messaging);
        loadConversationData();
        messagesList = (ListView) findViewById(R.id.listMessages);
        mConversationLoadingBar = (ProgressBar) findViewById(R.id.conversationLoadingProgressBar);
        // History loads only with a signed-in user, since authors are compared with that user's
        // id; without one, messageAdapter stays null and sending adds nothing to the list.
        if (Util.currentUser != null) {
            populateMessageHistory();
        }
        messageBodyField = (EditText) findViewById(R.id.messageBodyField);
        findViewById(R.id.sendButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMessage();
            }
        });
        setupActionBar();
        // Clears the unread count badge on the launcher icon.
        ShortcutBadger.removeCount(getBaseContext());
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * The up arrow acts like the back key; other items go to the parent, and result reports
     * whether the item was handled.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean result = true;

        switch (item.getItemId()) {
            case android.R.id.home:
                this.onBackPressed();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }


}
