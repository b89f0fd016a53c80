/*
 * Provides a full-screen, retained dialog fragment base with shared helpers for hiding the
 * keyboard, checking connectivity and offering a retry-or-close network dialog. The constructor
 * turns on instance retention, onCreate applies the MY_DIALOG style, and onStart stretches the
 * dialog window to fill the screen. Subclasses override checkNetWorkConnection and may set
 * contentView. In the network dialog, Try again calls checkNetWorkConnection, while Close or
 * cancel goes through doCloseDialog to goBack, which hides the keyboard, clears focus and
 * dismisses.
 */
package com.brirodor.frgmnt;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.DialogFragment;

import com.brirodor.R;
import com.brirodor.dialog.CustomDialog;
import com.brirodor.util.LogUtil;

public abstract class BaseFrgmt extends DialogFragment {

    protected static final String TAG = "BaseFrgmt";

    /**
     * Status string that the call subclass compares each API response's status field against; any
     * other value, or a missing one, counts as failure.
     */
    protected static final String SUCCESS_STATE = "success";

    /**
     * View whose window token hideSoftKeyboard() passes to the input method manager; while it is
     * null the keyboard step only logs and returns.
     */
    protected View contentView;

    public BaseFrgmt() {
        // A retained instance survives configuration changes, and onDestroyView checks this flag
        // before detaching the dismiss message.
        this.setRetainInstance(true);
    }

    @Override
    public void onDestroyView() {
        Dialog dialog = getDialog();

        // Dropping the dismiss message before the view is torn down keeps the dialog's destruction
        // from being delivered as a dismissal while the retained fragment lives on.
        if (dialog != null && getRetainInstance())
            dialog.setDismissMessage(null);

        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Runs after super.onStart so the dialog already exists; its window is stretched to
            // the parent's size in both directions.
            dialog.getWindow()
                    .setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set here, before the dialog is built, so the dialog created later picks up this style.
        setStyle(STYLE_NORMAL, R.style.MY_DIALOG);
    }

    /**
     * go back page
     */
    protected void goBack() {
        // hide keyboard
        hideSoftKeyboard();
        // goBack is also where doCloseDialog ends, so every close path hides the keyboard and
        // clears focus before the dialog goes away.
        this.dismiss();
        Log.d("callsdk", "Dialog Fragment dismiss");
    }

    /**
     * hide the soft keyboard
     */
    protected void hideSoftKeyboard(View view) {
        if (view == null) {
            LogUtil.v(TAG, "hideSoftKeyboard but view is null");
            return;
        }

        // getActivity() must be non-null here; the no-argument overload wraps this call in a catch
        // so a detached fragment only logs.
        InputMethodManager ime = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (ime != null) {
            ime.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * hide the soft keyboard
     */
    protected void hideSoftKeyboard() {

        // Any exception from the keyboard step is logged and swallowed so that clearing focus
        // still runs afterwards.
        try {
            hideSoftKeyboard(this.contentView);

        } catch (Exception e) {
            LogUtil.d("", e);
        }

        clearFocusView();
    }

    /**
     * clear the focus from current view
     */
    protected void clearFocusView() {
        try {
            // Looks up focus in the host activity's window, not the dialog's; a detached
            // fragment's null activity throws here and is only logged.
            View currentFocus = getActivity().getWindow().getCurrentFocus();
            if (currentFocus != null) {
                currentFocus.clearFocus();
            }
        } catch (Exception e) {
            LogUtil.d("", e);
        }
    }

    /**
     * Check the network state
     */
    protected void checkNetWorkConnection() {
        // method implemented by child class
    }

    /**
     * check the network connected
     */
    protected boolean isNetworkConnected() {
        // Returns true whenever the system reports an active network; getContext() must be
        // non-null or the call throws.
        ConnectivityManager cm = (ConnectivityManager) getContext()
                .getSystemService(getContext().CONNECTIVITY_SERVICE);

        return cm.getActiveNetworkInfo() != null;
    }

    /**
     * show not connect to network dialog
     */
    protected void showNotConnectNetworkDialog() {
        // Builds the offline dialog: Try again dismisses it and reruns checkNetWorkConnection,
        // while the negative button or cancelling closes the fragment; errors while building or
        // showing are logged.
        try {
            // show dialog
            new CustomDialog(getContext()).setTitle("")
                    .setMess(getString(
                            R.string.message_error_connect_network))
                    .setButtonPositive(getString(
                            R.string.label_btn_try_again), null)
                    .setButtonNegative(getString(
                            R.string.label_btn_close), null)
                    .setListener(new CustomDialog.Listener() {

                        @Override
                        public void onOK(CustomDialog dialog) {
                            // This dialog is closed before the recheck, so a subclass recheck that
                            // is still offline opens a fresh dialog.
                            dialog.dismiss();
                            // check internet connection again
                            checkNetWorkConnection();
                        }

                        @Override
                        public void onCancel(CustomDialog dialog) {
                            // Cancelling the offline dialog closes the whole fragment rather than
                            // leaving it open without a network.
                            super.onCancel(dialog);

                            // close dialog
                            doCloseDialog();
                        }

                        @Override
                        public void onClose(CustomDialog dialog) {
                            super.onClose(dialog);
                            // close dialog
                            doCloseDialog();
                        }

                    })
                    .show();

        } catch (Exception e) {
            LogUtil.d("", e);
        }
    }

    /**
     * close this dialog
     */
    protected void doCloseDialog() {
        // close dialog
        goBack();
    }

}
