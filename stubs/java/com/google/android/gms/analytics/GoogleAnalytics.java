// Stand-in for Google Analytics (com.google.android.gms.analytics, not served): hands out trackers
// that record hits in memory and send nothing.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) instance = new GoogleAnalytics();
        return instance;
    }

    /**
     * configResId is the tracker's XML configuration; the stand-in does not read it.
     */
    public Tracker newTracker(int configResId) {
        return new Tracker();
    }
}
