/*
 * Runs the main screen: a four-tab pager plus a navigation drawer at the end edge, whose items and
 * header switch on whether Util.currentUser is set. onCreate starts an asynchronous profile
 * refresh that writes into the stored Realm User, builds the tabs, then fills the drawer. setMenu
 * runs again on restart and whenever the MainListener callback or a logout changes the user. For a
 * signed-in user, setMenu also starts one-time push registration, guarded by stored preferences.
 * logoutUser tells the server, then clears the Facebook session, stored counters, push marks and
 * User records, and refreshes the drawer and tab badges.
 */
package com.brivebex;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.squareup.picasso.Target;
import com.squareup.picasso.Picasso;
import com.google.android.gms.analytics.Tracker;
import com.brivebex.adapters.PagerAdapter;
import com.brivebex.event.LoginLogoutEvent;
import com.brivebex.event.MainListener;
import com.brivebex.httpclient.BriveBexHttpClient;
import com.brivebex.model.User;
import com.brivebex.util.AppRater;
import com.brivebex.util.AppStatus;
import com.brivebex.util.GCMClientManager;
import com.brivebex.util.Util;

import de.greenrobot.event.EventBus;
import de.hdodenhof.circleimageview.CircleImageView;

import io.realm.Realm;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class MainActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener, MainListener {

    /**
     * Set in onCreate before setupTabLayout and setMenu run; setMenu reads its menu and first
     * header view, so setMenu must not run before this is assigned.
     */
    private NavigationView navigationView = null;
    /**
     * Obtained from AppController in onCreate and used in onResume to send an event each time the
     * screen comes to the foreground.
     */
    private Tracker mTracker;
    /**
     * Application singleton; onCreate hands this activity to it through setMainListener.
     */
    private AppController mInstance = AppController.getInstance();
    /**
     * Default Realm opened in onCreate; it holds the stored User records that updateProfile
     * rewrites and logoutUser deletes.
     */
    private Realm realm;
    /**
     * Sender ID passed to GCMClientManager when push registration starts.
     */
    private String PROJECT_NUMBER = "YOUR_GCM_SENDER_ID";
    private GCMClientManager pushClientManager;
    /**
     * Preference key under which the push registration ID is stored. A null value here, together
     * with a null "count", lets registrationPushNotification register again.
     */
    private String REGISTRATION_BRIVEBEX_ID = "REGISTRATION_ID";

    /**
     * Assigned in onCreate only if the layout has the view. updateProfile shows it when the server
     * reports the email as unverified, and logoutUser hides it.
     */
    private RelativeLayout emailErrorBar;

    /**
     * Null until setupTabLayout runs; updateCounter checks this before touching the tab badges.
     */
    private TabLayout tabLayout = null;

    /**
     * The event text is not read. Any notification refreshes the drawer for the current user and
     * posts LoginLogoutEvent, so other EventBus subscribers update too.
     */
    @Override
    public void callback(String event) {
       setMenu();
       EventBus.getDefault().post(new LoginLogoutEvent());
    }

    /**
     * Signs out in two halves: signOut sends the server request asynchronously, while everything
     * below clears local state at once, so the screen is signed out even if that request never
     * succeeds.
     */
    private void logoutUser() {
        signOut();

        if (Util.currentUser.getUid() != null) {
            // The Facebook login session is logged out only when the user carries a uid.
            LoginManager.getInstance().logOut();
        }
        // A transaction still open is committed first, before the begin/commit pair that removes
        // the stored User records.
        if (realm.isInTransaction()) {
            realm.commitTransaction();
        }
        // Unread counters go back to "0", so updateCounter below hides both tab badges.
        Util.saveData(getBaseContext(), "UNREAD_MESSAGES", "0");
        Util.saveData(getBaseContext(), "UNREAD_REQUESTS", "0");
        // The push registration marks go too, also when the server call fails or the phone is
        // offline, so the next user's device is registered.
        Util.saveData(getBaseContext(), REGISTRATION_BRIVEBEX_ID, null);
        Util.saveData(getBaseContext(), "count", null);
        // Every stored User record is removed, so a later findFirst has nothing to return until
        // someone signs in again.
        realm.beginTransaction();
        realm.where(User.class).findAll().deleteAllFromRealm();
        realm.commitTransaction();
        // Cleared after the Realm delete and before the event and setMenu, so subscribers and the
        // drawer both see a signed-out state.
        Util.currentUser = null;
        EventBus.getDefault().post(new LoginLogoutEvent());
        emailErrorBar.setVisibility(View.GONE);
        setMenu();
        updateCounter();
    }

    /**
     * Sends the stored push registration ID to the server's sign-out call; with no stored ID it
     * sends "" instead. Offline, or with no current user, it only shows the no-connection dialog,
     * and any server failure is ignored.
     */
    private void signOut() {
        final String reg_id = Util.getData(this, REGISTRATION_BRIVEBEX_ID, "");
        // Called before the static isOnline check, as at every connectivity test in this screen.
        AppStatus.getInstance(MainActivity.this);
        boolean internetConnection = AppStatus.isOnline();
        if (internetConnection && Util.currentUser != null) {
            BriveBexHttpClient.getApiService("https://service.example/", this).signOut(reg_id, new Callback<String>() {
                @Override
                public void success(String s, Response response) {
                    // The stored ID and the once-only mark are cleared, as logoutUser clears them
                    // whatever this call answers, so the next sign-in registers the device again.
                    Util.saveData(MainActivity.this, REGISTRATION_BRIVEBEX_ID, null);
                    Util.saveData(MainActivity.this, "count", null);
                }

                @Override
                public void failure(RetrofitError error) {

                }
            });
        } else {
            Util.showAlertDialog(this, getResources().getString(R.string.no_internet_connection), getResources().getString(R.string.you_have_internet_connection));
        }
    }

    /**
     * Tabs are added in a fixed order that other code relies on: 0 home, 1 trip, 2 inbox, 3
     * requests. updateCounter reads its badges from tabs 2 and 3.
     */
    private void setupTabLayout(){
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        TabLayout.Tab mainTab = tabLayout.newTab();
        tabLayout.addTab(mainTab);
        mainTab.setCustomView(R.layout.home_tab);

        TabLayout.Tab tripTab = tabLayout.newTab();
        tabLayout.addTab(tripTab);
        tripTab.setCustomView(R.layout.tab_trip);

        TabLayout.Tab inboxTab = tabLayout.newTab();
        tabLayout.addTab(inboxTab);
        inboxTab.setCustomView(R.layout.tab_inbox);

        TabLayout.Tab requestTab = tabLayout.newTab();
        tabLayout.addTab(requestTab);
        requestTab.setCustomView(R.layout.tab_requests);

        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        final ViewPager viewPager = (ViewPager) findViewById(R.id.pager);
        // Given the tab count, here 4, so the pager has one page per tab.
        final PagerAdapter adapter = new PagerAdapter
                (getSupportFragmentManager(), tabLayout.getTabCount());
        viewPager.setAdapter(adapter);
        // Pager swipes select the matching tab here, and the tab listener below moves the pager,
        // which keeps the two in step both ways.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        // Selected before the tab listener is attached, so this only marks tab 1. The later
        // selection of tab 0 or 3 then counts as a change and moves the pager.
        tabLayout.getTabAt(1).select();
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // Only the exact value "1" opens the requests tab. For example, a stored "2" or the
        // default "0" opens the home tab instead.
        if (Util.getData(this, "UNREAD_REQUESTS", "0").equals("1")){
            tabLayout.getTabAt(3).select();
            // Reset once used, so the next launch opens the home tab and updateCounter hides the
            // requests badge.
            Util.saveData(getBaseContext(), "UNREAD_REQUESTS", "0");
        } else {
            tabLayout.getTabAt(0).select();
        }
    }

    /**
     * Hands the URL to an app that handles ACTION_VIEW for it.
     */
    private void openInBrowser(String url) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * Rebuilds the drawer from Util.currentUser. It must run after navigationView is set, and it
     * runs again after each login or logout so the items and header match.
     */
    private void setMenu() {
        Menu navigationViewMenu = navigationView.getMenu();
        // Sign-in and sign-up show only when signed out; my trips and logout show only when signed
        // in.
        navigationViewMenu.findItem(R.id.sign_in).setVisible(Util.currentUser == null);
        navigationViewMenu.findItem(R.id.sign_up).setVisible(Util.currentUser == null);
        navigationViewMenu.findItem(R.id.my_trips).setVisible(Util.currentUser != null);
        navigationViewMenu.findItem(R.id.logout).setVisible(Util.currentUser != null);

        View headerView = navigationView.getHeaderView(0);

        if (Util.currentUser != null) {
            ((LinearLayout) navigationView.getHeaderView(0).findViewById(R.id.nonLoggedInView)).setVisibility(View.GONE);
            ((LinearLayout) navigationView.getHeaderView(0).findViewById(R.id.loggedInView)).setVisibility(View.VISIBLE);

            TextView nameLastname = (TextView) headerView.findViewById(R.id.nameLastname);
            nameLastname.setText(Util.currentUser.getFirstName() + " " + Util.currentUser.getLastName());
            TextView userEmail = (TextView) headerView.findViewById(R.id.userEmail);
            // The email field shows "ID " followed by the account ID, for example "ID 42".
            userEmail.setText("ID " + Util.currentUser.getAccountId());

            if (Util.currentUser.getAccount() != null) {
                headerView.findViewById(R.id.userAccount).setVisibility(View.VISIBLE);
                TextView userAccount = (TextView) headerView.findViewById(R.id.userAccount);
                // Concatenation turns the account value into text; for example, 12.5 shows as
                // "12.5".
                userAccount.setText("" + Util.currentUser.getAccount());
            } else {
                headerView.findViewById(R.id.userAccount).setVisibility(View.GONE);
            }

            final ImageView navBg = (ImageView) headerView.findViewById(R.id.navBg);
            ImageView edit = (ImageView) headerView.findViewById(R.id.edit);
            edit.setVisibility(View.VISIBLE);
            // onBitmapLoaded sets the picture as the header background at 10% opacity; until then
            // (and on failure) there is none, so an earlier user's picture does not stay.
            navBg.setBackground(null);
            Picasso.with(MainActivity.this)
                .load(Util.currentUser.getPicturePath())
                .into(new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        navBg.setBackground(new BitmapDrawable(getResources(), bitmap));
                        navBg.setAlpha(0.1f);
                    }

                    @Override
                    public void onBitmapFailed(Drawable errorDrawable) {

                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {

                    }
                });

            CircleImageView menuProfile = (CircleImageView) headerView.findViewById(R.id.profilePicture);
            menuProfile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opening the profile editor needs both a connection and a signed-in user;
                    // otherwise the no-connection dialog appears.
                    AppStatus.getInstance(getApplicationContext());
                    boolean internetConnection = AppStatus.isOnline();

                    if (internetConnection && Util.currentUser != null) {
                        Intent i = new Intent(getApplicationContext(), EditProfile.class);
                        startActivity(i);
                    } else {
                        Util.showAlertDialog(MainActivity.this, getResources().getString(R.string.no_internet_connection), getResources().getString(R.string.you_have_internet_connection));
                    }
                }
            });
            // The default profile picture is shown while the user's picture loads.
            Picasso.with(MainActivity.this).load(Util.currentUser.getPicturePath()).fit().placeholder(R.mipmap.profile_picture).into(menuProfile);

            // Runs on every signed-in refresh; the stored marks inside make the actual
            // registration happen once, until logout clears them.
            registrationPushNotification();
        } else {
            ImageView edit = (ImageView) headerView.findViewById(R.id.edit);
            edit.setVisibility(View.VISIBLE);
            ((LinearLayout) headerView.findViewById(R.id.nonLoggedInView)).setVisibility(View.VISIBLE);
            ((LinearLayout) headerView.findViewById(R.id.loggedInView)).setVisibility(View.GONE);
            // The signed-out header shows no one's picture.
            ((ImageView) headerView.findViewById(R.id.profilePicture)).setImageResource(R.mipmap.profile_picture);
            headerView.findViewById(R.id.navBg).setBackground(null);
        }
    }

    /**
     * The drawer opens from the end edge, so back first closes it if it is open, and only
     * otherwise leaves the screen.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(Gravity.END)) {
            drawer.closeDrawer(Gravity.END);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppRater.app_launched(this);

        mTracker = ((AppController) getApplication()).getDefaultTracker();

        // Opened before updateProfile, whose callback writes to it.
        realm = Realm.getDefaultInstance();
        FacebookSdk.sdkInitialize(getApplicationContext());
        // The layout must be set before any findViewById below.
        setContentView(R.layout.activity_main);
        // Retrofit 1 delivers callbacks on the main thread, so the answer is handled only after
        // onCreate has finished and emailErrorBar has been looked up.
        updateProfile();

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        if (findViewById(R.id.email_error_bar) != null ) {
            emailErrorBar = (RelativeLayout) findViewById(R.id.email_error_bar);
        }

        findViewById(R.id.drawer_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
                drawer.openDrawer(Gravity.END);
            }
        });

        // Location permission is requested only when neither fine nor coarse is granted; coarse
        // alone is enough to skip the request, and the request asks for fine only.
        if (android.support.v4.app.ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                android.support.v4.app.ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            android.support.v4.app.ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, 0);
        }

        navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // Tabs are built before setMenu and before onResume calls updateCounter, which needs
        // tabLayout set.
        setupTabLayout();
        setMenu();
        mInstance.setMainListener(this);
    }

    /**
     * Each item opens its screen, signs out or opens a web page. The drawer closes after any item,
     * and true marks the item as handled.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.sign_in) {
            Intent iSignIn = new Intent(this, LoginActivity.class);
            startActivity(iSignIn);
        }
        else if (id == R.id.sign_up) {
            Intent iSignUp = new Intent(this, SignUpActivity.class);
            startActivity(iSignUp);
        }
        else if (id == R.id.logout) {
            logoutUser();
        }
        else if (id == R.id.aboutUs) {
           String url = "https://service.example/terms/about_us";
           openInBrowser(url);
        }
        else if (id == R.id.my_trips) {
            Intent iMyTrips = new Intent(this, ActivityMyPage.class);
            startActivity(iMyTrips);
        }
        else if (id == R.id.help){
            Intent help = new Intent(this, HelpActivity.class);
            startActivity(help);
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(Gravity.END);
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Badge counts are read again from preferences each time the screen returns, so changed
        // counts show here.
        updateCounter();
        mTracker.send(new com.google.android.gms.analytics.HitBuilders.EventBuilder().setCategory("Main Application").setAction("Open").build());
    }

    @Override
    public void onRestart(){
        super.onRestart();
        // Refreshes the drawer on return from another screen, then applies the fixed locale code
        // through the inherited setLocale.
        setMenu();
        setLocale("hy");
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Registers for push only when online, signed in and both stored marks are null. "count" is
     * saved as "1" before the asynchronous registration starts, so another setMenu call meanwhile
     * does not start a second registration. On success, the ID is stored and sent to the server
     * with the user's token and the platform "Android". A failure leaves "count" set, so
     * registration is not tried again until logout clears both marks.
     */
    private void registrationPushNotification() {
        AppStatus.getInstance(this);
        boolean internetConnected = AppStatus.isOnline();
        if (internetConnected) {
            if (Util.currentUser != null) {

                String regId = Util.getData(this, REGISTRATION_BRIVEBEX_ID, null);
                String count = Util.getData(this, "count", null);
                if (regId == null && count == null) {
                    Util.saveData(this, "count", "1");
                    pushClientManager = new GCMClientManager(this, PROJECT_NUMBER);
                    pushClientManager.registerIfNeeded(new GCMClientManager.RegistrationCompletedHandler() {
                        @Override
                        public void onFailure(String ex) {
                            super.onFailure(ex);
                        }

                        @Override
                        public void onSuccess(String registrationId, boolean isNewRegistration) {
                            Util.saveData(MainActivity.this, REGISTRATION_BRIVEBEX_ID, registrationId);
                            BriveBexHttpClient.getApiService("https://service.example/", MainActivity.this).notification(Util.currentUser.getToken(), "Android", registrationId + "", new Callback<String>() {
                                @Override
                                public void success(String s, Response response) {}

                                @Override
                                public void failure(RetrofitError error) {}
                            });
                        }
                    });
                }
            }
        }
    }

    /**
     * Shows each badge only when its stored count is above zero, using the stored text as the
     * number: for example, "3" shows 3 and "0" hides the badge. Both badge views share the id
     * menu_unread_message and are found inside each tab's own custom view.
     */
    private void updateCounter(){
        if (tabLayout != null){
            String messageCount = Util.getData(this, "UNREAD_MESSAGES", "0");
            int unreadMessageCount = Integer.parseInt(messageCount);
            TextView unreadMessage = (TextView) tabLayout.getTabAt(2).getCustomView().findViewById(R.id.menu_unread_message);
            if (unreadMessageCount > 0){
                unreadMessage.setVisibility(View.VISIBLE);
                unreadMessage.setText(messageCount);
            }
            else {
                unreadMessage.setVisibility(View.GONE);
            }
            String requestCount = Util.getData(this, "UNREAD_REQUESTS", "0");
            int unreadRequestCount = Integer.parseInt(requestCount);
            TextView unreadRequests = (TextView) tabLayout.getTabAt(3).getCustomView().findViewById(R.id.menu_unread_message);
            if (unreadRequestCount > 0){
                unreadRequests.setVisibility(View.VISIBLE);
                unreadRequests.setText(requestCount);
            }
            else {
                unreadRequests.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Fetches the user's profile with the stored token and merges the answer into the first stored
     * User, which then becomes Util.currentUser. first_name and last_name are required; if either
     * is missing, getString throws before any transaction begins, so nothing is written and the
     * exception is only printed.
     */
    private void updateProfile(){
        AppStatus.getInstance(this);
        boolean internetConnection = AppStatus.isOnline();
        if (internetConnection) {
            if (Util.currentUser != null) {
                BriveBexHttpClient.getApiService("https://service.example/", MainActivity.this).editUser(Util.currentUser.getToken(), new Callback<String>() {

                    @Override
                    public void success(String s, Response response) {
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            String firstName = jsonObject.getString("first_name");
                            String lastName = jsonObject.getString("last_name");

                            realm.beginTransaction();
                            // Reloads the stored User rather than keeping the earlier object, so
                            // the setters below act on a Realm-managed record.
                            Util.currentUser = realm.where(User.class).findFirst();
                            realm.commitTransaction();
                            realm.beginTransaction();
                            Util.currentUser.setFirstName(firstName);
                            Util.currentUser.setLastName(lastName);
                            // copyToRealmOrUpdate returns the managed copy, which the following
                            // setters change inside the still-open transaction until the commit
                            // below.
                            Util.currentUser = realm.copyToRealmOrUpdate(Util.currentUser);
                            // org.json returns the text "null" for a JSON null, hence the string
                            // check; a JSON null therefore leaves the flag unchanged.
                            if (jsonObject.has("is_verified") && jsonObject.getString("is_verified") != null && !jsonObject.getString("is_verified").equals("null")) {
                                Util.currentUser.setIs_verified(jsonObject.getBoolean("is_verified"));
                            }
                            if (jsonObject.has("picture_path")) {
                                Util.currentUser.setPicturePath(jsonObject.getString("picture_path"));
                            }
                            // A missing or JSON null flag leaves it unchanged.
                            if (!jsonObject.isNull("email_verified")) {
                                Util.currentUser.setEmailVerified(jsonObject.getBoolean("email_verified"));
                            }
                            // The bar is shown only for an explicit false and is not hidden here
                            // on true; logoutUser hides it.
                            if (!jsonObject.isNull("email_verified") && !jsonObject.getBoolean("email_verified")){
                                emailErrorBar.setVisibility(View.VISIBLE);
                            }
                            // A missing or JSON null "account" leaves the stored account unchanged.
                            if (!jsonObject.isNull("account")) {
                                Util.currentUser.setAccount(jsonObject.getDouble("account"));
                            }

                            realm.commitTransaction();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {

                    }
                });
            }
        }
    }
}
