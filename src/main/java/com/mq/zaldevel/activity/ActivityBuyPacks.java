package com.mq.zaldevel.activity;

import androidx.fragment.app.Fragment;

import com.mq.zaldevel.base.BaseActivity;
import com.mq.zaldevel.config.AppConfigManager;
import com.mq.zaldevel.util.UiUtils;
import com.zaldevel.fragment.BuyPacksFragment;

/**
 * Activity for the fourth tab (buy packages).
 */
public class ActivityBuyPacks extends BaseActivity {

    @Override
    protected Fragment createRootFragment() {
        return new BuyPacksFragment();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        UiUtils.dismissDialogs();
        AppConfigManager.clearContext();
    }
}
