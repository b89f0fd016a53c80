/*
 * Shows a non-cancelable loading indicator. Its AnimationDrawable, taken from the image's
 * background, starts when the dialog is shown and stops when the dialog is dismissed or cancelled.
 */
package com.mq.zaldevel.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.Window;
import android.widget.ImageView;

import com.vtg.app.mymytel.R;

public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context);
    }

    private AnimationDrawable loadingAnimation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature must be requested before setContentView, so this order has to stay.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dlg_loading_indicator);
        setCancelable(false);
         getWindow().setBackgroundDrawableResource(com.brirodor.R.drawable.transparent);
        ImageView loadingImage = (ImageView) findViewById(R.id.login_loading);

        loadingAnimation = (AnimationDrawable) loadingImage.getBackground();
    }

    @Override
    public void show() {
        try {
            super.show();
            // The first super.show runs onCreate, which assigns loadingAnimation, so the animation
            // is set by the time it is started here; any exception from showing is swallowed.
            loadingAnimation.start();
        } catch (Exception ex) {
        }
    }

    @Override
    public void dismiss() {
        try {
            super.dismiss();
            // Guarded because dismiss may run before the dialog was ever shown, when onCreate has
            // not yet assigned the animation.
            if (loadingAnimation != null) {
                loadingAnimation.stop();
            }
        } catch (Exception ex) {
            }
    }

    @Override
    public void cancel() {
        super.cancel();
        if (loadingAnimation != null) {
            loadingAnimation.stop();
        }
    }

}
