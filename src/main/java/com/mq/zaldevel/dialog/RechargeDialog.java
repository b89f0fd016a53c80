/*
 * Presents a chooser of recharge methods docked at the bottom of the screen. The constructor
 * stores the callback fragment and wires one shared click listener to four views. The scratch-card
 * choice closes the dialog, logs an analytics event and asks the fragment to open that recharge
 * flow. The emoney and online choices leave the dialog open and show a not-supported message after
 * a delay, and the close button only dismisses.
 */
package com.mq.zaldevel.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.mq.zaldevel.base.BaseFragment;
import com.mq.zaldevel.util.AnalyticsTracker;
import com.mq.zaldevel.util.UiUtils;
import com.vtg.app.mymytel.R;

public class RechargeDialog extends Dialog{
    private RechargeListener listener;
    private BaseFragment callback;

        private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final Context context = getContext();

            // For the scratch-card choice, the analytics event is sent even when callback is null;
            // only the fragment call is skipped.
            switch (v.getId()) {
                case R.id.btn_close:
                    dismiss();
                    break;
                case R.id.ll_nap_tien_the_cao:
                    dismiss();
                    AnalyticsTracker.trackEventWithLabel("Click", "Recharge", "TheCao");
                    if (callback != null) {
                        callback.openScratchCardRecharge();
                    }
                    break;
                case R.id.ll_nap_tien_emoney:
                    // Neither of these options dismisses the dialog; the message appears 2000 ms
                    // after the tap, through a Handler on the thread handling the click.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            UiUtils.showMessage(getContext(),context.getString(R.string.noti_not_supported));
                        }
                    }, 2000);
                    break;
                case R.id.ll_nap_tien_online:
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            UiUtils.showMessage(getContext(),context.getString(R.string.noti_not_supported));
                        }
                    }, 2000);
                    break;
            }
        }
    };

    public RechargeDialog(Context context, RechargeListener listener, BaseFragment callback) {
        super(context, R.style.MaterialDialogSheet);
        this.listener = listener;
        this.callback = callback;
        initViews();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs every time the dialog starts, so showing the same instance again logs the screen
        // again.
        AnalyticsTracker.trackScreen("Recharge");
    }

    @Override
    public void onBackPressed() {
        // The dialog is not cancelable, so the base call does not close it; the direct dismiss is
        // what makes back close it.
        super.onBackPressed();

        dismiss();
    }

    /**
     * Usable any time after construction, because initViews has already set the content view these
     * lookups rely on.
     */
    public void setLabels() {
        TextView titleView = (TextView) findViewById(R.id.title);
        titleView.setText(getContext().getString(R.string.label_nap_cuoc));
        TextView scratchView = (TextView) findViewById(R.id.tv_scratch);
        scratchView.setText(getContext().getString(R.string.label_napcuoc_thecao));
        TextView emoneyView = (TextView) findViewById(R.id.tv_emoney);
        emoneyView.setText(getContext().getString(R.string.label_napcuoc_emoney));
        TextView onlineView = (TextView) findViewById(R.id.tv_online_payment);
        onlineView.setText(getContext().getString(R.string.label_napcuoc_online));
    }

    private void initViews() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.frgmt_nap_cuoc_chooser);
        // Not cancelable, so an outside touch leaves it open; besides the scratch-card choice,
        // only close and back dismiss it.
        setCancelable(false);
        // click listener
        int[] ids = new int[]{
                R.id.ll_nap_tien_the_cao, R.id.ll_nap_tien_emoney,
                R.id.ll_nap_tien_online, R.id.btn_close
        };
        for (int id : ids) {
            findViewById(id).setOnClickListener(clickListener);
        }

        Window window = getWindow();
        if (window != null) {
            // Full width, content height, docked at the
            // bottom.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.BOTTOM);
        }
    }

    public interface RechargeListener {
    }
}
