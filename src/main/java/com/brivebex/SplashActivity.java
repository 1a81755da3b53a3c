/*
 * Shows the splash layout with the "hy" locale, starts a CountDown that opens FlowAnimation on the
 * first launch and MainActivity otherwise, and clears the launcher badge count. A first_launch
 * long in the private FlowAnimation preferences records the first launch and reads as 0 when
 * absent.
 */
package com.brivebex;

import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Bundle;

import com.brivebex.animmation.FlowAnimation;
import com.brivebex.util.CountDown;

import me.leolin.shortcutbadger.ShortcutBadger;

public class SplashActivity extends BaseActivity {


    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Once attached, the window uses the 32-bit RGBA_8888 pixel format.
        getWindow().setFormat(PixelFormat.RGBA_8888);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);
        setLocale("hy");
        SharedPreferences appPrefs = getSharedPreferences("FlowAnimation",
                MODE_PRIVATE);

        SharedPreferences.Editor editor = appPrefs.edit();
        Long isFirst = appPrefs.getLong("first_launch", 0);


        // The intro animation is shown only on the very first launch
        if (isFirst == 0) {
            // The flag is set to 1 before the timer starts, so every later launch takes the
            // MainActivity branch.
            editor.putLong("first_launch", 1);
            editor.apply();
            new CountDown(2000, 1000, this, FlowAnimation.class).start();

        } else {
            new CountDown(2000, 1000, this, MainActivity.class).start();

        }

        ShortcutBadger.removeCount(getBaseContext());
    }
}
