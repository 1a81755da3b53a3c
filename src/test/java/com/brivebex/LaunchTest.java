package com.brivebex;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.ViewPager;

import com.brivebex.animmation.FlowAnimation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Launch: the splash opens the intro on the first launch and the main screen later; the intro's
 * skip, done and "get started" open the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    private static Activity splashThenNext() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        Screens.wait(2500);
        return Screens.next();
    }

    @Test
    public void firstLaunchShowsTheIntroWhoseButtonsOpenTheMainScreen() {
        Activity intro = splashThenNext();
        assertTrue(intro instanceof FlowAnimation);
        assertEquals(1L, RuntimeEnvironment.getApplication()
                .getSharedPreferences("FlowAnimation", Context.MODE_PRIVATE).getLong("first_launch", 0));

        intro.findViewById(com.github.paolorotolo.appintro.R.id.skip).performClick();
        assertTrue(Screens.next() instanceof MainActivity);
        assertTrue(intro.isFinishing());

        intro = Robolectric.buildActivity(FlowAnimation.class).setup().get();
        ((ViewPager) intro.findViewById(com.github.paolorotolo.appintro.R.id.view_pager)).setCurrentItem(3);
        Screens.wait(500);
        Screens.click(intro.getWindow().getDecorView(), intro.getString(R.string.get_started));
        assertTrue(Screens.next() instanceof MainActivity);
        intro.findViewById(com.github.paolorotolo.appintro.R.id.done).performClick();
        assertTrue(Screens.next() instanceof MainActivity);
    }

    @Test
    public void laterLaunchGoesStraightToTheMainScreen() {
        RuntimeEnvironment.getApplication().getSharedPreferences("FlowAnimation", Context.MODE_PRIVATE)
                .edit().putLong("first_launch", 1).commit();
        assertTrue(splashThenNext() instanceof MainActivity);
    }
}
