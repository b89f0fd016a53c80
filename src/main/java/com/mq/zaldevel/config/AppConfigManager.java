/*
 * Holds the app's configuration as a process-wide singleton. saveConfig and getConfig persist
 * ModelAppConfig through a cache using a static context, which setContext must supply first.
 * getFunctionConfig reads per-function JSON from Firebase Remote Config with Gson.
 */
package com.mq.zaldevel.config;

import android.content.Context;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.gson.Gson;
import com.mq.zaldevel.model.FunctionConfig;
import com.mq.zaldevel.model.ModelAppConfig;
import com.vtg.app.mymytel.R;

public class AppConfigManager {
    private final static String TAG = AppConfigManager.class.getCanonicalName();
    /**
     * Created when the class loads, so Firebase must already be initialised by then.
     */
    private final static AppConfigManager INSTANCE = new AppConfigManager();
    private ModelAppConfig cachedConfig;
    private static Context appContext;
    private FirebaseRemoteConfig remoteConfig;
    /*by default cache app config in 1 day*/
    private long cacheDurationMillis = 86400000L;
    private Gson gson = new Gson();

    private AppConfigManager() {
        remoteConfig = FirebaseRemoteConfig.getInstance();
        // Default settings, so fetch behaviour follows the library defaults; in-app defaults come
        // from the XML resource.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder().build();
        remoteConfig.setConfigSettings(configSettings);
        remoteConfig.setDefaults(R.xml.default_setting);
    }

    public static AppConfigManager getInstance() {
        return INSTANCE;
    }

    public static void clearContext() {
        appContext = null;
    }

    public void saveConfig(ModelAppConfig config) {
        if (config != null) {
            // A null config is ignored, and both the cache and the cached field stay as they were.
            config.saveModelToCache(appContext, ModelAppConfig.class);
            cachedConfig = config;
        }
    }

    public ModelAppConfig getConfig() {
        // Loads from the cache only while nothing is held in memory, so a failed load is retried
        // on the next call.
        if (cachedConfig == null) {
            cachedConfig = (ModelAppConfig) ModelAppConfig.loadModelFromCache(appContext, ModelAppConfig.class);
        }
        return cachedConfig;
    }

    public void setContext(Context context) {
        appContext = context;
    }


    /**
     * get config from remote config
     * @param functionId remote config key of the function
     * @return function config
     */
    public FunctionConfig getFunctionConfig(String functionId){
        String config = remoteConfig.getString(functionId);
        // A key with no value gives a null config rather than a parse of empty text.
        if (config == null || config.isEmpty()){
            return null;
        }
        // Malformed JSON makes Gson throw, and the exception reaches the caller.
        return gson.fromJson(config, FunctionConfig.class);
    }

}
