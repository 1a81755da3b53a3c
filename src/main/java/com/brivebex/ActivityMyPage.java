/*
 * Shows the user's page with a toolbar whose Up arrow closes it, and two entries: one opens
 * MyTripsActivity and the other opens ReviewActivity. Each entry starts a new screen on top of
 * this one, so Back from that screen returns here.
 */
package com.brivebex;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.brivebex.animmation.RootActivity;

/**
 * The signed-in user's page (drawer item "my trips"): opens the user's trips or the reviews
 * about the user.
 */
public class ActivityMyPage extends RootActivity {

    private void configureActionBar() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.my_page_title);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_page);
        // configureActionBar has to run after setContentView, because it looks up the toolbar in
        // the layout that setContentView inflates.
        configureActionBar();
        findViewById(R.id.my_page_trips).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ActivityMyPage.this, MyTripsActivity.class));
            }
        });
        findViewById(R.id.my_page_reviews).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ActivityMyPage.this, ReviewActivity.class));
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        // Every menu item is reported as handled, not only Up, so no item falls through to the
        // default handling.
        return true;
    }
}
