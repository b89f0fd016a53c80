/*
 * Sends Google Analytics event hits through one shared static Tracker. init builds that Tracker
 * from the app's XML tracker settings, and each track method then builds an event from category,
 * action and optional label and value and sends it.
 */
package com.mq.zaldevel.util;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.vtg.app.mymytel.R;

public final class AnalyticsTracker {

    private static Tracker tracker;

    public static void init(Context context) {
        GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);
        // tracker stays null until this runs, so init must be called before any track method.
        tracker = analytics.newTracker(R.xml.global_tracker);
    }

    public static void trackScreen(String activityName) {
        // Screen views are not sent as screen hits but as ordinary events, with category "View"
        // and the screen name as the action.
        trackEvent("View", activityName);
    }

    public static void trackEvent(String category, String action) {
        tracker.send(new HitBuilders.EventBuilder()
                .setAction(action)
                .setCategory(category)
                .build());
    }

    public static void trackEventWithLabel(String category, String action, String label) {
        tracker.send(new HitBuilders.EventBuilder()
                .setAction(action)
                .setCategory(category)
                .setLabel(label)
                .build());
    }

    /**
     * value is the event's numeric value, sent together with the label.
     */
    public static void trackEventWithValue(String category, String action, String label, long value) {
        tracker.send(new HitBuilders.EventBuilder()
                .setAction(action)
                .setCategory(category)
                .setLabel(label)
                .setValue(value)
                .build());
    }
}
