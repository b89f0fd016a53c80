/*
 * Hosts one fragment instance created along with the activity and returned as its root. It joins
 * the observer registry in onCreate and leaves it in onDestroy, where it also dismisses open
 * dialogs and clears the config context. Observer commands reach the same fragment that is shown.
 */
package com.mq.zaldevel.activity;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.brirodor.observer.ObserverManager;
import com.mq.zaldevel.base.BaseActivity;
import com.mq.zaldevel.config.AppConfigManager;
import com.mq.zaldevel.util.UiUtils;
import com.zaldevel.fragment.BuyPacksFragment;

/**
 * Activity for the fourth tab (buy packages). It listens under the key "ACTIVITY_APPS".
 */
public class ActivityBuyPacks extends BaseActivity implements ObserverManager.ObserverObj {
    private BuyPacksFragment fragment = new BuyPacksFragment();

    @Override
    protected Fragment createRootFragment() {
        return fragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ObserverManager.register(this, ObserverManager.ObserverId.ACTIVITY_APPS);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ObserverManager.unregister("ACTIVITY_APPS");
        UiUtils.dismissDialogs();
        AppConfigManager.clearContext();
    }

    /**
     * Null or empty values, or a first value that is not the Integer 4, are ignored; equals is
     * used instead of a cast, so a value of another type does not throw.
     */
    @Override
    public void notification(Object... values) {
        // Command 4 relabels the fragment after a locale change.
        if (values != null && values.length > 0 && Integer.valueOf(4).equals(values[0])) {
            fragment.onLanguageChanged();
        }
    }
}
