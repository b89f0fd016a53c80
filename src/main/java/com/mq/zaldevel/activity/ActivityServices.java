/*
 * Shows ServicesFragment as its root screen. While registered under ACTIVITY_SERVICES, between
 * onCreate and onDestroy, it passes command 4 to the fragment's onLanguageChanged and ignores
 * every other command.
 */
package com.mq.zaldevel.activity;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.mq.zaldevel.base.BaseActivity;
import com.mq.zaldevel.config.AppConfigManager;
import com.brirodor.observer.ObserverManager;
import com.zaldevel.fragment.ServicesFragment;
import com.mq.zaldevel.util.UiUtils;

public class ActivityServices extends BaseActivity implements ObserverManager.ObserverObj {
    /**
     * Kept in a field and returned by createRootFragment, so a language change reaches the same
     * fragment the base class was given.
     */
    private ServicesFragment fragment = new ServicesFragment();

    @Override
    protected Fragment createRootFragment() {
        return fragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ObserverManager.register(this, ObserverManager.ObserverId.ACTIVITY_SERVICES);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ObserverManager.unregister("ACTIVITY_SERVICES");
        UiUtils.dismissDialogs();
        AppConfigManager.clearContext();
    }

    // ObserverManager.ObserverObj

    @Override
    public void notification(Object... values) {
        // Calls without values, or with a non-Integer first value, are dropped.
        if (values == null || values.length <= 0 || !(values[0] instanceof Integer)) {
            return;
        }

        int command = (Integer) values[0];
        switch (command) {
            case 4:
                fragment.onLanguageChanged();
                break;
        }
    }
}
