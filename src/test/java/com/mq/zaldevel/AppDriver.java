package com.mq.zaldevel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.mq.zaldevel.activity.ActivityMain;
import com.mq.zaldevel.api.TestGateway;
import com.mq.zaldevel.base.BaseActivity;
import com.mq.zaldevel.base.BaseFragment;
import com.mq.zaldevel.config.AppConfigManager;
import com.mq.zaldevel.fragment.splash.FragmentFlags;
import com.mq.zaldevel.util.AppHelper;
import com.vtg.app.mymytel.R;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import gateway.GatewayStub;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Drives the app as a user would, for the job tests (Robolectric, JUnit 4):
 * <ul>
 * <li>{@code new AppDriver()} starts the gateway stand-in on a free port ({@link #gateway}) and
 * points the app's gateway setting at it (a new run of the app: FragmentFlags' once-per-run update
 * checks run again); {@link #stop()} ends it (call it in @After);
 * {@link #english()} makes the app start in English (Myanmar text is shown converted to Zawgyi
 * unless the Unicode font is chosen).</li>
 * <li>{@link #launch()} starts the manifest's LAUNCHER activity (ActivityFirst, splash then the
 * login form); {@link #signIn(String, String)} launches when needed, types the phone and password
 * into the login form, taps login and returns the ActivityMain that opens
 * ({@link #startedActivity(Activity)} / {@link #start(Intent)} do the same for any activity one
 * starts).</li>
 * <li>{@link #tab(ActivityMain, int)} taps tab 0..4 of the main screen and returns its child activity
 * (ActivityHome, ActivityUtilities, ActivityServices, ActivityBuyPacks, ActivityMore);
 * {@link #top(Activity)} is the fragment a BaseActivity shows.</li>
 * <li>{@link #click(View, int)}, {@link #click(View)}, {@link #type(View, int, String)} act on views;
 * {@link #texts(View)} lists the visible texts of a view tree, {@link #screen(Activity)} those of an
 * activity and {@link #dialogTexts()} those of the dialogs showing (flash messages, OTP, update);
 * {@link #dialog()} is the dialog shown last, {@link #dialog(int)} the one holding a view.</li>
 * <li>{@link #idle()} runs the main looper until the gateway requests are answered (10 s at most);
 * {@link #idleFor(long)} also lets the app's delayed posts of the next ms milliseconds run.</li>
 * </ul>
 */
public class AppDriver {

    public final Context context = RuntimeEnvironment.getApplication();
    public final GatewayStub gateway;

    private static final int[] TAB_IDS = {R.id.tab1, R.id.tab2, R.id.tab3, R.id.tab6, R.id.tab5};

    private final List<ActivityController<?>> controllers = new ArrayList<>();
    private Activity launcher;

    public AppDriver() throws Exception {
        gateway = TestGateway.start(context);
        // A driver is a new run of the app: the once-per-run update checks run again.
        FragmentFlags.forceUpdateChecked = false;
        FragmentFlags.appUpdateChecked = false;
        // ... and it holds no app config in memory yet (the preferences start empty).
        Field config = AppConfigManager.class.getDeclaredField("cachedConfig");
        config.setAccessible(true);
        config.set(AppConfigManager.getInstance(), null);
    }

    /**
     * The app starts in English (as if chosen on an earlier run) instead of Myanmar.
     */
    public AppDriver english() {
        AppHelper.setCurrentLanguage(context, "en");
        return this;
    }

    public void stop() {
        for (ActivityController<?> controller : controllers) {
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException e) {
                // already finished by the app
            }
        }
        gateway.stop();
    }

    // ---- activities

    /**
     * The LAUNCHER activity of the manifest, started and idled (the splash and its checks done).
     */
    public Activity launch() {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        launcher = start(intent);
        return launcher;
    }

    public Activity start(Intent intent) {
        try {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
            controllers.add(controller);
            idle();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Starts (here) the activity that from asked to start last; null when none.
     */
    public Activity startedActivity(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return intent == null ? null : start(intent);
    }

    /**
     * Signs in through the login form of the launcher and returns the main screen.
     */
    public ActivityMain signIn(String isdn, String password) {
        if (launcher == null) {
            launch();
        }
        View root = launcher.getWindow().getDecorView();
        type(root, R.id.input_phone_no, isdn);
        type(root, R.id.input_pwd, password);
        click(root, R.id.btn_login);
        Activity main = startedActivity(launcher);
        if (!(main instanceof ActivityMain)) {
            throw new AssertionError("the main screen did not open; shown: " + screen(launcher) + " " + dialogTexts());
        }
        return (ActivityMain) main;
    }

    public Activity getLauncher() {
        return launcher;
    }

    /**
     * Taps tab index (0..4) of the main screen; its child activity.
     */
    public Activity tab(ActivityMain main, int index) {
        click(main.findViewById(TAB_IDS[index]));
        return ((ActivityGroup) main).getCurrentActivity();
    }

    public BaseFragment top(Activity activity) {
        Fragment fragment = ((BaseActivity) activity).getCurrentFragment();
        return (BaseFragment) fragment;
    }

    // ---- views

    public void click(View root, int id) {
        View view = root.findViewById(id);
        if (view == null) {
            throw new AssertionError("no view " + context.getResources().getResourceEntryName(id));
        }
        click(view);
    }

    public void click(View view) {
        view.performClick();
        idle();
    }

    public void type(View root, int id, String text) {
        EditText input = root.findViewById(id);
        input.requestFocus();
        input.setText(text);
        idle();
    }

    /**
     * The texts (and EditText contents) shown in root's tree, in layout order.
     */
    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    public static List<String> screen(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /**
     * The texts of every dialog showing, oldest first.
     */
    public static List<String> dialogTexts() {
        List<String> texts = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.getWindow() != null) {
                texts.addAll(texts(dialog.getWindow().getDecorView()));
            }
        }
        return texts;
    }

    /**
     * The dialog shown last, while it shows; else null.
     */
    public static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /**
     * The showing dialog (the latest first) that holds the view viewId; else null.
     */
    public static Dialog dialog(int viewId) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            Dialog dialog = dialogs.get(i);
            if (dialog.isShowing() && dialog.findViewById(viewId) != null) {
                return dialog;
            }
        }
        return null;
    }

    // ---- time

    /**
     * Runs the main looper until no request to the gateway is under way and nothing is due
     * (10 s at most).
     */
    public void idle() {
        long end = System.currentTimeMillis() + 10000;
        int quiet = 0;
        while (quiet < 3) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the app did not settle in 10 s");
            }
            shadowOf(Looper.getMainLooper()).idle();
            quiet = requestsUnderWay() ? 0 : quiet + 1;
            try {
                Thread.sleep(15);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Lets ms milliseconds of the app's clock pass (its delayed posts run), then idle().
     */
    public void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        idle();
    }

    // AccountSession's worker threads are RUNNABLE while a request is sent or read.
    private static boolean requestsUnderWay() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if ("AccountSession".equals(thread.getName()) && thread.getState() == Thread.State.RUNNABLE) {
                return true;
            }
        }
        return false;
    }

    /** The nearest clickable ancestor of the visible view showing text. */
    public static View row(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            View view = root;
            while (!view.isClickable() && view.getParent() instanceof View) {
                view = (View) view.getParent();
            }
            return view;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = row(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A QR code of text, as a card shows it to the camera. */
    public static Bitmap qr(String text) throws Exception {
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 200; y++) {
                bitmap.setPixel(x, y, matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
            }
        }
        return bitmap;
    }
}
