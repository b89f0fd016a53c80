/*
 * Walks the launcher's sign-in paths end to end under Robolectric: sign-in by device address on
 * the operator's network, password and OTP login, password reset, sign-up, language and font
 * switching, update prompts and scratch-card scanning. Each test gets a fresh English AppDriver,
 * whose gateway is configured before launch and queried afterwards for OTPs and subscriber state;
 * tearDown stops it. screen() reads the current launcher's decor view on each call, so it follows
 * fragment changes within that activity. Several tests simulate a new process, by resetting the
 * session singleton or by starting a new driver, before opening ActivityMain directly.
 */
package com.mq.zaldevel.fragment.splash;

import static com.mq.zaldevel.AppDriver.qr;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.telephony.TelephonyManager;
import android.view.View;

import com.mq.zaldevel.AppDriver;
import com.mq.zaldevel.activity.ActivityFirst;
import com.mq.zaldevel.activity.ActivityMain;
import com.mq.zaldevel.api.AccountSession;
import com.mq.zaldevel.fragment.buy.QrScanFragment;
import com.mq.zaldevel.util.AppHelper;
import com.mq.zaldevel.util.PrefsHelper;
import com.mq.zaldevel.util.UiUtils;
import com.vtg.app.mymytel.R;

import barcode.scanner.ScannerFragment;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The sign-in jobs, from the launcher, against the gateway stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    /**
     * Reassigned in theMainScreensUpdateCheckRunsWhenTheLoginsDidNot, so tearDown stops whichever
     * driver is current.
     */
    private AppDriver app;
    /**
     * Taken from the driver in setUp and not refreshed when the driver is replaced.
     */
    private Context context;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver().english();
        context = app.context;
    }

    @After
    public void tearDown() {
        app.stop();
    }

    private View screen() {
        // Read again on each call because the launcher's content changes as the tests navigate.
        return app.getLauncher().getWindow().getDecorView();
    }

    private String text(int id) {
        return context.getString(id);
    }

    @Test
    public void onTheOperatorsNetworkTheSplashSignsInByAddress() {
        // The device's own IPv4 address, as FragmentFlags finds it (every machine this runs on has one).
        String ip = new FragmentFlags().getLocalIpAddress();
        // The gateway maps this address to a number, and the telephony shadow reports the operator
        // name that makes the splash try sign-in by address.
        assertNotNull(ip);
        app.gateway.bindIp(ip, "9790000002");
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperatorName("Mytel");

        // No form is filled: launching alone must start ActivityMain signed in as the bound
        // number.
        Activity main = app.startedActivity(app.launch());

        assertTrue(main instanceof ActivityMain);
        assertEquals("9790000002", AppHelper.getCurrentUserName(context));
    }

    @Test
    public void passwordLoginIsKeptForANewProcess() throws Exception {
        app.launch();
        assertTrue(AppDriver.texts(screen()).contains(text(R.string.label_btn_login)));
        // Validation runs in order: an empty phone number warns first, then an empty password, and
        // only then is the gateway asked.
        app.click(screen(), R.id.btn_login);
        assertTrue(AppDriver.dialogTexts().contains(text(R.string.msg_warning_enter_phone_number)));
        app.type(screen(), R.id.input_phone_no, "09790000001");
        app.click(screen(), R.id.btn_login);
        assertTrue(AppDriver.dialogTexts().contains(text(R.string.msg_warning_enter_password)));

        app.type(screen(), R.id.input_pwd, "111111");
        app.click(screen(), R.id.btn_login);
        // A wrong password shows the gateway's own message and starts no activity.
        assertTrue(AppDriver.dialogTexts().contains("Wrong phone number or password."));
        assertEquals(null, shadowOf(app.getLauncher()).getNextStartedActivity());

        // The leading zero typed here is dropped from the stored user name.
        ActivityMain main = app.signIn("09790000001", "123456");
        assertNotNull(main);
        assertEquals("9790000001", AppHelper.getCurrentUserName(context));
        app.tab(main, 4);
        // Visiting More and idling lets its header be fetched and cached before the process reset.
        app.idleFor(1500);

        // The system brings the main screen back in a new process (a new session object, the app
        // object started again): the kept sign-in is its session, the cached More header shows at once.
        Field session = AccountSession.class.getDeclaredField("instance");
        // Clearing the private static instance field forces AccountSession to be built again from
        // what was persisted, and rerunning Application.onCreate repeats app start-up; together
        // they mimic a new process.
        session.setAccessible(true);
        session.set(null, null);
        ((Application) context).onCreate();
        // The main screen is started directly, skipping the launcher, so only kept state can sign
        // it in.
        ActivityMain restored = (ActivityMain) app.start(new Intent(context, ActivityMain.class));
        Activity home = app.tab(restored, 0);
        app.idleFor(1500);
        assertTrue(AppDriver.screen(home).containsAll(java.util.Arrays.asList("Aung Kyaw", "9790000001",
                UiUtils.formatMoney(home, 15000))));
        Activity more = app.tab(restored, 4);
        app.idleFor(1500);
        assertTrue(AppDriver.screen(more).containsAll(java.util.Arrays.asList("Aung Kyaw", "Offers")));
    }

    @Test
    public void otpLogin() {
        app.launch();
        // Requesting an OTP with an empty phone number warns instead of opening the OTP screen.
        app.click(screen(), R.id.btn_get_opt);
        assertTrue(AppDriver.dialogTexts().contains(text(R.string.msg_warning_enter_phone_number)));
        app.type(screen(), R.id.input_phone_no, "9790000002");
        app.click(screen(), R.id.btn_get_opt);
        assertTrue(app.top(app.getLauncher()) instanceof OtpLoginFragment);
        String first = app.gateway.lastOtp("9790000002");
        assertNotNull(first);

        app.click(screen(), R.id.btn_login);
        assertTrue(AppDriver.dialogTexts().contains(text(R.string.msg_warning_enter_otp)));
        // Picks a code that must differ from the one sent: 000001 if the sent OTP is 000000,
        // otherwise 000000.
        app.type(screen(), R.id.input_otp_code, first.equals("000000") ? "000001" : "000000");
        app.click(screen(), R.id.btn_login);
        assertTrue(AppDriver.dialogTexts().contains("The OTP is wrong or has expired."));

        app.click(screen(), R.id.btn_resend);
        // Resend issues a new code, which the login then uses; the resend button stays visible
        // afterwards.
        String second = app.gateway.lastOtp("9790000002");
        assertEquals(View.VISIBLE, screen().findViewById(R.id.btn_resend).getVisibility());
        app.type(screen(), R.id.input_otp_code, second);
        app.click(screen(), R.id.btn_login);
        assertTrue(app.startedActivity(app.getLauncher()) instanceof ActivityMain);
        assertEquals("9790000002", AppHelper.getCurrentUserName(context));
    }

    @Test
    public void forgotPasswordSendsANewOne() {
        app.launch();
        app.type(screen(), R.id.input_phone_no, "9790000002");
        app.click(screen(), R.id.btn_forgot_pwd);
        assertTrue(AppDriver.dialogTexts().contains(text(R.string.msg_forgot_pass_get_otp_success)));

        // The OTP dialog is looked up by its positive button only after 300 ms of idle time have
        // passed.
        app.idleFor(300);
        Dialog otpDialog = AppDriver.dialog(R.id.btn_positive);
        app.type(otpDialog.getWindow().getDecorView(), R.id.input_otp_code, app.gateway.lastOtp("9790000002"));
        app.click(otpDialog.getWindow().getDecorView(), R.id.btn_positive);

        assertTrue(AppDriver.dialogTexts().contains(text(R.string.msg_forgot_pass_get_pass_success)));
        // Success is checked on the gateway's record and not only on the message: the password
        // must no longer be 654321.
        assertNotEquals("654321", app.gateway.subscriberState("9790000002").path("password").asText());
    }

    @Test
    public void signUpThenSignIn() {
        app.launch();
        app.click(screen(), R.id.btn_signup);
        assertTrue(app.top(app.getLauncher()) instanceof SignupFragment);
        assertTrue(AppDriver.texts(screen()).contains(text(R.string.label_confirm_password)));

        app.type(screen(), R.id.input_phone_no, "9790000003");
        app.type(screen(), R.id.input_pwd, "abcd1234");
        app.type(screen(), R.id.input_confirm_pwd, "abcd1235");
        // The mismatch warning shows while typing, before the button is pressed.
        assertTrue(AppDriver.texts(screen()).contains(text(R.string.label_wrong_confirm_password)));
        app.click(screen(), R.id.btn_signup);
        assertTrue(app.top(app.getLauncher()) instanceof SignupFragment);
        // A mismatched confirmation sends nothing, so no OTP is recorded for the number.
        assertEquals(null, app.gateway.lastOtp("9790000003"));

        app.type(screen(), R.id.input_confirm_pwd, "abcd1234");
        app.click(screen(), R.id.btn_signup);
        assertTrue(app.top(app.getLauncher()) instanceof OtpFragment);
        app.type(screen(), R.id.input_otp_code, app.gateway.lastOtp("9790000003"));
        app.click(screen(), R.id.btn_activate);
        assertTrue(app.top(app.getLauncher()) instanceof SignupSuccessFragment);

        // After 1500 ms of idle time the success screen must have given way to the login root on
        // its own.
        app.idleFor(1500);
        assertTrue(app.top(app.getLauncher()) instanceof FragmentFlags);
        assertTrue(app.signIn("9790000003", "abcd1234") instanceof ActivityMain);
    }

    @Test
    public void aRecreatedLoginScreenHoldsOneRoot() {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // setup followed by recreate rebuilds the launcher as after a configuration change; the
        // back stack must still hold exactly one entry with FragmentFlags current, not a second
        // copy of the root.
        ActivityFirst launcher = Robolectric.buildActivity(ActivityFirst.class, intent).setup().recreate().get();
        app.idle();
        assertEquals(1, launcher.getSupportFragmentManager().getBackStackEntryCount());
        assertTrue(launcher.getCurrentFragment() instanceof FragmentFlags);
    }

    @Test
    public void languageAndFontOnTheLoginScreen() {
        app.launch();
        app.click(screen(), R.id.relativeSwitchLanguage);
        // The switch moves from English to the code my, and the English login label disappears.
        assertEquals("my", AppHelper.getCurrentLanguage(context));
        assertFalse(AppDriver.texts(screen()).contains("Log in"));

        // Choosing the Myanmar font stores the font flag and restarts the launcher, finishing the
        // old one.
        app.click(screen(), R.id.rad_mya);
        assertTrue(PrefsHelper.isFontEnabled(context, "user_font"));
        Activity restarted = app.startedActivity(app.getLauncher());
        assertTrue(restarted instanceof ActivityFirst);
        assertTrue(app.getLauncher().isFinishing());
        // The new screen shows the login form at once, in Myanmar Unicode.
        View login = restarted.getWindow().getDecorView();
        assertEquals(View.VISIBLE, login.findViewById(R.id.layout_login).getVisibility());
        assertTrue(AppDriver.texts(login).contains(restarted.getString(R.string.label_btn_login)));

        // Going back to English clears the font flag and restarts once more, now showing Log in.
        app.click(login, R.id.rad_en);
        assertEquals("en", AppHelper.getCurrentLanguage(context));
        assertFalse(PrefsHelper.isFontEnabled(context, "user_font"));
        assertTrue(AppDriver.texts(app.startedActivity(restarted).getWindow().getDecorView()).contains("Log in"));
    }

    @Test
    public void theLoginScreensUpdateCheckAsksToUpdate() {
        // The gateway reports a pair of versions that makes the login screen's check ask for an
        // update.
        app.gateway.setVersions("1.0", "1.2");
        Activity launcher = app.launch();

        Dialog dialog = AppDriver.dialog(R.id.button_update);
        assertTrue(AppDriver.texts(dialog.getWindow().getDecorView()).contains("A new version of the app is available."));
        app.click(dialog.getWindow().getDecorView(), R.id.button_update);
        Intent store = shadowOf(launcher).getNextStartedActivity();
        assertEquals(text(R.string.url_google_play_app), store.getDataString());
        // Update opens the store URL and finishes the launcher.
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void theMainScreensUpdateCheckRunsWhenTheLoginsDidNot() throws Exception {
        ActivityMain main = app.signIn("9790000001", "123456");
        // The first driver is stopped and a new one built, so the login screen's update check
        // never runs in this process.
        app.stop();
        // The process is started again at the main screen (as Android restores it), with a notice.
        app = new AppDriver().english();
        app.gateway.setUpdateNotice("0", 0, "Version 1.2", "Faster top-ups.");
        ActivityMain again = (ActivityMain) app.start(new Intent(context, ActivityMain.class));

        Dialog dialog = AppDriver.dialog(R.id.button_update);
        assertTrue(AppDriver.texts(dialog.getWindow().getDecorView()).contains("Faster top-ups."));
        app.click(dialog.getWindow().getDecorView(), R.id.button_update);
        assertEquals(context.getString(R.string.url_update_version_app), shadowOf((Activity) again).getNextStartedActivity().getDataString());
        // main is checked last only to show that the first sign-in returned an activity.
        assertNotNull(main);
    }

    @Test
    public void aScannedCardCodeIsShown() throws Exception {
        // The scanner needs camera permission, and ShadowMediaPlayer needs info for any source it
        // is asked to play.
        shadowOf((android.app.Application) context).grantPermissions(Manifest.permission.CAMERA);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        app.launch();
        app.click(screen(), R.id.btn_topup);
        app.idleFor(200);
        QrScanFragment scan = (QrScanFragment) app.top(app.getLauncher());
        assertTrue(AppDriver.texts(screen()).contains(text(R.string.label_scan_scratch_card_code)));

        // The scanner is the QR screen's first child fragment; scanFrame receives a bitmap
        // encoding the card number, as if the camera had seen it.
        ScannerFragment scanner = (ScannerFragment) scan.getChildFragmentManager().getFragments().get(0);
        scanner.scanFrame(qr("1234567890123"));
        app.idle();

        assertTrue(AppDriver.dialogTexts().contains("1234567890123"));
        // Once the result shows, the launcher is back at its root fragment.
        assertTrue(app.top(app.getLauncher()) instanceof FragmentFlags);
    }

}
