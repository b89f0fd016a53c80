/*
 * Runs the OTP step of login for a phone number given beforehand: the user enters the code to sign
 * in, asks for a new code, or switches the screen language between "en" and "my". Both buttons
 * share one click listener, which ignores clicks while a resend is pending. resendOtp shows a
 * spinner and calls sendOtpRequest, and the inherited onOtpResult callback hides the spinner and
 * clears the pending flag. Login goes through ActivityFirst.loginOtp; on success it stores the
 * phone number as the current user name and opens the main screen. setPhoneNumber must be called
 * before the screen is used, and language setup needs the views that onCreateView binds.
 */
package com.mq.zaldevel.fragment.splash;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mq.zaldevel.activity.ActivityFirst;
import com.mq.zaldevel.base.BaseFragment;
import com.mq.zaldevel.base.ZaldeVelApp;
import com.mq.zaldevel.util.AppHelper;
import com.mq.zaldevel.util.InputValidator;
import com.mq.zaldevel.util.UiUtils;
import com.mq.zaldevel.model.ModelUserLogin;
import com.vtg.app.mymytel.R;

import java.util.Locale;

public class OtpLoginFragment extends BaseFragment {
    private View layoutLogin;
    private ImageView loadingImage;
    private AnimationDrawable loadingAnimation;
    private EditText otpInput;
    private Button resendButton;
    /**
     * Set by setPhoneNumber and passed unchanged to sendOtpRequest, loginOtp and
     * setCurrentUserName.
     */
    private String phoneNumber;
    private Context context;
    /**
     * True from the moment resendOtp sends a request until onOtpResult runs; while true,
     * clickListener drops every click.
     */
    private boolean resending = false;

    private TextView nextLanguageText;
    private TextView currentLanguageText;

