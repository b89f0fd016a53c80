/*
 * Holds the second signup step, where the user enters a one-time code for a phone and password
 * handed in by the previous screen. Both setters must be called before the fragment is used.
 * Clicks on the activate and resend buttons go through onClick to verifyOtp or resendOtp. Each of
 * those locks the other controls, starts its own spinning image and calls sessionApi.register.
 * Resend passes an empty code and verify passes the typed code; a successful verify replaces this
 * screen with SignupSuccessFragment, and every callback puts the controls back as they were.
 */
package com.mq.zaldevel.fragment.splash;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.mq.zaldevel.api.VoidResponseParser;
import com.mq.zaldevel.base.BaseFragment;
import com.mq.zaldevel.util.InputValidator;
import com.mq.zaldevel.util.Logger;
import com.mq.zaldevel.util.UiUtils;
import com.vtg.app.mymytel.R;

public class OtpFragment extends BaseFragment implements View.OnClickListener {

    private View rootView;
    private EditText otpInput;
    private Button resendButton;
    private Button verifyButton;

    private ImageView resendLoadingImage;
    private ImageView verifyLoadingImage;

    /**
     * Phone and password stay null until setPhone and setPassword are called; while either is
     * null, both button handlers return without doing anything.
     */
    private String phone;
    private String password;

    /**
     * Returns this so a caller can chain setPhone(...).setPassword(...) on a new instance, as
     * SignupFragment does.
     */
    public OtpFragment setPhone(String phone) {
        this.phone = phone;
        return this;
    }

    public OtpFragment setPassword(String password) {
        this.password = password;
        return this;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Runs before the cached-view check, so fullscreen is reapplied every time the view is
        // requested, not only on first inflation.
        UiUtils.setFullscreen(getActivity().getWindow(), true);
        // This is to keep on old view of a fragment when user
        // has been to other screen
        if (rootView != null)
            return rootView;

        rootView = inflater.inflate(R.layout.frgmt_signup_02, container, false);

        otpInput = (EditText) rootView.findViewById(R.id.input_otp_code);
        // Caps the code field at 6 characters.
        InputValidator.setMaxLength(otpInput, 6);

        resendLoadingImage = (ImageView) rootView.findViewById(R.id.img_loading);
        verifyLoadingImage = (ImageView) rootView.findViewById(R.id.img_loading_2);

        verifyButton = (Button) rootView.findViewById(R.id.btn_activate);
        verifyButton.setOnClickListener(this);

        resendButton = (Button) rootView.findViewById(R.id.btn_resend);
        UiUtils.setButtonText(resendButton, getString(R.string.label_resend));
        resendButton.setOnClickListener(this);

        initHeader(rootView);

        // Tapping blank space closes the soft keyboard; returning false leaves the touch
        // unconsumed so normal handling continues.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyboard();
                return false;
            }
        });

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.debug(tag, "onResume");
        refreshScreen();
        needsRefresh = false;
    }

    @Override
    protected String getTitle() {
        return getString(R.string.label_activate_acc);
    }

    @Override
    protected boolean hasBackButton() {
        return true;
    }

    @Override
    public void onClick(View v) {
        // Dispatching on the view id works because this fragment is the listener for both buttons;
        // any other id is ignored.
        switch (v.getId()) {
            case R.id.btn_activate:
                verifyOtp();
                break;
            case R.id.btn_resend:
                this.resendOtp();
                break;
        }
    }

    /**
     * Asks for a new code by calling register with an empty code string. While the request runs,
     * the resend button is hidden behind its spinner and the verify button and code field are
     * disabled, so no second request can start from this screen. Both callbacks undo exactly these
     * four changes.
     */
    private void resendOtp(){
        if (phone != null && password != null) {
            if (isNetworkAvailable()) {
                verifyButton.setEnabled(false);
                otpInput.setEnabled(false);
                resendLoadingImage.setVisibility(View.VISIBLE);
                resendButton.setVisibility(View.INVISIBLE);

                // The cast assumes the loading image's drawable is an AnimationDrawable; any other
                // drawable type would throw ClassCastException here.
                AnimationDrawable resendLoadingImageAnimation  = (AnimationDrawable)resendLoadingImage.getDrawable();
                resendLoadingImageAnimation.start();
                sessionApi.register(getActivity(), phone, password, "", new VoidResponseParser() {
                    @Override
                    protected void onSuccess(Object json) {
                        resendLoadingImage.setVisibility(View.GONE);
                        resendButton.setVisibility(View.VISIBLE);
                        verifyButton.setEnabled(true);
                        otpInput.setEnabled(true);
                    }

                    @Override
                    protected void onError(String errorTitle, String errorMessage, int requestCode) {
                        Logger.error(tag, "resend OTP error. " + errorTitle);
                        // A null message skips the popup, but the controls below are still
                        // restored.
                        if (errorMessage != null) {
                            UiUtils.showMessage(getActivity(), errorMessage);
                        }

                        resendLoadingImage.setVisibility(View.GONE);
                        resendButton.setVisibility(View.VISIBLE);
                        verifyButton.setEnabled(true);
                        otpInput.setEnabled(true);
                    }
                });
            } else {
                // Without network nothing has been locked yet, so the screen stays as it was.
                UiUtils.showError(getActivity(), networkErrorMessage);
            }
        }
    }

    private void verifyOtp() {
        // Because the text is trimmed first, a code made only of spaces counts as empty and gets
        // the warning, and no request is made.
        if (otpInput.getText().toString().trim().length()==0)
        {
            UiUtils.showWarning(getActivity(), getString(R.string.msg_warning_enter_otp));
        }
        else {
            if (phone != null && password != null) {
                if (isNetworkAvailable()) {
                    // Mirror image of resendOtp: here the verify button hides behind the second
                    // spinner and the resend button is disabled instead.
                    verifyLoadingImage.setVisibility(View.VISIBLE);
                    verifyButton.setVisibility(View.INVISIBLE);
                    resendButton.setEnabled(false);
                    otpInput.setEnabled(false);

                    AnimationDrawable verifyLoadingImageAnimation = (AnimationDrawable)verifyLoadingImage.getDrawable();
                    verifyLoadingImageAnimation.start();
                    // The same register call as the resend path, but with the trimmed code, so the
                    // server receives phone, password and code together.
                    sessionApi.register(getActivity(), phone, password, otpInput.getText().toString().trim(), new VoidResponseParser() {
                        @Override
                        protected void onSuccess(Object json) {
                            // The phone and password are passed on to the next screen. The
                            // controls are restored after the replace because this fragment keeps
                            // rootView and shows it again if the user comes back.
                            OtpFragment.this.replaceFragment(new SignupSuccessFragment().setPhone(phone).setPassword(password));

                            verifyLoadingImage.setVisibility(View.GONE);
                            verifyButton.setVisibility(View.VISIBLE);
                            resendButton.setEnabled(true);
                            otpInput.setEnabled(true);
                        }

                        @Override
                        protected void onError(String errorTitle, String errorMessage, int requestCode) {
                            Logger.error(tag, "Register error. " + errorTitle);
                            if (errorMessage != null) {
                                UiUtils.showMessage(getActivity(), errorMessage);
                            }

                            verifyLoadingImage.setVisibility(View.GONE);
                            verifyButton.setVisibility(View.VISIBLE);
                            resendButton.setEnabled(true);
                            otpInput.setEnabled(true);
                        }
                    });
                } else {
                    UiUtils.showError(getActivity(), networkErrorMessage);
                }
            }
        }
    }
}
