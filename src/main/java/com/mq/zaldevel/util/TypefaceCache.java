/*
 * Process-wide, lazily created singleton that loads each font asset once and reuses it, keyed by
 * asset path.
 */
package com.mq.zaldevel.util;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

public class TypefaceCache {
    private Map<String, Typeface> typefaceCache;
    private static TypefaceCache instance;

    private TypefaceCache() {
        typefaceCache = new HashMap<>();
    }

    public static TypefaceCache getInstance() {
        if (instance == null) {
            instance = new TypefaceCache();
        }
        return instance;
    }

    public Typeface getTypeface(Context context, String key) {
        // The first request for a key creates the typeface from assets; later calls ignore context
        // and return the cached object.
        if (!typefaceCache.containsKey(key)) {
            Typeface tf = Typeface.createFromAsset(context.getAssets(), key);
            typefaceCache.put(key, tf);
        }
        return typefaceCache.get(key);
    }
}