    /**
     * Holds "en" or another code; any value other than "en" gets the "my" layout, and the switch
     * turns it into "en".
     */
    private String language;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View view) {
            // While a resend is in flight both buttons are ignored; onOtpResult clears the
            // flag.
            if (resending) {
                return;
            }
            switch (view.getId()) {
                case R.id.btn_login:
                    // validateOtpInput returns true when the field is empty, so true means the
                    // warning was shown and login stops.
                    if (validateOtpInput()) {
                        return;
                    }
                    loginWithOtp(otpInput.getText().toString());
                    break;
                case R.id.btn_resend:
                    resendOtp();
                    break;
            }
        }
    };

    /**
     * Returns this so the setter can be chained onto construction.
     */
    public OtpLoginFragment setPhoneNumber(String value) {
        phoneNumber = value;
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Fullscreen is applied on every call, including when the cached rootView is returned.
        UiUtils.setFullscreen(getActivity().getWindow(), true);
        // rootView is inherited; when it is set, that view is returned and no views are rebound,
        // so the fields keep their earlier bindings.
        if (rootView != null) {
            return rootView;
        }
        View result = inflater.inflate(R.layout.frgmt_login_02_version_02, container, false);
        layoutLogin = result.findViewById(R.id.layout_login);
        initHeader(result);
        resendButton = (Button) result.findViewById(R.id.btn_resend);
        UiUtils.setButtonText(resendButton, getString(R.string.label_resend));
        resendButton.setOnClickListener(clickListener);
        ((LinearLayout) result.findViewById(R.id.btn_login)).setOnClickListener(clickListener);
        loadingImage = (ImageView) result.findViewById(R.id.img_loading);
        // The drawable of img_loading must be an AnimationDrawable for this cast; resendOtp starts
        // it and onOtpResult stops it.
        loadingAnimation = (AnimationDrawable) loadingImage.getDrawable();
        otpInput = (EditText) result.findViewById(R.id.input_otp_code);
        // Limits the OTP field to 6 characters.
        InputValidator.setMaxLength(otpInput, 6);
        context = getContext();

        // Any touch on the background hides the keyboard; returning false leaves the touch
        // unconsumed.
        result.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyboard();
                return false;
            }
        });

        return result;
    }

    @Override
    protected String getTitle() {
        return "";
    }

    @Override
    protected boolean hasBackButton() {
        return true;

    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears the paused flag inherited from BaseFragment.
        paused = false;
    }

    private boolean validateOtpInput() {
        if (otpInput.getText().length() == 0) {
            UiUtils.showWarning(getActivity(), getString(R.string.msg_warning_enter_otp));
            return true;
        }
        return false;
    }

    private void resendOtp() {
        // The loading spinner replaces the resend button until onOtpResult restores it.
        if (isNetworkAvailable()) {
            resendButton.setVisibility(View.INVISIBLE);
            loadingImage.setVisibility(View.VISIBLE);
            loadingAnimation.start();
            resending = true;
            sendOtpRequest(phoneNumber);
        } else {
            // No request is sent and resending stays false, so the buttons keep working.
            UiUtils.showError(getActivity(), networkErrorMessage);
        }
    }

    @Override
    protected void onOtpResult(boolean result, String errorCode) {
        resending = false;
        loadingAnimation.stop();
        loadingImage.setVisibility(View.GONE);
        resendButton.setVisibility(View.VISIBLE);
        // A failure with a null errorCode only restores the button and shows no message.
        if (!result && errorCode != null) {
            UiUtils.showError(getActivity(), errorCode);
        }
    }

    private void loginWithOtp(String otp) {
        ((ActivityFirst) getActivity()).loginOtp(phoneNumber, otp, new ActivityFirst.LoginCallback() {
            @Override
            public void onLoginResult(boolean success, ModelUserLogin user, String errorCode) {
                if (success) {
                    try {
                        AppHelper.setCurrentUserName(getContext(), phoneNumber);
                        ((ActivityFirst) getActivity()).openMain();
                    } catch (Exception ex) {

                    }
                }
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, because initLanguage needs layoutLogin to be bound.
        initLanguage();
    }

    private void initLanguage() {
        language = AppHelper.getCurrentLanguage(getActivity());
        // Lookups are skipped when the views are already found, so repeat calls reuse them.
        if (currentLanguageText == null) {
            currentLanguageText = (TextView) layoutLogin.findViewById(R.id.textCurrentLanguage);
        }
        if (nextLanguageText == null) {
            nextLanguageText = (TextView) layoutLogin.findViewById(R.id.textNextLanguage);
        }
        // Example: a stored "en" gives the English layout; "my" or any other value gives the other
        // layout.
        if (language.equalsIgnoreCase("en")) {
            applyEnLanguageLayout();
        } else {
            applyMyLanguageLayout();
        }
        ((ZaldeVelApp) getActivity().getApplication()).setLanguage(language);
        updateLabels();
        // The next-language label shows the name of the other language, while the current label
        // shows the raw code.
        nextLanguageText.setText(getLanguageName(language));
        currentLanguageText.setText(language);

        // Each tap flips the language: "en" becomes "my", and any other value becomes "en".
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (language.equalsIgnoreCase("en")) {
                    language = "my";
                    applyMyLanguageLayout();
                } else {
                    language = "en";
                    applyEnLanguageLayout();
                }
                ((ZaldeVelApp) getActivity().getApplication()).setLanguage(language);
                updateLabels();
                nextLanguageText.setText(getLanguageName(language));
                currentLanguageText.setText(language);
            }
        };

        RelativeLayout rlChangeLanguage = layoutLogin.findViewById(R.id.relativeSwitchLanguage);
        rlChangeLanguage.setOnClickListener(listener);
    }

    // Returns the display name of the language the switch would change to.
    private String getLanguageName(String currentLanguage) {
        // Builds a separate Resources object with the opposite locale so label_langue_name is read
        // in that language. For example, currentLanguage "en" reads the string under Locale "my".
        // The shared configuration is then set back to the current language, and the app language
        // is applied again.
        Configuration config = getResources().getConfiguration();
        Locale currentLocale = currentLanguage.equals("en") ? new Locale("my") : new Locale("en");
        config.locale = currentLocale;
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = getActivity().getWindowManager();
        wm.getDefaultDisplay().getMetrics(metrics);
        Resources resources = new Resources(getContext().getAssets(), metrics, config);
        String value = resources.getString(R.string.label_langue_name);
        config.locale = currentLanguage.equals("en") ? new Locale("en") : new Locale("my");
        ((ZaldeVelApp) getActivity().getApplication()).setLanguage(currentLanguage);
        return value;
    }

    private void applyEnLanguageLayout() {
        RelativeLayout relativeCurrentLanguage = (RelativeLayout) layoutLogin.findViewById(R.id.relativeCurrentLanguage);
        // English layout: the 24dp badge keeps its default position, and the next-language text
        // gets 26dp left padding to clear it.
        relativeCurrentLanguage.setLayoutParams(new RelativeLayout.LayoutParams(UiUtils.dpToPx(24.0F), UiUtils.dpToPx(24.0F)));
        nextLanguageText.setPadding(UiUtils.dpToPx(26.0F), 0, UiUtils.dpToPx(8.0F), 0);
    }

    private void applyMyLanguageLayout() {
        RelativeLayout relativeCurrentLanguage = (RelativeLayout) layoutLogin.findViewById(R.id.relativeCurrentLanguage);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(UiUtils.dpToPx(24.0F), UiUtils.dpToPx(24.0F));
        // Other layout: the badge moves to the right edge of relativeNextLanguage, and the padding
        // is mirrored to 26dp on the right.
        params.addRule(RelativeLayout.ALIGN_RIGHT, R.id.relativeNextLanguage);
        relativeCurrentLanguage.setLayoutParams(params);
        nextLanguageText.setPadding(UiUtils.dpToPx(8.0F), 0, UiUtils.dpToPx(26.0F), 0);
    }

    private void updateLabels() {
        ((TextView) layoutLogin.findViewById(R.id.textResendOtpGuide)).setText(R.string.label_not_receive_opt);
        ((TextView) layoutLogin.findViewById(R.id.label_otp)).setText(R.string.label_enter_otp);
        setLoginButtonText(R.string.label_btn_login);
        UiUtils.setButtonText(resendButton, getString(R.string.label_resend));
    }

    private void setLoginButtonText(int id) {
        TextView txtLogin = layoutLogin.findViewById(R.id.textButtonLogin);
        // The layout may not contain textButtonLogin; in that case the text is left unset.
        if (txtLogin != null) {
            txtLogin.setText(id);
        }
    }
}
