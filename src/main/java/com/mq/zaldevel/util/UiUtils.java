package com.mq.zaldevel.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.mq.zaldevel.dialog.FlashDialog;
import com.mq.zaldevel.dialog.FlashToast;
import com.mq.zaldevel.dialog.LoadingDialog;
import com.mq.zaldevel.dialog.UpdateVersionDialog;
import com.vtg.app.mymytel.R;

import java.text.NumberFormat;
import java.util.Locale;

/**
 * Messages, dialogs, formatting, images and window helpers shared by the screens. Flashes show as
 * a FlashDialog over an activity, or as a FlashToast for any other context (a dialog needs an
 * activity window). One loading dialog and one update dialog are kept at a time.
 */
public final class UiUtils {

    private static LoadingDialog loadingDialog;
    private static UpdateVersionDialog updateDialog;

    // ------------- flashes

    public static void showError(Context context, String message) {
        flash(context, message, FlashDialog.FlashType.Error);
    }

    public static void showWarning(Context context, String message) {
        flash(context, message, FlashDialog.FlashType.Warning);
    }

    public static void showSuccess(Context context, String message) {
        flash(context, message, FlashDialog.FlashType.Success);
    }

    /**
     * A plain message uses the flash's default look.
     */
    public static void showMessage(Context context, String message) {
        flash(context, message, null);
    }

    private static void flash(Context context, String message, FlashDialog.FlashType type) {
        if (context instanceof Activity) {
            FlashDialog dialog = new FlashDialog(context).setMessage(message);
            if (type != null) dialog.setType(type);
            dialog.show();
        } else {
            FlashToast toast = new FlashToast().setContext(context).setMessage(message);
            if (type != null) toast.setType(type);
            toast.build().show();
        }
    }

    // ------------- update dialogs

    /**
     * Only the update button is shown and the dialog cannot be cancelled. A null or empty title
     * hides the title.
     */
    public static void showForceUpdate(Context context, String title, String content, Runnable action) {
        showUpdate(context, title, content, action, true);
    }

    public static void showForceUpdate(Context context, String content, Runnable action) {
        showUpdate(context, null, content, action, true);
    }

    /**
     * "Later" closes the dialog; "Update" closes it and runs the action.
     */
    public static void showRecommendUpdate(Context context, String title, String content, Runnable action) {
        showUpdate(context, title, content, action, false);
    }

    public static void showRecommendUpdate(Context context, String content, Runnable action) {
        showUpdate(context, null, content, action, false);
    }

    private static void showUpdate(Context context, String title, String content, final Runnable action, boolean force) {
        if (updateDialog != null) updateDialog.dismiss();
        updateDialog = new UpdateVersionDialog(context, new UpdateVersionDialog.UpdateCallback() {
            @Override
            protected void onUpdate(UpdateVersionDialog dialog) {
                dialog.dismiss();
                action.run();
            }
        });
        updateDialog.setTitle(title).setContent(content);
        if (force) {
            updateDialog.hideLaterButton();
            updateDialog.setCancelable(false);
        }
        updateDialog.show();
    }

    // ------------- loading

    /**
     * A loading dialog still showing is closed first, so hideLoading always closes the one shown.
     */
    public static void showLoading(Context context) {
        hideLoading();
        loadingDialog = new LoadingDialog(context);
        loadingDialog.show();
    }

    public static void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * Closes the loading and update dialogs, e.g. when their activity goes away.
     */
    public static void dismissDialogs() {
        hideLoading();
        if (updateDialog != null) {
            updateDialog.dismiss();
            updateDialog = null;
        }
    }

    // ------------- formatting

    /**
     * US grouping and the currency unit after a space: 150000 gives "150,000 MMK", 1500.5 gives
     * "1,500.5 MMK".
     */
    public static String formatMoney(Context context, double amount) {
        return NumberFormat.getNumberInstance(Locale.US).format(amount) + " " + context.getString(R.string.currency_unit);
    }

    /**
     * Keeps the digits only: "150,000 MMK" gives 150000; text without digits gives 0; more digits
     * than a long holds give Long.MAX_VALUE.
     */
    public static long parseMoney(String text) {
        String digits = text.replaceAll("[^0-9]", "");
        if (digits.length() == 0) return 0;
        try {
            return Long.parseLong(digits);
        } catch (NumberFormatException e) {
            return Long.MAX_VALUE;
        }
    }

    /**
     * formatMoney's text with the number and the unit in their own pixel sizes.
     */
    public static CharSequence formatBalance(Context context, double amount, int valueSize, int unitSize) {
        return sized(NumberFormat.getNumberInstance(Locale.US).format(amount), context.getString(R.string.currency_unit), valueSize, unitSize);
    }

    /**
     * Volumes come in MB; from 1024 MB on they are shown in GB: 500 gives "500 MB", 2048 gives
     * "2 GB", 1536 gives "1.5 GB".
     */
    public static String formatVolume(Context context, double volumeMb) {
        String[] parts = splitVolume(volumeMb);
        return parts[0] + " " + parts[1];
    }

    public static CharSequence formatVolume(long volumeMb, int valueSize, int unitSize) {
        String[] parts = splitVolume(volumeMb);
        return sized(parts[0], parts[1], valueSize, unitSize);
    }

    private static String[] splitVolume(double volumeMb) {
        NumberFormat format = NumberFormat.getNumberInstance(Locale.US);
        format.setMaximumFractionDigits(2);
        if (volumeMb >= 1024) return new String[]{format.format(volumeMb / 1024), "GB"};
        return new String[]{format.format(volumeMb), "MB"};
    }

    private static CharSequence sized(String value, String unit, int valueSize, int unitSize) {
        SpannableString text = new SpannableString(value + " " + unit);
        text.setSpan(new AbsoluteSizeSpan(valueSize), 0, value.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.setSpan(new AbsoluteSizeSpan(unitSize), value.length(), text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return text;
    }

    // ------------- images

    /**
     * Loads the url with Glide; the default image shows while loading and when the load fails.
     */
    public static void loadImage(Context context, ImageView imageView, String url, int defaultRes) {
        Glide.with(context).load(url).placeholder(defaultRes).error(defaultRes).into(imageView);
    }

    // ------------- web

    /**
     * A transparent background, so the HTML sits on the screen's own background.
     */
    public static void setupWebView(WebView webView) {
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.getSettings().setDefaultTextEncodingName("utf-8");
    }

    public static void loadHtml(String html, WebView webView) {
        webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
    }

    public static CharSequence fromHtml(String html) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        }
        return Html.fromHtml(html);
    }

    // ------------- window and units

    /**
     * The window draws its status bar: in the app's dark colour, or transparent (false) for a
     * window laid over an activity.
     */
    public static void configureWindow(Window window, boolean colored) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return;
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(colored ? window.getContext().getResources().getColor(R.color.colorPrimaryDark) : Color.TRANSPARENT);
    }

    public static void setFullscreen(Window window, boolean fullscreen) {
        if (fullscreen) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * Dark status bar icons on a light background (API 23 and up).
     */
    public static void setLightStatusBar(Window window, boolean light) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return;
        View decor = window.getDecorView();
        int flags = decor.getSystemUiVisibility();
        if (light) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
    }

    /**
     * Device pixels for dp, rounded: 24 dp at density 3 gives 72.
     */
    public static int dpToPx(float dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static void setButtonText(Button button, String text) {
        button.setText(text);
    }

    /**
     * Opens the dialer with the number (or USSD code, '#' already encoded) filled in.
     */
    public static void dialNumber(Context context, String number) {
        context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)));
    }
}
