package com.brivebex;

import android.app.Application;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.brivebex.event.MainListener;
import com.brivebex.model.User;
import com.brivebex.util.InternetReceiver;
import com.brivebex.util.Util;
import com.synevik.library.core.ChatFacade;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * The application. It keeps the signed-in user across restarts (read back from Realm), the main
 * screen's listener, the analytics tracker, and the draft of the trip being added: the form
 * fields of the add-trip pages and, for a trip that repeats, the chosen dates.
 */
public class AppController extends Application {

    private static final String GA_TRACKING_ID = "YOUR_GA_TRACKING_ID";

    private static AppController mInstance;
    private MainListener mainListener;
    private Tracker mTracker;
    private InternetReceiver internetReceiver;

    /**
     * trip[...], car[...] and input[...] fields sent by createTrips.
     */
    private Map<String, String> options = new HashMap<>();
    /**
     * trip[events_attributes][...] fields of a trip that repeats.
     */
    private Map<String, String> selectedDateMap = new HashMap<>();
    private ArrayList<Date> selectedDate;

    public static synchronized AppController getInstance() {
        return mInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        Realm.setDefaultConfiguration(new RealmConfiguration.Builder(this).build());
        // The stored user is the one signed in before the app was closed; null if none. The
        // Realm stays open because the user object is read from it later.
        Util.currentUser = Realm.getDefaultInstance().where(User.class).findFirst();
        // The support chat, with its settings (res/values/synevik_settings.xml). Its init runs on
        // the chat's own thread, so the app does not wait for it.
        ChatFacade.initialize(this, getString(R.string.synevik_organisation), getResources().getInteger(R.integer.synevik_app_id),
                getString(R.string.synevik_app_secret), getString(R.string.synevik_sender_id));
        // Connectivity changes reach InternetReceiver, and its listeners (the screen in front), while the app runs.
        internetReceiver = new InternetReceiver();
        registerReceiver(internetReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public InternetReceiver getInternetReceiver() {
        return internetReceiver;
    }

    public synchronized Tracker getDefaultTracker() {
        if (mTracker == null) {
            mTracker = GoogleAnalytics.getInstance(this).newTracker(GA_TRACKING_ID);
        }
        return mTracker;
    }

    public MainListener getMainListener() {
        return mainListener;
    }

    public void setMainListener(MainListener mainListener) {
        this.mainListener = mainListener;
    }

    public void addOption(String key, String value) {
        options.put(key, value);
    }

    public void removeOption(String key) {
        options.remove(key);
    }

    /**
     * Empties the draft: the form fields and the dates of a trip that repeats, so a wizard left
     * half way sends nothing with the next trip.
     */
    public void clear() {
        options.clear();
        selectedDateMap.clear();
        selectedDate = null;
    }

    public Map<String, String> getOptions() {
        return options;
    }

    public Map<String, String> getSelectedDateMap() {
        return selectedDateMap;
    }

    public ArrayList<Date> getSelectedDate() {
        return selectedDate;
    }

    public void setSelectedDate(ArrayList<Date> selectedDate) {
        this.selectedDate = selectedDate;
    }
}
