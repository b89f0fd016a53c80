package com.mq.zaldevel.model.cache;

import android.content.Context;

import com.google.gson.Gson;
import com.mq.zaldevel.util.PrefsHelper;

/**
 * Base of the models kept in the preferences as JSON, one entry per class. Gson writes every
 * field, private ones included. A cache is valid only for the language it was stored with.
 */
public class ModelCacheExt {

    private static final String KEY_PREFIX = "KEY_CACHE_";

    public String language;

    public boolean isCacheValid(String language) {
        return this.language != null && this.language.equalsIgnoreCase(language);
    }

    public void saveModelToCache(Context context, Class<?> cls) {
        PrefsHelper.putString(context, getCacheKey(cls), new Gson().toJson(this));
    }

    /**
     * Returns null when nothing is stored for the class or the stored text cannot be read.
     */
    public static ModelCacheExt loadModelFromCache(Context context, Class<?> cls) {
        String json = PrefsHelper.getString(context, getCacheKey(cls), "");
        if (json == null || json.isEmpty()) {
            return null;
        }
        try {
            return (ModelCacheExt) new Gson().fromJson(json, cls);
        } catch (Exception e) {
            return null;
        }
    }

    public static void clearCache(Context context, Class<?> cls) {
        PrefsHelper.removeKeys(context, new String[]{getCacheKey(cls)});
    }

    /**
     * Drops every model kept here: at sign-out, so that the next subscriber sees none of them.
     */
    public static void clearAll(Context context) {
        PrefsHelper.removeKeysStartingWith(context, KEY_PREFIX);
    }

    private static String getCacheKey(Class<?> cls) {
        return KEY_PREFIX + cls.getName();
    }
}
