package com.brivebex;

import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.brivebex.fragments.AddTripFragment;
import com.brivebex.fragments.CityFragment;
import com.brivebex.fragments.MessagesFragment;
import com.brivebex.fragments.RequestsFragment;
import com.brivebex.model.User;
import com.brivebex.util.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import io.realm.Realm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Main screen: the four tabs and their fragments, the drawer for a signed-out and a stored user,
 * and the unread badges.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private static MainActivity open() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screens.wait(500);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return main;
    }

    /** Runs the drawer's slide, which the host's frames would drive (nothing draws here). */
    private static void slide(DrawerLayout drawer) {
        for (int frame = 0; frame < 60; frame++) {
            drawer.computeScroll();
            Screens.wait(16);
        }
    }

    private static Class<?> openedBy(MainActivity main, int item) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        return Screens.next().getClass();
    }

    @Test
    public void eachTabShowsItsFragmentAndSignedOutTheLoginOverlays() {
        MainActivity main = open();
        TabLayout tabs = (TabLayout) main.findViewById(R.id.tabLayout);
        Class<?>[] fragments = {CityFragment.class, AddTripFragment.class, MessagesFragment.class, RequestsFragment.class};
        for (int i = 0; i < 4; i++) {
            tabs.getTabAt(i).select();
            Screens.wait(500);
            Fragment shown = main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + i);
            assertEquals(fragments[i], shown.getClass());
            assertTrue(shown.getView().isShown());
            assertEquals(i > 0, shown.getView().findViewById(R.id.loginOrRegisterButton) != null
                    && shown.getView().findViewById(R.id.loginOrRegisterButton).isShown());
        }
        // Back on the home tab its rebuilt grid lists each city once.
        tabs.getTabAt(0).select();
        Screens.wait(500);
        assertEquals(12, ((GridView) main.findViewById(R.id.masonry_grid)).getAdapter().getCount());
    }

    @Test
    public void drawerFollowsTheStoredUserAndOpensItsScreens() {
        MainActivity main = open();
        main.findViewById(R.id.drawer_button).performClick();
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        slide(drawer);
        assertTrue(drawer.isDrawerOpen(Gravity.END));
        main.onBackPressed();
        slide(drawer);
        assertFalse(drawer.isDrawerOpen(Gravity.END) || main.isFinishing());
        Menu menu = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        assertTrue(menu.findItem(R.id.sign_in).isVisible() && menu.findItem(R.id.sign_up).isVisible());
        assertFalse(menu.findItem(R.id.my_trips).isVisible() || menu.findItem(R.id.logout).isVisible());
        assertEquals(LoginActivity.class, openedBy(main, R.id.sign_in));
        assertEquals(SignUpActivity.class, openedBy(main, R.id.sign_up));
        assertEquals(HelpActivity.class, openedBy(main, R.id.help));

        // A user stored by an earlier run is signed in again when the app starts.
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        User user = new User();
        user.setUserId("7");
        user.setFirstName("Anna");
        user.setLastName("Lee");
        user.setToken("token");
        realm.copyToRealm(user);
        realm.commitTransaction();
        Util.currentUser = null;
        RuntimeEnvironment.getApplication().onCreate();

        main = open();
        menu = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        assertFalse(menu.findItem(R.id.sign_in).isVisible() || menu.findItem(R.id.sign_up).isVisible());
        assertTrue(menu.findItem(R.id.my_trips).isVisible() && menu.findItem(R.id.logout).isVisible());
        View header = ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0);
        assertEquals("Anna Lee", ((TextView) header.findViewById(R.id.nameLastname)).getText().toString());
        assertEquals(ActivityMyPage.class, openedBy(main, R.id.my_trips));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void unreadBadgesFollowThePrefs() {
        Util.saveData(RuntimeEnvironment.getApplication(), "UNREAD_MESSAGES", "3");
        Util.saveData(RuntimeEnvironment.getApplication(), "UNREAD_REQUESTS", "2");
        MainActivity main = open();
        TabLayout tabs = (TabLayout) main.findViewById(R.id.tabLayout);
        TextView messages = (TextView) tabs.getTabAt(2).getCustomView().findViewById(R.id.menu_unread_message);
        TextView requests = (TextView) tabs.getTabAt(3).getCustomView().findViewById(R.id.menu_unread_message);
        assertEquals(View.VISIBLE, messages.getVisibility());
        assertEquals("3", messages.getText().toString());
        assertTrue("the badge shows whole beside the tab's name",
                messages.getWidth() - messages.getTotalPaddingLeft() - messages.getTotalPaddingRight() >= messages.getPaint().measureText("3"));
        assertEquals("2", requests.getText().toString());
        Util.saveData(RuntimeEnvironment.getApplication(), "UNREAD_MESSAGES", "0");
        main.onResume();
        assertEquals(View.GONE, messages.getVisibility());
        assertEquals(0, tabs.getSelectedTabPosition());

        // "1" unread request opens the requests tab once.
        Util.saveData(RuntimeEnvironment.getApplication(), "UNREAD_REQUESTS", "1");
        main = open();
        tabs = (TabLayout) main.findViewById(R.id.tabLayout);
        assertEquals(3, tabs.getSelectedTabPosition());
        assertEquals("0", Util.getData(RuntimeEnvironment.getApplication(), "UNREAD_REQUESTS", ""));
    }
}
