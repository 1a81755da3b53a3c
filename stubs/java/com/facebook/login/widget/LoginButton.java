/*
 * Stand-in for com.facebook.login.widget.LoginButton (Facebook Android SDK). The real button
 * signs in through the Facebook app or Facebook's servers, which this host cannot reach.
 * Written from the app's callers: a click signs in the one account the setting names
 * (com.facebook.internal.AccountSetting) and reports to the registered callback.
 */
package com.facebook.login.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.AccountSetting;
import com.facebook.login.LoginResult;

import org.json.JSONObject;

/**
 * A button that logs in with Facebook when clicked.
 */
public class LoginButton extends Button {

    private FacebookCallback<LoginResult> callback;

    public LoginButton(Context context) {
        this(context, null);
    }

    public LoginButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.buttonStyle);
    }

    public LoginButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (getText().length() == 0) {
            setText("Log in with Facebook");
        }
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                logIn();
            }
        });
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    /**
     * Issues a token for the configured account and reports success on the main looper; with no
     * account set the login fails.
     */
    private void logIn() {
        if (callback == null) {
            return;
        }
        final FacebookCallback<LoginResult> result = callback;
        final JSONObject account = AccountSetting.read();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (account == null) {
                    result.onError(new FacebookException("No Facebook account is set up for login"));
                    return;
                }
                result.onSuccess(new LoginResult(new AccessToken(account.optString("id"))));
            }
        });
    }
}
