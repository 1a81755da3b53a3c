/*
 * Base activity for the library screens. It resolves theme colours through ChatFacade, styles the
 * status bar and toolbar, and makes Up close the screen.
 */
package com.synevik.library.ui;

import android.os.Build;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;

import com.synevik.library.R;
import com.synevik.library.core.ChatFacade;

/**
 * Base class for library screens; SyneVikBaseFragment works only inside a subclass of this.
 */
public class SyneVikBaseActivity extends AppCompatActivity {

    protected int resolveColor(int resId) {
        return ChatFacade.resolveColor(this, resId);
    }

    /**
     * Must run after setContentView with a layout that contains tool_bar, since it looks that view
     * up and makes it the action bar.
     */
    protected void setupToolbar() {
        // Colour the status bar where the platform supports it
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // setStatusBarColor only applies when system bar backgrounds are drawn and translucent
            // status is off.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(resolveColor(R.attr.synevik_status_bar_color));
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        toolbar.setBackgroundColor(resolveColor(R.attr.synevik_action_bar_color));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up finishes this activity rather than navigating to a parent.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
