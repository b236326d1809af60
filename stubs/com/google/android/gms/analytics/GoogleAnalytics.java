// Stand-in for Google Analytics (an outside service): hands out trackers that only log their hits.
package com.google.android.gms.analytics;

import android.content.Context;

public final class GoogleAnalytics {
    private static GoogleAnalytics instance;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /**
     * The config resource is not read, so trackers carry none of its settings.
     */
    public Tracker newTracker(int configResId) {
        return new Tracker();
    }
}
