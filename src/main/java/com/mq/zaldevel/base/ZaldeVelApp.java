package com.mq.zaldevel.base;

import android.app.Activity;
import android.app.Application;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;

import com.mq.zaldevel.api.AccountSession;
import com.mq.zaldevel.config.AppConfigManager;
import com.mq.zaldevel.util.AnalyticsTracker;
import com.mq.zaldevel.util.AppHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The application: the app language ("en" or "my", kept by AppHelper) applied to the resources of
 * the application and of every activity, the analytics tracker and the app config's context.
 */
public class ZaldeVelApp extends Application {

    private final List<Activity> activities = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        AnalyticsTracker.init(this);
        AppConfigManager.getInstance().setContext(this);
        updateLocale(getResources(), AppHelper.getCurrentLanguage(this));
        // A screen the system brings back in a new process finds the kept sign-in in the session.
        AccountSession.getInstance().attach(this, false);
        AccountSession.getInstance().refreshSession(false);

        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                activities.add(activity);
                applyLocale(activity);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                activities.remove(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
        });
    }

    /**
     * Puts the app language into activity's resources, so its texts are read in it.
     */
    public void applyLocale(Activity activity) {
        updateLocale(activity.getResources(), AppHelper.getCurrentLanguage(this));
    }

    /**
     * Keeps language ("en" or "my") as the app language and applies it at once to the application
     * and to the open activities.
     */
    public void setLanguage(String language) {
        AppHelper.setCurrentLanguage(this, language);
        updateLocale(getResources(), language);
        for (Activity activity : activities) {
            applyLocale(activity);
        }
    }

    @SuppressWarnings("deprecation")
    private static void updateLocale(Resources resources, String language) {
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
