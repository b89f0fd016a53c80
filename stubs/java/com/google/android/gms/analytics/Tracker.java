// Stand-in for Google Analytics' Tracker (not served): keeps every hit in memory and sends nothing.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {

    final List<Map<String, String>> hits = new ArrayList<>();

    public void send(Map<String, String> params) {
        hits.add(new HashMap<>(params));
    }
}
