package com.mq.zaldevel.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.mq.zaldevel.api.AccountSession;
import com.mq.zaldevel.api.UserLoginParser;
import com.mq.zaldevel.base.BaseActivity;
import com.mq.zaldevel.fragment.splash.FragmentFlags;
import com.mq.zaldevel.model.ModelUserLogin;
import com.mq.zaldevel.util.PrefsHelper;
import com.mq.zaldevel.util.UiUtils;
import com.vtg.app.mymytel.R;

/**
 * The launcher: hosts FragmentFlags (splash, sign-in, sign-up) and signs in through AccountSession,
 * which keeps the login. Once signed in, openMain starts ActivityMain. A tap on a push notification
 * lands here; its extras are kept for HomeFragment, which opens what they name.
 */
public class ActivityFirst extends BaseActivity {

    public interface LoginCallback {
        void onLoginResult(boolean success, ModelUserLogin user, String errorMessage);
    }

    /**
     * Set by restart: the new instance shows the login form at once, without the IP check.
     */
    private static final String EXTRA_SHOW_LOGIN = "EXTRA_SHOW_LOGIN";

    private static final String[] NOTIFICATION_KEYS = {"KEY_SERVICE_CODE", "KEY_NOTI_TYPE", "KEY_NOTI_ID"};

    private final AccountSession session = AccountSession.getInstance();
    private FragmentFlags fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        keepNotification(getIntent());
    }

    @Override
    protected Fragment createRootFragment() {
        boolean showLogin = getIntent().getBooleanExtra(EXTRA_SHOW_LOGIN, false);
        fragment = new FragmentFlags().setSplashEnabled(showLogin).setShowLoginDirectly(showLogin);
        return fragment;
    }

    /**
     * HomeFragment reads the notification's extras from the preferences once the main screen shows.
     */
    private void keepNotification(Intent intent) {
        if (intent == null || !intent.hasExtra("KEY_NOTI_TYPE")) {
            return;
        }
        for (String key : NOTIFICATION_KEYS) {
            PrefsHelper.putString(this, key, intent.getStringExtra(key));
        }
    }

    public void login(String phone, String password, LoginCallback callback) {
        session.login(this, phone, password, createParser(callback, true));
    }

    /**
     * Sign-in without typing: isdn is the number the gateway gave for this device's address.
     */
    public void autoLogin(String isdn, LoginCallback callback) {
        session.loginByIp(this, isdn, fragment.getLocalIpAddress(), createParser(callback, false));
    }

    public void loginOtp(String phone, String otp, LoginCallback callback) {
        session.loginOtp(this, phone, otp, createParser(callback, true));
    }

    /**
     * typed: a sign-in the user typed, shown loading; when refused, the gateway's message (or the
     * no-network text) is shown. The automatic one runs under the splash and stays silent.
     */
    private UserLoginParser createParser(final LoginCallback callback, final boolean typed) {
        if (typed) {
            UiUtils.showLoading(this);
        }
        return new UserLoginParser() {
            @Override
            protected void onSuccess(Object data) {
                if (typed) {
                    UiUtils.hideLoading();
                }
                callback.onLoginResult(true, (ModelUserLogin) data, null);
            }

            @Override
            protected void onError(String errorCode, String message, int code) {
                if (typed) {
                    UiUtils.hideLoading();
                }
                if (message == null) {
                    message = getString(R.string.msg_no_network_connection);
                }
                if (typed && !isFinishing()) {
                    UiUtils.showError(ActivityFirst.this, message);
                }
                callback.onLoginResult(false, null, message);
            }
        };
    }

    public void openMain() {
        startActivity(new Intent(this, ActivityMain.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        finish();
    }

    /**
     * Starts this screen again (after a language or font choice), at the login form.
     */
    public void restart() {
        Intent intent = new Intent(this, ActivityFirst.class).putExtra(EXTRA_SHOW_LOGIN, true);
        startActivity(intent);
        finish();
        overridePendingTransition(0, 0);
    }
}
