/*
 * Hosts EditUsernameFragment and passes its intent extras on as fragment arguments. On apply it
 * shows progress, puts the name on the session user, building a user if there is none, and calls
 * ChatFacade.updateUser. Success finishes the screen; failure shows the form again with a toast.
 * Cancel finishes with RESULT_CANCELED.
 */
package com.synevik.library.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.synevik.library.R;
import com.synevik.library.core.ChatFacade;
import com.synevik.library.core.Logger;
import com.synevik.library.core.ResultCallback;
import com.synevik.library.model.User;
import com.synevik.library.model.UserBuilder;

public class SynevikEditUsernameActivity extends SyneVikBaseActivity implements EditUsernameFragment.EditUsernameListener {
    private View progressView;
    private View contentView;

    private void showProgress() {
        // contentView is the fragment container, so the whole form is hidden while the update
        // runs.
        contentView.setVisibility(View.GONE);
        progressView.setVisibility(View.VISIBLE);
    }

    private void showContent() {
        contentView.setVisibility(View.VISIBLE);
        progressView.setVisibility(View.GONE);
    }

    @Override
    public void onApplyUsername(final String username) {
        Logger.debug("onApplyNewUsernameClicked " + username);

        showProgress();

        Logger.debug("onApplyNewUsernameClicked loading displayed");

        User user = ChatFacade.getSession().getUser();

        Logger.debug("onApplyNewUsernameClicked user loaded " + ((user != null) ? "user != null" : "user is null"));

        if (user == null) {
            user = new UserBuilder()
                    .withName(username)
                    .build();

            Logger.debug("onApplyNewUsernameClicked user created ");
        }

        // Needed for an existing session user; a newly built user already has this name.
        user.setName(username);

        ChatFacade.updateUser(user, new ResultCallback<User>() {
            @Override
            public void onResult(User user) {
                Logger.debug("User updated!!! onSuccess!");

                Logger.debug("SynevikEditUsernameActivity is finishing!");

                // Finishing returns to the chat, whose onResume checks for a pending send.
                finish();
            }

            @Override
            public void onError(Throwable th) {
                Logger.debug("User update FAILED!!! onError!");

                showContent();
                Toast.makeText(SynevikEditUsernameActivity.this, R.string.synevik_user_update_error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onCancel() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.synevik_activity_edit_username);
        setupToolbar();
        getSupportActionBar().setTitle(R.string.synevik_edit_username_screen_title);
        progressView = findViewById(R.id.progress);
        contentView = findViewById(R.id.fragment_container);

        EditUsernameFragment fragment = EditUsernameFragment.newInstance(getIntent().getExtras());
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, fragment)
                .commit();
    }

}
