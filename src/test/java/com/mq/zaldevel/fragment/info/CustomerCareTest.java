/*
 * Drives the Customer care row of the More tab under Robolectric: each test signs in, opens the
 * menu and follows one path into the call-centre SDK screens (selection, voice dial, video call,
 * web chat) against a local call-centre server started for that test. setUp points the app's base
 * URL preference at that server before any screen opens, and tearDown destroys the call manager
 * before stopping the server and the app. The helpers share the field more, which openCustomerCare
 * sets, so sdkScreen and answerPrompt work only after it has run. Server answers and SIP ticks
 * arrive on other threads, so assertions on them go through await rather than a single looper
 * idle.
 */
package com.mq.zaldevel.fragment.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.app.linphone.LinphoneManager;
import com.brirodor.configs.SettingsConfig;
import com.brirodor.frgmnt.FrgmtChat;
import com.brirodor.frgmnt.FrgmtDial;
import com.brirodor.frgmnt.FrgmtSelection;
import com.brirodor.frgmnt.FrgmtVideoCall;
import com.mq.zaldevel.AppDriver;
import com.mq.zaldevel.api.AccountSession;
import com.sipclient.phone.CallManager;
import com.vtg.app.mymytel.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

import callcentre.CallCentreStub;

/**
 * More tab, Customer care row: the customer-care menu and the call centre (com.brirodor SDK)
 * against the call-centre stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp")
public class CustomerCareTest {

    /**
     * The account every test signs in as; the server records calls keyed by this number, and the
     * chat page must carry it as its username.
     */
    private static final String PHONE = "9790000001";

    private AppDriver app;
    private CallCentreStub centre;
    /**
     * The activity that hosts the More tab; it stays null until openCustomerCare runs, and the SDK
     * dialogs are looked up in its fragment manager.
     */
    private FragmentActivity more;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver().english();
        // Port 0 lets the server pick a free port, so the URL is read back with getUrl rather than
        // built.
        centre = CallCentreStub.start(0);
        // commit rather than apply writes the URL synchronously, so it is in place before any
        // screen reads it.
        prefs().edit().putString(SettingsConfig.KEY_BASE_URL, centre.getUrl()).commit();
    }

    @After
    public void tearDown() {
        // The call manager is destroyed first so the SIP core stops talking to the server before
        // that server goes away.
        CallManager.destroy();
        centre.stop();
        app.stop();
    }

    @Test
    public void menuAndCallCentreSelection() {
        CustomerCareFragment care = openCustomerCare();
        // The menu must list at least these five labels; containsAll ignores their order and any
        // extra rows.
        assertTrue(AppDriver.texts(care.getView()).containsAll(java.util.Arrays.asList(
                app.context.getString(R.string.label_more_customer_service), app.context.getString(R.string.label_cskh_chat),
                app.context.getString(R.string.label_cskh_halotel_community), app.context.getString(R.string.label_cskh_call_us),
                app.context.getString(R.string.label_cskh_faqs))));

        app.click(row(care, R.string.label_cskh_faqs));
        // The FAQ row leaves the app: it starts a VIEW intent on the FAQ URL instead of opening a
        // screen inside it.
        Intent page = shadowOf((Application) app.context).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals(app.context.getString(R.string.url_cskh_faqs), page.getDataString());

        FrgmtSelection selection = openSelection(care);
        // The selection is a dialog fragment, so its buttons live in the dialog window's decor
        // view, not under getView.
        View screen = selection.getDialog().getWindow().getDecorView();
        // each choice shows the word for what it opens
        int[][] choices = {{R.id.btn_call, R.string.label_sdk_call}, {R.id.btn_call_video, R.string.label_sdk_video_call},
                {R.id.btn_chat, R.string.label_sdk_chat}};
        // Each pair is a button id and its label string; the button's parent must hold exactly
        // that one text, so a missing label or a second one fails.
        for (int[] choice : choices) {
            View button = screen.findViewById(choice[0]);
            assertEquals(View.VISIBLE, button.getVisibility());
            assertEquals(java.util.Collections.singletonList(app.context.getString(choice[1])),
                    AppDriver.texts((View) button.getParent()));
        }
        app.click(screen, R.id.iv_close);
        // Closing removes the selection, so sdkScreen finds no added fragment of that class.
        assertNull(sdkScreen(FrgmtSelection.class));
    }

    @Test
    public void voiceCall() throws Exception {
        FrgmtSelection selection = openSelection(openCustomerCare());
        app.click(selection.getDialog().getWindow().getDecorView(), R.id.btn_call);
        FrgmtDial dial = sdkScreen(FrgmtDial.class);
        TextView time = dial.getView().findViewById(R.id.textTime);

        // no device yet: the SDK creates one, asks for the microphone, registers it and calls the voice line
        assertTrue(answerPrompt(true).containsAll(java.util.Arrays.asList(Manifest.permission.USE_SIP,
                Manifest.permission.RECORD_AUDIO)));
        // The timer reading 00:00 marks the call as connected, so the server's record is checked
        // only after it; reaching 00:01 shows the timer really advances.
        await(() -> "00:00".equals(time.getText().toString()));
        assertEquals("voicecall", centre.calls().get(PHONE));
        await(() -> "00:01".equals(time.getText().toString()));

        // Mute and speaker are checked on the Linphone core itself, not on the state of the button
        // images.
        app.click(dial.getView(), R.id.imageMuteCall);
        app.click(dial.getView(), R.id.imageSpeaker);
        assertTrue(LinphoneManager.getLinphoneCore().isMicMuted());
        assertTrue(LinphoneManager.getLinphoneCore().isSpeakerEnabled());

        app.click(dial.getView(), R.id.imageEndCall);
        // Ending the call must clear the server's record, and the dial screen must be gone.
        assertTrue(centre.calls().isEmpty());
        assertNull(sdkScreen(FrgmtDial.class));
    }

    @Test
    public void voiceCallWithoutNetworkThenRefusedToken() throws Exception {
        // The stored token is one the server refuses, which drives the second half of this test.
        prefs().edit().putString(SettingsConfig.KEY_API_TOKEN, "expired-token").commit();
        ConnectivityManager cm = (ConnectivityManager) app.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so it can be restored after clearing it simulates having no
        // connection.
        android.net.NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);

        FrgmtSelection selection = openSelection(openCustomerCare());
        app.click(selection.getDialog().getWindow().getDecorView(), R.id.btn_call);
        // The latest dialog is captured now because its try-again button is clicked only after the
        // network returns.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(AppDriver.dialogTexts().contains(app.context.getString(R.string.message_error_connect_network)));

        // back online: try again reaches the call centre, which refuses the token
        shadowOf(cm).setActiveNetworkInfo(network);
        app.click(dialog.findViewById(R.id.btn_positive));
        // The refusal arrives asynchronously, so the test waits for the create-call error instead
        // of asserting at once.
        await(() -> AppDriver.dialogTexts().contains(app.context.getString(R.string.error_create_dial_call)));
        assertTrue(centre.calls().isEmpty());

        // closing it closes the call screen, and the app asks to sign in again
        app.click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive));
        assertNull(sdkScreen(FrgmtDial.class));
        // The refused token ends the session, so the account is no longer signed in.
        assertFalse(AccountSession.getInstance().isLoggedIn());
    }

    @Test
    public void callRefusedAtThePermissionPrompt() throws Exception {
        FrgmtSelection selection = openSelection(openCustomerCare());
        app.click(selection.getDialog().getWindow().getDecorView(), R.id.btn_call);
        // Denying fills every result with PERMISSION_DENIED and grants nothing, so the SDK shows
        // the permission error and never places a call.
        answerPrompt(false);
        await(() -> AppDriver.dialogTexts().contains(app.context.getString(R.string.message_error_request_permission)));
        assertTrue(centre.calls().isEmpty());

        app.click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive));
        assertNull(sdkScreen(FrgmtDial.class));
    }

    @Test
    public void videoCall() throws Exception {
        // Registering the device on the server beforehand sends the SDK down the existing-device
        // path, where it reads the SIP account instead of creating one.
        centre.addDevice(PHONE, "sip-secret");
        // Two camera entries, ids 0 and 1, give the switch button a second camera to move to.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        ShadowCamera.addCameraInfo(1, new Camera.CameraInfo());
        FrgmtSelection selection = openSelection(openCustomerCare());
        app.click(selection.getDialog().getWindow().getDecorView(), R.id.btn_call_video);
        FrgmtVideoCall video = sdkScreen(FrgmtVideoCall.class);
        TextView time = video.getView().findViewById(R.id.textTime);

        // the device exists: the SDK reads its SIP account, asks for the camera and calls the video line
        assertTrue(answerPrompt(true).contains(Manifest.permission.CAMERA));
        await(() -> "00:00".equals(time.getText().toString()));
        assertEquals("video", centre.calls().get(PHONE));
        // the camera preview takes a quarter of the screen's width
        int screenWidth = more.getResources().getDisplayMetrics().widthPixels;
        // With the 360dp width qualifier, the preview's layout width must equal widthPixels
        // integer-divided by four.
        assertEquals(screenWidth / 4, video.getView().findViewById(R.id.surfaceCapture).getLayoutParams().width);

        // two cameras: the switch moves to the other one
        int camera = LinphoneManager.getLinphoneCore().getVideoDevice();
        app.click(video.getView(), R.id.switchStateCamera);
        // 1 - camera works only because the ids are 0 and 1: from 0 the switch must land on 1, and
        // from 1 on 0.
        assertEquals(1 - camera, LinphoneManager.getLinphoneCore().getVideoDevice());
        app.click(video.getView(), R.id.imageMicrophone);
        assertTrue(LinphoneManager.getLinphoneCore().isMicMuted());

        // the agent hangs up: the call screen closes
        centre.hangUp(PHONE);
        // The hang-up comes from the server side, so the test waits until the video screen is no
        // longer added.
        await(() -> sdkScreen(FrgmtVideoCall.class) == null);
    }

    @Test
    public void webChat() {
        CustomerCareFragment care = openCustomerCare();
        app.click(row(care, R.string.label_cskh_chat));
        FrgmtChat chat = sdkScreen(FrgmtChat.class);
        WebView page = chat.getView().findViewById(R.id.wv_chat);

        // The chat page is loaded as inline HTML through loadDataWithBaseURL, so the test inspects
        // that HTML rather than a loaded URL.
        String html = shadowOf(page).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("data-username=\"" + PHONE + "\""));
        assertTrue(html.contains("src=\"" + app.context.getString(R.string.callcentre_chat_url) + "\""));
        assertTrue(page.getSettings().getJavaScriptEnabled());

        app.click(chat.getView(), R.id.iv_back);
        assertNull(sdkScreen(FrgmtChat.class));
    }

    // ---- helpers

    /**
     * Signs in, opens the More tab and taps its Customer care row.
     */
    private CustomerCareFragment openCustomerCare() {
        // Signs in and switches to tab index 4, which these tests treat as More; the resulting
        // activity is kept in more for the later lookups.
        Activity tab = app.tab(app.signIn(PHONE, "123456"), 4);
        more = (FragmentActivity) tab;
        // app.top gives the fragment on top of the tab, and its recycler view holds the menu rows.
        RecyclerView menu = app.top(tab).getView().findViewById(R.id.recycleview);
        app.click(findRow(menu, app.context.getString(R.string.label_more_customer_service)));
        // After the tap the Customer care fragment must be on top; the cast fails the test if
        // another screen opened.
        return (CustomerCareFragment) app.top(tab);
    }

    /**
     * Call us, then Call now in the confirmation.
     */
    private FrgmtSelection openSelection(CustomerCareFragment care) {
        // The Call us row first asks for confirmation, and only the yes button opens the selection
        // dialog.
        app.click(row(care, R.string.label_cskh_call_us));
        assertTrue(AppDriver.dialogTexts().contains(app.context.getString(R.string.title_confirm_call_cskh)));
        app.click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes));
        return sdkScreen(FrgmtSelection.class);
    }

    private View row(CustomerCareFragment care, int label) {
        return findRow((RecyclerView) care.getView().findViewById(R.id.recycleview), app.context.getString(label));
    }

    /**
     * Scans only the rows currently attached to the list, so a row scrolled out of view is not
     * found; the first row whose texts include the label wins, and the error lists every text
     * seen.
     */
    private static View findRow(ViewGroup list, String label) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppDriver.texts(list.getChildAt(i)).contains(label)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + label + " in " + AppDriver.texts(list));
    }

    /**
     * The SDK screen of that class showing over the More tab, or null.
     */
    private <T extends DialogFragment> T sdkScreen(Class<T> cls) {
        // Walks the More activity's fragments; isAdded skips any that are still listed after being
        // dismissed.
        for (Fragment fragment : more.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(fragment) && fragment.isAdded()) {
                return cls.cast(fragment);
            }
        }
        return null;
    }

    /**
     * Waits for the system's permission prompt over the More tab and answers it as the user does
     * (Allow grants what it asked for); returns what it asked for.
     */
    private java.util.List<String> answerPrompt(boolean allow) throws InterruptedException {
        // Waits until the activity has recorded a permission request; only the last one is
        // answered.
        await(() -> shadowOf(more).getLastRequestedPermission() != null);
        ShadowActivity.PermissionsRequest prompt = shadowOf(more).getLastRequestedPermission();
        // One result per requested permission, all granted or all denied.
        int[] results = new int[prompt.requestedPermissions.length];
        java.util.Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (allow) {
            // Granting in the shadow application as well makes later permission checks agree with
            // the results delivered below.
            shadowOf((Application) app.context).grantPermissions(prompt.requestedPermissions);
        }
        // The results reach the activity's onRequestPermissionsResult, as the system would deliver
        // them.
        more.onRequestPermissionsResult(prompt.requestCode, prompt.requestedPermissions, results);
        return java.util.Arrays.asList(prompt.requestedPermissions);
    }

    private android.content.SharedPreferences prefs() {
        return app.context.getSharedPreferences(SettingsConfig.PREFS, Context.MODE_PRIVATE);
    }

    /**
     * The call centre answers and the SIP core ticks on other threads: runs the main looper until
     * done holds (10 s at most).
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // The deadline is 10 seconds of wall-clock time from now.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            // On timeout the message includes every dialog text, so an error dialog that blocked
            // progress shows up in the failure.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out; dialogs: " + AppDriver.dialogTexts());
            }
            // Idling runs main-thread work posted by the other threads; the 50 ms sleep gives
            // those threads time to post more.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }
}
