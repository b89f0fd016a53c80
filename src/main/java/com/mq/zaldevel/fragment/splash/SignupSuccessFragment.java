/*
 * Shows a signup success screen and, one and a half seconds after each resume, opens the
 * FragmentFlags screen. onResume posts the delayed navigation on a Handler and onPause removes it,
 * so leaving before the delay ends cancels the move. The setters store values passed on by
 * OtpFragment.
 */
package com.mq.zaldevel.fragment.splash;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mq.zaldevel.base.BaseFragment;
import com.mq.zaldevel.util.UiUtils;
import com.vtg.app.mymytel.R;

public class SignupSuccessFragment extends BaseFragment {

    private View rootView;
    private ImageView loadingImage;

    private TextView welcomeText;
    private TextView successText;

    private String phone;
    private String otp;

    private int retryCount = 0;

    private Handler handler;

    public SignupSuccessFragment setPhone(String phone) {
        this.phone = phone;
        return this;
    }

    public SignupSuccessFragment setPassword(String password) {
        this.otp = password;
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Fullscreen is switched off here on every view request, before the cached-view check.
        UiUtils.setFullscreen(getActivity().getWindow(), false);
        // This is to keep on old view of a fragment when user
        // has been to other screen
        if (rootView != null)
            return rootView;

        rootView = inflater.inflate(R.layout.frgmt_signup, container, false);

        successText = (TextView) rootView.findViewById(R.id.tv_success);
        welcomeText = (TextView) rootView.findViewById(R.id.tv_wellcome);
        loadingImage = (ImageView) rootView.findViewById(R.id.img_loading);

        // The spinner starts hidden.
        loadingImage.setVisibility(View.INVISIBLE);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Open the next screen after one and a half seconds
        if (handler == null) handler = new Handler();
        // Each resume drops any pending navigation, then posts a new one after 1500 ms.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadingImage.setVisibility(View.INVISIBLE);
                openFragment(FragmentFlags.class.getCanonicalName());
            }
        }, 1500L);

        needsRefresh = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The handler is created lazily in onResume, hence the null check. Removing every pending
        // callback here pairs with the post in onResume, so the delayed navigation cannot run
        // while the fragment is paused.
        if (handler != null) handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected String getTitle() {
        return getString(R.string.label_signup);
    }

    @Override
    protected boolean hasBackButton() {
        return true;
    }
}
