/*
 * Shows a small top-right popup with two sort choices, each reachable through both its icon and
 * its label. One shared click listener maps the tapped view to a type code, marks that icon
 * selected and the other unselected, passes the code to the FilterListener, and dismisses. The
 * handler calls the listener without a null check, so a non-null listener must be supplied.
 */
package com.mq.zaldevel.dialog;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.vtg.app.mymytel.R;

public class FilterDialog extends Dialog {
    private ImageView newestIcon;
    private ImageView oldestIcon;
    private FilterListener listener;

    public FilterDialog(Context context, FilterListener listener) {
        super(context);
        initViews(listener);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        dismiss();
    }

    private void initViews(FilterListener listener) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dlg_tracuoc_filter);
        // Cancelable, so back or a touch outside closes it without calling the listener.
        setCancelable(true);

        this.listener = listener;
        // click listener
        newestIcon = (ImageView) findViewById(R.id.btn_moi_nhat);
        newestIcon.setOnClickListener(clickListener);
        oldestIcon = (ImageView) findViewById(R.id.btn_cu_nhat);
        oldestIcon.setOnClickListener(clickListener);
        findViewById(R.id.label_moi_nhat).setOnClickListener(clickListener);
        findViewById(R.id.label_cu_nhat).setOnClickListener(clickListener);

        Window window = getWindow();
        if (window != null) {
            int commonPadding = getContext().getResources().getDimensionPixelSize(R.dimen.dimen1dp);
            // Get display metrics
            WindowManager wm = window.getWindowManager();
            DisplayMetrics dm = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(dm);

            window.setBackgroundDrawableResource(com.brirodor.R.drawable.transparent);
            android.view.WindowManager.LayoutParams params = window.getAttributes();
            // Anchors the window to the top-right corner and offsets it by multiples of dimen1dp;
            // with dimen1dp at 3 px, x is 30 px and y is 180 px.
            params.gravity = Gravity.TOP | Gravity.RIGHT;
            params.x = commonPadding * 10;
            params.y = commonPadding * 60;
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Icon and label ids share cases, so either view selects the same option: type 1 for
            // the newestIcon pair, type 2 for the oldestIcon pair.
            switch (v.getId()) {
                case R.id.btn_moi_nhat:
                case R.id.label_moi_nhat:
                    // Swapping both drawables keeps exactly one option marked, and that state
                    // persists if this instance is shown again.
                    newestIcon.setImageResource(R.drawable.ic_select_s);
                    oldestIcon.setImageResource(R.drawable.ic_select_n);
                    listener.onFilterSelected(1);
                    dismiss();
                    break;
                case R.id.btn_cu_nhat:
                case R.id.label_cu_nhat:
                    newestIcon.setImageResource(R.drawable.ic_select_n);
                    oldestIcon.setImageResource(R.drawable.ic_select_s);
                    listener.onFilterSelected(2);
                    dismiss();
                    break;
            }
        }
    };

    public interface FilterListener {
        void onFilterSelected(int type);
    }
}
