/*
 * Stand-in for Google Analytics' Tracker (play-services-analytics can't be had here): send() writes the hit to the log
 * unless the user opted out.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {
    private final GoogleAnalytics analytics;
    private final String name;

    Tracker(GoogleAnalytics analytics, String name) {
        this.analytics = analytics;
        this.name = name;
    }

    public void send(Map<String, String> hit) {
        if (!analytics.getAppOptOut()) {
            Log.i("Analytics", name + " " + hit);
        }
    }
}
