/*
 * Holds app-wide analytics state: one lazily built Tracker shared by all callers, and the
 * anon_usage setting that controls screen reporting. Startup initializes the ads SDK once per
 * process.
 */
package com.wellania.tubeapp;

import android.app.Application;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public class TubeApplication extends Application {
    private SharedPreferences preferences;
    private Tracker tracker;
    /**
     * Synchronized so that concurrent first calls build only one tracker from
     * R.xml.global_tracker.
     */
    public synchronized Tracker getTracker() {
        if (tracker == null) {
            tracker = GoogleAnalytics.getInstance(this).newTracker(R.xml.global_tracker);
        }
        return tracker;
    }

    public synchronized boolean isAnonymousUsageEnabled() {

        // Reads the preference on every call; an unset anon_usage counts as enabled.
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        return preferences.getBoolean("anon_usage", true);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        MobileAds.initialize(getApplicationContext(), "ca-app-pub-0000000000000000~0000000000");
    }
}
