package com.mq.zaldevel.model.cache;

import android.content.Context;

import com.google.gson.Gson;
import com.mq.zaldevel.util.PrefsHelper;

/**
 * Base of the models kept in the preferences as JSON under a key the subclass names.
 */
public abstract class ModelCache {

    protected abstract String getKey();

    public void saveToCache(Context context) {
        PrefsHelper.putString(context, getKey(), new Gson().toJson(this));
    }

    /**
     * Returns null when nothing is stored under the key or the stored text cannot be read.
     */
    public static Object loadFromCache(Context context, String key, Class<?> cls) {
        String json = PrefsHelper.getString(context, key, "");
        if (json == null || json.isEmpty()) {
            return null;
        }
        try {
            return new Gson().fromJson(json, cls);
        } catch (Exception e) {
            return null;
        }
    }
}
