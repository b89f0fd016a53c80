/*
 * Entry screen for restoring a number. state selects one of three variants: two disabled ones,
 * each with its own notice, and an active one whose button opens RestoreNumberDetailFragment
 * through the hosting BaseActivity.
 */
package com.mq.zaldevel.fragment.buy;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.mq.zaldevel.base.BaseActivity;
import com.mq.zaldevel.base.BaseFragment;
import com.mq.zaldevel.util.AnalyticsTracker;
import com.vtg.app.mymytel.R;

public class RestoreNumberFragment extends BaseFragment {
    private View rootView;
    private TextView tvIntro, tvNumber, tvNoti;
    private Button btnRestore;
    /**
     * Because state starts at 3 and nothing here changes it, initViews takes the final branch, so
     * the button is active and the notice is hidden.
     */
    private int state = 3;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frgmt_khoi_phuc_so, container, false);
        this.initViews();
        initHeader(rootView);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsTracker.trackScreen("RestoreIsdn");
    }

    private void initViews() {
        tvIntro = (TextView) rootView.findViewById(R.id.tv_intro);
        tvNumber = (TextView) rootView.findViewById(R.id.tv_number);
        tvNoti = (TextView) rootView.findViewById(R.id.tv_noti);
        btnRestore = (Button) rootView.findViewById(R.id.btn_restore);

        // States 1 and 2 disable the button, show different notices and attach no click listener.
        if (state == 1){
            tvNoti.setText(R.string.label_not_founded);
            btnRestore.setEnabled(false);
            btnRestore.setClickable(false);
        }
        else if (state == 2){
            tvNoti.setText(R.string.label_noti);
            btnRestore.setEnabled(false);
            btnRestore.setClickable(false);
        }
        else {
            tvNoti.setVisibility(View.GONE);
            btnRestore.setBackgroundResource(R.drawable.bg_btn_state_acc_info);
            btnRestore.setTextColor(getResources().getColor(com.brirodor.R.color.orange));
            // The detail screen is opened with showFragment on the host, so the hosting activity
            // must be a BaseActivity or the cast fails.
            btnRestore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((BaseActivity)getActivity()).showFragment(new RestoreNumberDetailFragment());
                }
            });
        }

    }

    @Override
    protected String getTitle() {
        return getString(R.string.label_util_item_khoiphucso);
    }

    @Override
    protected boolean hasBackButton() {
        return true;
    }
}
