/*
 * Hosts ChatFragment and implements its ChatListener: it sets the title from an agent message,
 * controls the edit-username menu item and opens the username editor. When a send needs a name, it
 * keeps the draft and a nameRequested flag, also across instance state. On return in onResume it
 * sends the draft if the session user now has a name.
 */
package com.synevik.library.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import com.synevik.library.R;
import com.synevik.library.core.ChatFacade;
import com.synevik.library.core.Logger;
import com.synevik.library.model.Message;
import com.synevik.library.model.User;

public class SyneVikChatActivity extends SyneVikBaseActivity implements ChatFragment.ChatListener {
    private MenuItem editUsernameItem;
    /**
     * From the "IS_USER_EDITABLE_FROM_CHAT" extra, which defaults to true.
     */
    private boolean userEditable;
    private ChatFragment chatFragment;

    /**
     * Set when a send waits for a name; onResume reads it and clears it.
     */
    private boolean nameRequested = false;
    private String savedMessage;

    /**
     * The item shows only when editing is allowed and the caller asks for it. Calls before the
     * menu exists do nothing, and onCreateOptionsMenu applies the state again from
     * ChatFacade.isReady().
     */
    private void updateEditMenuItem(boolean isMenuVisible) {
        if (editUsernameItem != null) {
            editUsernameItem.setVisible(userEditable && isMenuVisible);
        }
    }

    @Override
    public void updateTitle(Message message) {
        if (message != null) {
            getSupportActionBar().setTitle(message.getAuthorName());
        } else {
            getSupportActionBar().setTitle(R.string.synevik_chat_screen_title);
        }
    }

    @Override
    public void openUsernameEditor(String userName, boolean requestName) {
        // Only a request with no name records a pending send. The menu path passes false, so no
        // draft is kept.
        if (TextUtils.isEmpty(userName) && requestName) {
            nameRequested = true;
            savedMessage = chatFragment.getMessageText();
        }

        Intent intent = new Intent(this, SynevikEditUsernameActivity.class);
        // Sent under the same key that EditUsernameFragment reads from its arguments.
        intent.putExtra("USERNAME", userName);
        startActivity(intent);
    }

    @Override
    public void setEditMenuVisible(boolean visible) {
        updateEditMenuItem(visible);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.synevik_activity_chat);
        userEditable = getIntent() == null || getIntent().getBooleanExtra("IS_USER_EDITABLE_FROM_CHAT", true);
        setupToolbar();
        updateTitle(null);

        chatFragment = ChatFragment.newInstance(getIntent().getExtras());
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, chatFragment)
                .commit();

        // Restores the draft and the pending-send flag after the activity is recreated.
        if (savedInstanceState != null) {
            savedMessage = savedInstanceState.getString("KEY_SAVED_MESSAGE");
            chatFragment.setMessageText(savedMessage);
            nameRequested = savedInstanceState.getBoolean("KEY_IS_NAME_REQUESTED");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.synevik_chat_menu, menu);
        editUsernameItem = menu.findItem(R.id.menu_edit_username);
        updateEditMenuItem(ChatFacade.isReady());

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_edit_username) {
            User user = ChatFacade.getSession().getUser();
            openUsernameEditor(user != null ? user.getName() : null, false);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateEditMenuItem(ChatFacade.isReady());

        // The flag is cleared whether or not a send happens. If the user left the editor without a
        // name, the pending send is dropped.
        if (nameRequested) {
            Logger.debug("SynevikChatFragment onResume() NAME REQUESTED");

            User user = ChatFacade.getSession().getUser();
            if (user != null && !TextUtils.isEmpty(user.getName())) {
                Logger.debug("SyneVikChatActivity onResume() TRY TO SEND MESSAGE");
                chatFragment.trySendMessage(savedMessage);
            }
            nameRequested = false;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("KEY_IS_NAME_REQUESTED", nameRequested);
        // Saves the current input text rather than savedMessage.
        outState.putString("KEY_SAVED_MESSAGE", chatFragment.getMessageText());
    }
}
