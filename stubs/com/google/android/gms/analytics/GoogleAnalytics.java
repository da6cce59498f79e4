/*
 * Stand-in for Google Analytics (play-services-analytics), an analytics service that can't be had here.
 * Only the members the app calls; trackers log their hits instead of sending them. The opt-out flag is kept.
 */
package com.google.android.gms.analytics;

import android.app.Application;
import android.content.Context;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;

    private final Context context;
    private boolean appOptOut;

    private GoogleAnalytics(Context context) {
        this.context = context;
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics(context.getApplicationContext());
        }
        return instance;
    }

    /** A tracker configured by the given XML resource (its name is used as the log tag). */
    public Tracker newTracker(int configResId) {
        return new Tracker(this, context.getResources().getResourceEntryName(configResId));
    }

    /**
     * Empty here; the library reports each started activity as a screen view to its trackers.
     */
    public void enableAutoActivityReports(Application application) {
    }

    /** Hits are only logged here, so a dry run changes nothing. */
    public void setDryRun(boolean dryRun) {
    }

    public void setAppOptOut(boolean optOut) {
        this.appOptOut = optOut;
    }

    public boolean getAppOptOut() {
        return appOptOut;
    }
}
