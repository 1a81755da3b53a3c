/*
 * Shows a three-entry help menu under a toolbar with an Up button. generateData builds the labels
 * from string resources, MenuAdapter displays them, and the item listener maps each position to an
 * action. Position 0 opens the chat when online or shows an offline alert, 1 starts
 * ConnectUsActivity, and 2 opens a terms page in the browser.
 */
package com.brivebex;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.synevik.library.core.ChatFacade;
import com.brivebex.adapters.MenuAdapter;
import com.brivebex.animmation.RootActivity;
import com.brivebex.util.AppStatus;
import com.brivebex.util.Util;

import java.util.ArrayList;

public class HelpActivity extends RootActivity {

    ListView menu;


    private void configureActionBar() {
        // Binding happens here rather than in onCreate, but it still precedes menu.setAdapter,
        // since menu stays null until it is bound.
        ButterKnife.bind(this);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        // Show the Up button in the action bar.
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * The index of each entry is the position matched in the click switch, so reordering these
     * lines changes which action each label triggers.
     */
    private ArrayList<String> generateData() {
        ArrayList<String> list = new ArrayList<>();
        list.add(getResources().getString(R.string.online_connect));
        list.add(getResources().getString(R.string.connect_us));
        list.add(getResources().getString(R.string.help));
        return list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        configureActionBar();
        MenuAdapter adapter = new MenuAdapter(HelpActivity.this,generateData());
        menu.setAdapter(adapter);
        menu.setClickable(true);
        menu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch(position) {
                    case 0:
                        if(AppStatus.getInstance(HelpActivity.this).isOnline()) {
                            ChatFacade.openChat(HelpActivity.this);
                        }else{
                            Util.showAlertDialog(HelpActivity.this,getResources().
                                    getString(R.string.no_internet_connection),getResources().
                                    getString(R.string.you_have_internet_connection));
                        }
                        break;
                    case 1:
                        Intent connectUsActivity = new Intent(HelpActivity.this,ConnectUsActivity.class);
                        startActivity(connectUsActivity);
                        break;
                    case 2:
                        // ACTION_VIEW with an https Uri lets the system choose a browser to show
                        // the page.
                        Intent browser = new Intent(Intent.ACTION_VIEW,Uri.parse
                                ("https://rides.example/terms/how_work"));
                        startActivity(browser);
                        break;

                }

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
        // Returns true for every item, so the superclass handler never runs; Up finishes this
        // screen instead of going through onBackPressed.
        return true;
    }

}
