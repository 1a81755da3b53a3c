/*
 * Runs a four-page intro built on the AppIntro library and then opens MainActivity. init adds the
 * slides in display order and selects the flow transition. Skip, done and the getStarted click
 * handler all lead to loadMainActivity, and skip and done also finish this activity so that back
 * does not return to the intro.
 */
package com.brivebex.animmation;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.brivebex.MainActivity;
import com.brivebex.R;

public class FlowAnimation extends com.github.paolorotolo.appintro.AppIntro {

    /**
     * Unlike onSkipPressed and onDonePressed, this leaves the intro activity running.
     */
    public void getStarted(View v){
        loadMainActivity();
    }

    private void loadMainActivity(){
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
    }

    @Override
    public void init(Bundle savedInstanceState) {
        addSlide(BriveBexSlide.newInstance(R.layout.intro));
        addSlide(BriveBexSlide.newInstance(R.layout.intro2));
        addSlide(BriveBexSlide.newInstance(R.layout.intro3));
        addSlide(BriveBexSlide.newInstance(R.layout.intro4));

        setFlowAnimation();
    }

    @Override
    public void onSkipPressed() {
        loadMainActivity();
        finish();
    }

    @Override
    public void onDonePressed() {
        loadMainActivity();
        finish();
    }

    @Override
    public void onSlideChanged() {

    }

    @Override
    public void onNextPressed() {

    }
}
