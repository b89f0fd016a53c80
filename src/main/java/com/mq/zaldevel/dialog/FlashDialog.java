/*
 * Shows a banner near the top of a full-screen, transparent window, with an icon, background and
 * message chosen by FlashType. The views are configured only in onCreate, which runs once when the
 * dialog is first shown, so the caller must set the type and message before that first show;
 * setters called later do not change the display. Once created, the banner closes by itself after
 * 3000 ms, on a tap on its container, or on back.
 */
package com.mq.zaldevel.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mq.zaldevel.util.UiUtils;
import com.vtg.app.mymytel.R;

public class FlashDialog extends Dialog {

    public enum FlashType {
        Success, Error, Warning,
    }

    private String message;
    private FlashType type = FlashType.Success;
    private boolean withHeader = true;
    private FlashDismissListener dismissListener;


    public FlashDialog(Context context) {
        super(context, R.style.DlgFlash_Animation);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dlg_flash_msg);
        setCancelable(true);
        // The window animations use the same style passed to super, so the banner enters and
        // leaves with that style's animation.
        getWindow().getAttributes().windowAnimations = R.style.DlgFlash_Animation;
    }

    public FlashDialog setType(FlashType type) {
        this.type = type;
        return this;
    }

    public FlashDialog setMessage(String msg) {
        this.message = msg;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupViews();
    }

    private void setupViews() {
        Resources res = getContext().getResources();
        int commonPadding = res.getDimensionPixelSize(R.dimen.dimen10dp);
        int headerHeight = res.getDimensionPixelSize(com.brirodor.R.dimen.header_height);

        View root = findViewById(R.id.container);
        View contentView = findViewById(R.id.layout_msg);
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) contentView.getLayoutParams();
        // withHeader pushes the message below the header; with dimen10dp at 10 px and
        // header_height at 48 px, the top margin is 58 px instead of 10 px.
        if (withHeader) {
            lp.setMargins(commonPadding, commonPadding + headerHeight,
                    commonPadding, commonPadding);
        } else {
            lp.setMargins(commonPadding, commonPadding,
                    commonPadding, commonPadding);
        }

        // Setup icon and background color
        ImageView img = (ImageView) findViewById(R.id.img_icon);
        // Warning and Error share the error icon and differ only in background, while Success has
        // its own icon and background.
        switch (this.type) {
            case Success:
                contentView.setBackgroundResource(R.drawable.bg_flash_msg_s);
                img.setImageResource(R.drawable.ic_dlg_flash_success);
                break;
            case Warning:
                contentView.setBackgroundResource(R.drawable.bg_flash_msg_w);
                img.setImageResource(R.drawable.ic_dlg_flash_error);
                break;
            case Error:
                contentView.setBackgroundResource(R.drawable.bg_flash_msg_e);
                img.setImageResource(R.drawable.ic_dlg_flash_error);
                break;
        }

        // Setup message
        TextView msgView = (TextView) findViewById(R.id.tv_msg);
        msgView.setText(message);

        // Move dialog to top
        Window window = getWindow();
        if (window != null) {
            // Get display metrics
            WindowManager wm = window.getWindowManager();
            DisplayMetrics dm = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(dm);

            window.setBackgroundDrawableResource(com.brirodor.R.drawable.transparent);
            android.view.WindowManager.LayoutParams params = window.getAttributes();
            // Matching the parent in both directions, over a transparent background, lets the
            // banner float at the top while the rest of the window stays see-through.
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.MATCH_PARENT;
            params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            UiUtils.configureWindow(window, false);
        }

        // The dismiss listener is registered only if dismissListener is non-null at the time
        // onCreate runs.
        if (dismissListener != null) {
            this.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    dismissListener.onDismissed();
                }
            });
        }


        // The Handler posts to the looper of the thread running onCreate, and the dismiss fires
        // 3000 ms after the views are set up, whether or not the user closed the banner earlier.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        }, 3000);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        dismiss();
    }

    public interface FlashDismissListener {
        void onDismissed();
    }
}
