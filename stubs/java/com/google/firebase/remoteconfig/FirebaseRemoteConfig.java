// Stand-in for Firebase Remote Config (com.google.firebase:firebase-config), which is not served.
// It serves only the in-app defaults given to setDefaults(int): the app never fetches or activates.
package com.google.firebase.remoteconfig;

import android.content.Context;
import android.content.res.XmlResourceParser;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {

    private static FirebaseRemoteConfig instance;

    private int defaultsResId;
    private Map<String, String> defaults;

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    public void setConfigSettings(FirebaseRemoteConfigSettings settings) {
    }

    /**
     * The resource is an XML defaults map: defaultsMap/entry/{key,value}. It is read on the first
     * getString, when the application context is there.
     */
    public void setDefaults(int resourceId) {
        defaultsResId = resourceId;
        defaults = null;
    }

    /**
     * The default for key, or "" when it has none (as the library answers).
     */
    public String getString(String key) {
        if (defaults == null || defaults.isEmpty()) {
            defaults = readDefaults(defaultsResId);
        }
        String value = defaults.get(key);
        return value != null ? value : "";
    }

    private static Map<String, String> readDefaults(int resId) {
        Map<String, String> map = new HashMap<>();
        Context context = currentApplication();
        if (context == null || resId == 0) {
            return map;
        }
        try (XmlResourceParser parser = context.getResources().getXml(resId)) {
            String key = null;
            String value = null;
            String element = null;
            for (int event = parser.next(); event != XmlResourceParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlResourceParser.START_TAG) {
                    element = parser.getName();
                } else if (event == XmlResourceParser.TEXT) {
                    if ("key".equals(element)) {
                        key = parser.getText();
                    } else if ("value".equals(element)) {
                        value = parser.getText();
                    }
                } else if (event == XmlResourceParser.END_TAG) {
                    if ("entry".equals(parser.getName()) && key != null) {
                        map.put(key.trim(), value != null ? value.trim() : "");
                        key = null;
                        value = null;
                    }
                    element = null;
                }
            }
        } catch (Exception e) {
            map.clear();
        }
        return map;
    }

    // The library takes its context from FirebaseApp; here the running application is asked for.
    private static Context currentApplication() {
        try {
            return (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }
}
