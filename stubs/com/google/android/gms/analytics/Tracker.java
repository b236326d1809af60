// Stand-in for Google Analytics: send logs the hit, with the current screen name, under the tag "Analytics".
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {
    private String screenName;

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> hit) {
        // Nothing goes to Analytics; the hit is only logged.
        Log.i("Analytics", "screen=" + screenName + " " + hit);
    }
}
