package com.mq.zaldevel.activity;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.mq.zaldevel.base.BaseActivity;
import com.mq.zaldevel.config.AppConfigManager;
import com.brirodor.observer.ObserverManager;
import com.mq.zaldevel.fragment.HomeFragment;
import com.mq.zaldevel.util.UiUtils;

/**
 * Activity for the first tab. It listens under the key "ACTIVITY_HOME".
 */
public class ActivityHome extends BaseActivity implements ObserverManager.ObserverObj {
    /**
     * Kept as a field so that notification reaches the fragment returned as root.
     */
    private HomeFragment fragment = new HomeFragment();

    @Override
    protected Fragment createRootFragment() {
        return fragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ObserverManager.register(this, ObserverManager.ObserverId.ACTIVITY_HOME);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ObserverManager.unregister("ACTIVITY_HOME");
        UiUtils.dismissDialogs();
        AppConfigManager.clearContext();
    }

    // ObserverManager.ObserverObj

    @Override
    public void notification(Object... values) {
        if (values == null || values.length <= 0 || !(values[0] instanceof Integer)) {
            return;
        }

        int command = (Integer) values[0];
        switch (command) {
            // Command 6 (a purchase changed the balances) reloads the home data and command 7 (a new
            // avatar) the avatar when the screen shows again; command 4 relabels it at once.
            case 6:
                fragment.setPendingRefresh(true);
                break;
            case 7:
                fragment.avatarPending = true;
                break;
            case 4:
                fragment.onLanguageChanged();
                break;
        }
    }
}
