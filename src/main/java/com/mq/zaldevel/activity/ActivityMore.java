/*
 * Shows MoreFragment as its root screen and relays commands to it while registered under
 * ACTIVITY_MORE, from onCreate until onDestroy. Command 7 sets the fragment's avatarPending flag
 * and 4 calls onLanguageChanged; other commands are ignored.
 */
package com.mq.zaldevel.activity;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.mq.zaldevel.base.BaseActivity;
import com.mq.zaldevel.config.AppConfigManager;
import com.brirodor.observer.ObserverManager;
import com.zaldevel.fragment.MoreFragment;
import com.mq.zaldevel.util.UiUtils;

public class ActivityMore extends BaseActivity implements ObserverManager.ObserverObj {
    /**
     * Created once and returned by createRootFragment, so notifications reach the same fragment
     * the base class was given.
     */
    private MoreFragment fragment = new MoreFragment();
    @Override
    protected Fragment createRootFragment() {
        return fragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ObserverManager.register(this, ObserverManager.ObserverId.ACTIVITY_MORE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ObserverManager.unregister("ACTIVITY_MORE");
        AppConfigManager.clearContext();
        UiUtils.dismissDialogs();
    }

    // ObserverManager.ObserverObj

    @Override
    public void notification(Object... values) {
        // Ignores empty calls and non-Integer commands.
        if (values == null || values.length <= 0 || !(values[0] instanceof Integer)) {
            return;
        }

        int command = (Integer) values[0];
        switch (command) {
            case 7:
                fragment.avatarPending = true;
                break;
            case 4:
                fragment.onLanguageChanged();
                break;
        }
    }
}
