package com.mq.zaldevel.util;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.vtg.app.mymytel.R;

/**
 * All events go through one tracker. init must run first; otherwise tracker is null and every send
 * throws NullPointerException.
 */
public final class AnalyticsTracker {

    private static Tracker tracker;

    public static void init(Context context) {
        GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);
        tracker = analytics.newTracker(R.xml.global_tracker);
    }

    /**
     * A screen view is recorded as an event with category "View" and the screen name as the
     * action.
     */
    public static void trackScreen(String activityName) {
        trackEvent("View", activityName);
    }

    public static void trackEvent(String category, String action) {
        tracker.send(new com.google.android.gms.analytics.e.a_2()
                .a(action)
                .b(category)
                .a());
    }

    public static void trackEventWithLabel(String category, String action, String label) {
        tracker.send(new com.google.android.gms.analytics.e.a_2()
                .a(action)
                .b(category)
                .c(label)
                .a());
    }

    public static void trackEventWithValue(String category, String action, String label, long value) {
        tracker.send(new com.google.android.gms.analytics.e.a_2()
                .a(action)
                .b(category)
                .c(label)
                .a(value)
                .a());
    }
}
