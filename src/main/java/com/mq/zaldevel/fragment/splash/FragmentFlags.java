/*
 * Runs a combined splash and login screen: on first creation it asks the server about forced and
 * recommended updates, then either shows the login form or keeps the splash up while it tries an
 * automatic login keyed by the device's local IPv4 address. The login form supports OTP login,
 * password login, a two-step forgot-password flow ending in an OTP dialog, signup and a
 * scratch-card scanner. Language is chosen through a toggle and three radio buttons, which either
 * restart the activity or re-read every label. bindLoginButtons must run before bindLoginViews,
 * because the OTP button view it stores is used when labels are rebound. The isLoading and useOtp
 * fields carry state from a request to its callback.
 */
package com.mq.zaldevel.fragment.splash;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mq.zaldevel.activity.ActivityFirst;
import com.mq.zaldevel.api.VoidResponseParser;
import com.mq.zaldevel.base.BaseFragment;
import com.mq.zaldevel.base.ZaldeVelApp;
import com.mq.zaldevel.dialog.OtpDialog;
import com.mq.zaldevel.util.AppConstants;
import com.mq.zaldevel.util.AppHelper;
import com.mq.zaldevel.util.InputValidator;
import com.mq.zaldevel.util.PrefsHelper;
import com.mq.zaldevel.util.UiUtils;
import com.mq.zaldevel.fragment.buy.QrScanFragment;
import com.mq.zaldevel.model.ModelDetachIP;
import com.mq.zaldevel.model.ModelForceUpdateVersion;
import com.mq.zaldevel.model.ModelUpdateVersion;
import com.mq.zaldevel.model.ModelUserLogin;
import com.vtg.app.mymytel.R;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;

/**
 * Depends on BaseFragment for rootView, sessionApi, request, openFragment, runWithPermissions, the
 * network check and the OTP request; the code below only reads or sets those members.
 */
public class FragmentFlags extends BaseFragment {
    private TextView nextLanguageText;
    private TextView currentLanguageText;
    private View getOtpView;
    private LinearLayout loginButtonLayout;
    private LinearLayout getOtpButtonLayout;
    private TextView signupLabel;
    private Button forgotPasswordButton;
    private Button signupButton;
    private TextView orLabel;
    private EditText phoneInput;
    private EditText passwordInput;
    private TextView phoneLabel;

    private TextView passwordLabel;
    private TextView topUpLabel;
    /**
     * Null until setupLanguageSwitch first runs, so that first call always applies the language;
     * afterwards it holds "en" or "my" as set by the toggle or radio handlers.
     */
    private String currentLanguage = null;
    /**
     * True only while an OTP request is in flight; buttonClickListener ignores every click while
     * it is set, and onOtpResult clears it.
     */
    private boolean isLoading = false;
    /**
     * Written by requestForgotPassword and read later in its response callback and in
     * showForgotPassResult, so it describes the most recent forgot-password call.
     */
    private boolean useOtp = true;
    private boolean splashEnabled;
    private ImageView loadingImage;
    private AnimationDrawable loadingAnimation;
    private View splashLayout;
    private View loginLayout;

    /**
     * Static, so these two flags outlive this fragment instance and keep each update check to one
     * run per process, even when a new FragmentFlags is created.
     */
    public static boolean forceUpdateChecked;
    public static boolean appUpdateChecked;

    // configuration
    private boolean firstLaunch = true;
    /**
     * Only consulted when splash is enabled; true skips the IP lookup and opens the login form at
     * once.
     */
    private boolean showLoginDirectly = false;
    /**
     * Asks for camera permission first, then opens the scanner 200 ms later, handing the caller's
     * listener to the new QrScanFragment.
     */
    protected void openCardScanner(final QrScanFragment.QrScanListener listener) {
        String[] permissions = new String[]{"android.permission.CAMERA"};
        runWithPermissions(permissions, new Runnable() {
            @Override
            public void run() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        openFragment(new QrScanFragment().setCallback(listener));
                    }
                }, 200);
            }
        }, null);
    }
    /**
     * Builder-style setter returning this so it can be chained with setShowLoginDirectly before
     * the fragment is opened; it must be called before onActivityCreated to take effect.
     */
    public FragmentFlags setSplashEnabled(boolean flag) {
        splashEnabled = flag;
        return this;
    }

    public FragmentFlags setShowLoginDirectly(boolean flag) {
        showLoginDirectly = flag;
        return this;
    }

    /**
     * When rootView already holds a view built earlier, it is returned unchanged, so inflation,
     * button binding and the update checks run only on this instance's first call.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView != null) {
            return rootView;
        }
        View fragmentView = inflater.inflate(R.layout.frgmt_login_01_version_02, container, false);

        splashLayout =  fragmentView.findViewById(R.id.layout_splash);
        loginLayout =  fragmentView.findViewById(R.id.layout_login);
        // Runs before any visibility decision; the final splash or login state is set later by
        // updateSplashVisibility in onActivityCreated.
        hideSplashView(splashLayout);
        // Must precede the language setup in onActivityCreated, because it stores getOtpView,
        // which bindLoginViews reads through setGetOtpButtonText.
        bindLoginButtons(loginLayout);
        fragmentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyboard();
                return false;
            }
        });
        rootView = fragmentView;
        // The flag is set right after the request is sent, not when it succeeds, so a failed check
        // is not repeated in this process.
        if(!forceUpdateChecked){
            checkForceUpdate();
            forceUpdateChecked=true;
        }

        if(!appUpdateChecked){
            checkAppUpdate();
            appUpdateChecked=true;
        }
        return rootView;
    }

    /**
     * Re-reads every label from the current resources, so it only reflects a new language once the
     * app's language has already been changed.
     */
    private void refreshLoginView() {
        bindLoginViews(loginLayout);
    }

    private void hideSplashView(View splashLayout) {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // update status bar color
        UiUtils.setLightStatusBar(getActivity().getWindow(), true);

        // Language toggle setup comes before the radios and before the splash decision, so labels
        // are in the right language when the login form becomes visible.
        setupLanguageSwitch();
        setupLanguageRadios();
        updateSplashVisibility();
    }

    /**
     * Four cases: splash disabled on first run starts the IP check; splash disabled afterwards
     * shows login; splash enabled with showLoginDirectly shows login; splash enabled otherwise
     * starts the IP check. firstLaunch is per instance, so a reused view skips the lookup on later
     * calls.
     */
    private void updateSplashVisibility() {

        // not show splash, check if IP is attached to mytel number
        if (!splashEnabled) {
            // should show login
            if (firstLaunch) {
                firstLaunch = false;
                startIpDetachCheck();
            } else {
                showLoginScreen();
            }
        } else {
            //should splash
            if (showLoginDirectly) {
                // show login
                showLoginScreen();
            } else {
                // check IP and show splash first
                startIpDetachCheck();
            }
        }
    }

    /**
     * Any exception while switching visibility is swallowed, so a call made when the layouts are
     * not set up leaves the screen as it is.
     */
    private void showLoginScreen() {
        try {
            splashLayout.setVisibility(View.GONE);
            loginLayout.setVisibility(View.VISIBLE);
        } catch (Exception ex) {
        }
    }

    /**
     * Shows the splash while checking, then falls back to the login form at each early exit: no
     * network, a carrier name that is null or differs from the fixed name ignoring case, or no
     * usable local IP.
     */
    private void startIpDetachCheck() {
        splashLayout.setVisibility(View.VISIBLE);
        loginLayout.setVisibility(View.GONE);

        if (!isNetworkAvailable()) {
            showLoginScreen();
            return;
        }

        String carrierName = AppHelper.getCarrierName(getActivity());
        if (carrierName == null || !carrierName.toLowerCase().equals("mytel".toLowerCase())) {
            showLoginScreen();
            return;
        }

        String ip = getLocalIpAddress();
        if (ip == null || ip.equals("")) {
            showLoginScreen();
            return;
        }

        // The service code goes both into the params map and as the request name.
        HashMap<String, Object> params = new HashMap<>();
        params.put("ip", ip);
        String service = "wsDetachIP";
        params.put("serviceCode", service);
        // The flags skipSessionCheck and silentRequest are set only when sessionApi exists; the
        // request is sent either way.
        if (sessionApi != null){
            sessionApi.skipSessionCheck = true;
            sessionApi.silentRequest = true;
        }

        request(service, params, ModelDetachIP.class, new RequestCallback() {
            @Override
            public void onRequestFinish(boolean success, Object result) {
                if (success) {
                    ModelDetachIP responseData;
                    try {
                        responseData = (ModelDetachIP) result;
                        String phone = responseData.isdn;
                        // Parsing the number only checks that isdn is numeric; a null or
                        // non-numeric value, such as "abc", throws, responseData becomes null and
                        // the login form is shown.
                        long phoneNumber = Long.parseLong(phone);
                    } catch (Exception ex) {
                        responseData = null;
                    }
                    // An empty isdn also ends on the login form; only a non-empty numeric isdn
                    // starts the automatic login.
                    if (responseData == null || responseData.isdn == null || responseData.isdn.length() == 0) {
                        showLoginScreen();
                    } else {
                        loginWithDetachedIp(responseData.isdn);
                    }
                } else {
                    showLoginScreen();
                }
            }
        });
    }

    public String getLocalIpAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        // only get ip4 address
                        String ip = inetAddress.getHostAddress();
                        if (ip != null && ip.contains(".") && ip.length() < 16) {
                            return ip;
                        }
                    }
                }
            }
        } catch (Exception ex) {
            Log.e("Current IP", ex.toString());
        }
        return null;
    }

    /**
     * The two language views are looked up lazily and kept, so later calls reuse them;
     * nextLanguageText must be set here before any radio handler or layout method uses it.
     */
    private void setupLanguageSwitch() {
        String language = AppHelper.getCurrentLanguage(getActivity());
        // setup current language
        if (currentLanguageText == null) currentLanguageText = loginLayout.findViewById(R.id.textCurrentLanguage);
        if (nextLanguageText == null) nextLanguageText = loginLayout.findViewById(R.id.textNextLanguage);

        // Any language other than "en" gets the Myanmar layout.
        if (language.equalsIgnoreCase("en")) {
            applyEnglishLayout();
        } else {
            applyMyanmarLayout();
        }

        // Only a change from the cached language, or the very first call, pushes the language to
        // the app and rebinds labels; repeat calls with the same language just reapply the layout
        // and listener.
        if (currentLanguage == null || !currentLanguage.equalsIgnoreCase(language)) {
            currentLanguage = language;
            setCurrentLanguageLabel(currentLanguage);
            nextLanguageText.setText(getLanguageName(language));
            ZaldeVelApp app = (ZaldeVelApp) getActivity().getApplication();
            app.setLanguage(language);
            bindLoginViews(loginLayout);
        }

        // setup switch
        View.OnClickListener switchListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // switch next and current
                if (currentLanguage.equalsIgnoreCase("en")) {
                    currentLanguage = "my";
                    applyMyanmarLayout();
                } else {
                    currentLanguage = "en";
                    applyEnglishLayout();
                }
                nextLanguageText.setText(getLanguageName(currentLanguage));
                setCurrentLanguageLabel(currentLanguage);
                ZaldeVelApp app = (ZaldeVelApp) getActivity().getApplication();
                app.setLanguage(currentLanguage);
                bindLoginViews(loginLayout);
            }
        };
        RelativeLayout relativeSwitchLanguage = loginLayout.findViewById(R.id.relativeSwitchLanguage);
        relativeSwitchLanguage.setOnClickListener(switchListener);
    }
    /**
     * Sets needsActivityRestart on API 26 and above, so radio changes there restart the activity
     * while older versions only rebind labels.
     */
    private void setupLanguageRadios() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            needsActivityRestart = true;
        }
        RadioButton rad_en = loginLayout.findViewById(R.id.rad_en);
        RadioButton rad_mya = loginLayout.findViewById(R.id.rad_mya);
        RadioButton rad_zaw = loginLayout.findViewById(R.id.rad_zaw);

        //for english
        String language = AppHelper.getCurrentLanguage(getActivity());
        // The three blocks are mutually exclusive: "en" checks the English radio, "my" with the
        // user_font preference on checks the Myanmar radio, "my" with it off checks the Zawgyi
        // radio; any other code leaves all three as laid out.
        if (language.equalsIgnoreCase("en")) {
            rad_en.setChecked(true);
            rad_mya.setChecked(false);
            rad_zaw.setChecked(false);
        }
        //for unicode
        if (language.equalsIgnoreCase("my") && PrefsHelper.isFontEnabled(getContext(),"user_font")){
            rad_en.setChecked(false);
            rad_mya.setChecked(true);
            rad_zaw.setChecked(false);
        }
        //for zawgyi
        if (language.equalsIgnoreCase("my") && !PrefsHelper.isFontEnabled(getContext(),"user_font")) {
            rad_en.setChecked(false);
            rad_mya.setChecked(false);
            rad_zaw.setChecked(true);
        }


        rad_en.setOnClickListener(v -> selectEnglish(rad_en, rad_mya, rad_zaw, v));
        rad_mya.setOnClickListener(v -> selectMyanmarFont(rad_en, rad_mya, rad_zaw, v));
        rad_zaw.setOnClickListener(v -> selectZawgyi(rad_en, rad_mya, rad_zaw, v));
    }

    /**
     * Each radio handler checks its own button, clears the other two, records the language and
     * font preference, then applies the change. Zawgyi and the Myanmar font share language "my"
     * and differ only in the stored user_font value.
     */
    private void selectEnglish(RadioButton rad_en, RadioButton rad_mya, RadioButton rad_zaw, View view) {
        rad_en.setChecked(true);
        rad_mya.setChecked(false);
        rad_zaw.setChecked(false);
        setCurrentLanguageLabel("en");
        currentLanguage = "en";
        applyEnglishLayout();
        nextLanguageText.setText(getLanguageName("en"));
        ZaldeVelApp app = (ZaldeVelApp) getActivity().getApplication();
        app.setLanguage("en");
        // Clears the font preference so that switching back to "my" later is read as the Zawgyi
        // case in setupLanguageRadios.
        PrefsHelper.setFontEnabled(getContext(),"user_font",false);
        applyLanguageChange(needsActivityRestart);
    }

    private void selectMyanmarFont(RadioButton rad_en, RadioButton rad_mya, RadioButton rad_zaw, View view) {
        rad_en.setChecked(false);
        rad_mya.setChecked(true);
        rad_zaw.setChecked(false);
        PrefsHelper.setFontEnabled(getContext(),"user_font",true);
        setCurrentLanguageLabel("my");
        currentLanguage = "my";
        applyMyanmarLayout();
        nextLanguageText.setText(getLanguageName("my"));
        ZaldeVelApp app = (ZaldeVelApp) getActivity().getApplication();
        app.setLanguage("my");
        applyLanguageChange(needsActivityRestart);
    }

    private void selectZawgyi(RadioButton rad_en, RadioButton rad_mya, RadioButton rad_zaw, View view) {
        rad_en.setChecked(false);
        rad_mya.setChecked(false);
        rad_zaw.setChecked(true);
        PrefsHelper.setFontEnabled(getContext(),"user_font",false);
        setCurrentLanguageLabel("my");
        currentLanguage = "my";
        applyMyanmarLayout();
        nextLanguageText.setText(getLanguageName("my"));
        ZaldeVelApp app = (ZaldeVelApp) getActivity().getApplication();
        app.setLanguage("my");
        applyLanguageChange(needsActivityRestart);
    }

    /**
     * Set only in setupLanguageRadios; the select handlers pass it to applyLanguageChange.
     */
    boolean needsActivityRestart = false;

    /**
     * Chooses between restarting the hosting activity and rebinding labels in place; the restart
     * path requires the host to be an ActivityFirst.
     */
    private void applyLanguageChange(boolean needsActivityRestart) {
        if (needsActivityRestart) {
            // Restart activity for language change (Android 8+)
            restartActivity();
        } else {
            // Just update the text in current view
            refreshLoginView();
        }
    }
    private void restartActivity() {
        ((ActivityFirst) getActivity()).restart();

    }
    /**
     * Maps "my" to "my" and every other value to "en", so the label is always one of the two
     * codes.
     */
    private void setCurrentLanguageLabel(String language) {
        String shortName = language.equalsIgnoreCase("my") ? "my" : "en";
        currentLanguageText.setText(shortName);
    }

    /**
     * Reads label_langue_name through a temporary Resources built for the opposite locale, so for
     * "en" the text comes from the "my" resources and for anything else from the "en" resources.
     * It changes the locale on the fragment's own Configuration object, then sets it to the
     * requested language's locale before returning.
     */
    private String getLanguageName(String language) {
        Configuration configuration = getResources().getConfiguration();
        Locale locale = null;
        if (language.equals("en")) locale = new Locale("my");
        else locale = new Locale("en");
        configuration.locale = locale;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        Resources resources = new Resources(getContext().getAssets(), displayMetrics, configuration);
        String languageName = resources.getString(R.string.label_langue_name);

        if (language.equals("en")) locale = new Locale("en");
        else locale = new Locale("my");
        configuration.locale = locale;
        resources.updateConfiguration(configuration, displayMetrics);

        return languageName;
    }

    /**
     * Replaces the indicator's layout params with fresh 24x24 dp params that have no rules, then
     * pads the next-language text 26 dp on the left and 8 dp on the right.
     */
    private void applyEnglishLayout() {
        RelativeLayout relativeCurrentLanguage = loginLayout.findViewById(R.id.relativeCurrentLanguage);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(UiUtils.dpToPx(24), UiUtils.dpToPx(24));
        relativeCurrentLanguage.setLayoutParams(params);
        nextLanguageText.setPadding(UiUtils.dpToPx(26), 0, UiUtils.dpToPx(8), 0);
    }

    /**
     * Same 24x24 dp params plus an ALIGN_RIGHT rule to relativeNextLanguage, with the padding
     * mirrored to 8 dp left and 26 dp right, so the indicator moves to the other side of the
     * toggle.
     */
    private void applyMyanmarLayout() {
        RelativeLayout relativeCurrentLanguage = loginLayout.findViewById(R.id.relativeCurrentLanguage);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(UiUtils.dpToPx(24), UiUtils.dpToPx(24));
        params.addRule(RelativeLayout.ALIGN_RIGHT, R.id.relativeNextLanguage);
        relativeCurrentLanguage.setLayoutParams(params);
        nextLanguageText.setPadding(UiUtils.dpToPx(8), 0, UiUtils.dpToPx(26), 0);
    }

    /**
     * Looks up each view and sets its text from resources again, so it can be called after a
     * language change to redraw every label; it also reassigns the view fields.
     */
    private void bindLoginViews(View loginLayout) {
        phoneLabel = loginLayout.findViewById(R.id.label_phone_no);
        phoneLabel.setText(R.string.label_phone_number);

        passwordLabel = loginLayout.findViewById(R.id.label_password);
        passwordLabel.setText(R.string.label_password_new);

        forgotPasswordButton = loginLayout.findViewById(R.id.btn_forgot_pwd);
        forgotPasswordButton.setText(R.string.label_forgot_password);

        signupLabel = loginLayout.findViewById(R.id.label_signup);
        signupLabel.setText(R.string.label_do_not_have_account);

        orLabel = loginLayout.findViewById(R.id.txt_or);
        orLabel.setText(getResources().getString(R.string.label_or));

        signupButton = loginLayout.findViewById(R.id.btn_signup);
        signupButton.setText(R.string.label_signup);

        loginButtonLayout = loginLayout.findViewById(R.id.btn_login);
        setLoginButtonText(R.string.label_btn_login);

        getOtpButtonLayout = loginLayout.findViewById(R.id.btn_get_opt);
        setGetOtpButtonText(R.string.label_btn_get_opt_new);

        topUpLabel = loginLayout.findViewById(R.id.topup);
        topUpLabel.setText(R.string.label_nap_cuoc);
    }

    /**
     * Uses getOtpView, set in bindLoginButtons, so calling this first would fail; missing inner
     * text views are skipped.
     */
    private void setGetOtpButtonText(int label) {
        TextView text = getOtpView.findViewById(R.id.textButtonGetOtp);
        TextView textGuide = getOtpView.findViewById(R.id.textButtonGetOtpGuide);
        if (text != null) {
            text.setText(label);
        }

        // set guide
        if (textGuide != null) {
            textGuide.setText(R.string.label_btn_get_opt_new_guide);
        }
    }

    private void setLoginButtonText(int label) {
        TextView text = loginButtonLayout.findViewById(R.id.textButtonLogin);
        if (text != null) {
            text.setText(label);
        }
    }

    /**
     * Clears any listener left on the shared sessionApi each time the fragment starts.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (sessionApi != null) {
            sessionApi.listener = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshScreen();
        needsRefresh = false;
    }

    /**
     * Removes prefixes from the saved user name before showing it; the cursor is moved to the end
     * even when nothing was saved.
     */
    private void fillSavedPhone() {
        String phone = AppHelper.getCurrentUserName(getActivity());
        if (phone != null) {
            phoneInput.setText(InputValidator.stripPrefixes(phone));
        }
        phoneInput.setSelection(phoneInput.getText().length());
    }

    /**
     * Every one of the five ids must exist in the layout, since each lookup is used without a null
     * check. Signup and forgot-password get underlined text, and the OTP button view is stored and
     * made visible.
     */
    private void bindLoginButtons(View rootView) {
        int[] buttonIds = new int[]{R.id.btn_get_opt, R.id.btn_login, R.id.btn_forgot_pwd,
                R.id.btn_signup, R.id.btn_topup};
        for (int id : buttonIds) {
            View button = rootView.findViewById(id);
            button.setOnClickListener(buttonClickListener);
            if (id == R.id.btn_signup || id == R.id.btn_forgot_pwd) {
                Button signupButton = (Button) button;
                signupButton.setPaintFlags(signupButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            } else if (id == R.id.btn_get_opt) {
                getOtpView = button;
                getOtpView.setVisibility(View.VISIBLE);
            }
        }

        phoneInput = rootView.findViewById(R.id.input_phone_no);
        phoneInput.setHint(getString(R.string.phone_number_hint));
        // Caps the phone field at 12 characters and, below, the password at 8.
        InputValidator.setMaxLength(phoneInput, 12);

        passwordInput = rootView.findViewById(R.id.input_pwd);
        passwordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's Done action clicks the login button, so it goes through the same
                // loading guard and validation as a tap.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    loginButtonLayout.performClick();
                    return true;
                }
                return false;
            }
        });
        InputValidator.setMaxLength(passwordInput, 8);
        loadingImage = rootView.findViewById(R.id.img_loading);
        // The loading image's drawable must be an AnimationDrawable or this cast throws while the
        // view is built.
        loadingAnimation = (AnimationDrawable) loadingImage.getDrawable();
        AppHelper.tintIcon(getResources(), loadingImage);

        fillSavedPhone();

        View contentScrollView = rootView.findViewById(R.id.scrollContainer);
        if (contentScrollView != null) {
            // Both touch listeners return false after hiding the keyboard, so the touch still
            // reaches scrolling and child views.
            contentScrollView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    hideKeyboard();
                    return false;
                }
            });
        }
        loginLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyboard();
                return false;
            }
        });
    }

    /**
     * Returns true when the field is empty, after showing a warning; callers treat true as a
     * reason to stop.
     */
    private boolean validatePhoneInput() {
        if (phoneInput.getText().length() == 0) {
            UiUtils.showWarning(getActivity(), getString(R.string.msg_warning_enter_phone_number));
            return true;
        }
        return false;
    }

    private boolean validatePasswordInput() {
        if (passwordInput.getText().length() == 0) {
            UiUtils.showWarning(getActivity(), getString(R.string.msg_warning_enter_password));
            return true;
        }
        return false;
    }

    /**
     * Sets isLoading and swaps the OTP button for the spinner before sending; onOtpResult undoes
     * both when the result comes back.
     */
    private void requestOtp() {
        if (isNetworkAvailable()) {
            isLoading = true;
            getOtpView.setVisibility(View.GONE);
            loadingAnimation.start();
            loadingImage.setVisibility(View.VISIBLE);
            sendOtpRequest(InputValidator.stripPrefixes(phoneInput.getText().toString()));
        } else {
            UiUtils.showError(getActivity(), networkErrorMessage);
        }
    }

    @Override
    protected void onOtpResult(boolean success, String noNetworkMessage) {
        isLoading = false;
        getOtpView.setVisibility(View.VISIBLE);
        loadingImage.setVisibility(View.GONE);
        if (!success) {
            if (noNetworkMessage != null) {
                if (noNetworkMessage.equals(this.networkErrorMessage)) {
                    UiUtils.showError(getActivity(), noNetworkMessage);
                } else {
                    UiUtils.showError(getActivity(), noNetworkMessage);
                }
            }
        } else {
            // Request OTP success, turn to OTP screen
            openFragment(new OtpLoginFragment().setPhoneNumber(InputValidator.stripPrefixes(phoneInput.getText().toString())));
            return;
        }
    }


    /**
     * On success the saved user name comes from the phone field, trimmed and stripped, not from
     * the phone argument; a failed login does nothing here.
     */
    private void loginWithPassword(String phone, String password) {
        ((ActivityFirst) getActivity()).login(phone, password, new ActivityFirst.LoginCallback() {
            @Override
            public void onLoginResult(boolean success, ModelUserLogin data, String errorMessage) {
                if (success) {
                    AppHelper.setCurrentUserName(getActivity(), InputValidator.stripPrefixes(phoneInput.getText().toString().trim()));
                    ((ActivityFirst)getActivity()).openMain();
                }
            }
        });
    }

    /**
     * The activity can be gone by the time the callback runs, so a null host returns early, and
     * any exception or failed login falls back to the login form.
     */
    private void loginWithDetachedIp(String isdn) {
        ((ActivityFirst) getActivity()).autoLogin(isdn, new ActivityFirst.LoginCallback() {
            @Override
            public void onLoginResult(boolean success, ModelUserLogin data, String errorMessage) {
                if (success) {
                    try {
                        AppHelper.setCurrentUserName(getActivity(), InputValidator.stripPrefixes(isdn.trim()));
                        ActivityFirst activityFirst = ((ActivityFirst) getActivity());
                        if (activityFirst == null) {
                            return;
                        }
                        activityFirst.openMain();
                    } catch (Exception ex) {
                        showLoginScreen();
                    }
                } else {
                    showLoginScreen();
                }
            }
        });
    }




    /**
     * An empty actCode starts the first step, which requests an OTP, and sets useOtp to true; a
     * non-empty code is the second step and sets it to false. The loading indicator shown here is
     * hidden in showForgotPassResult.
     */
    public void requestForgotPassword(String actCode) {
        if (phoneInput.getText().toString().length() == 0) {
            UiUtils.showWarning(getActivity(), getString(R.string.msg_warning_enter_phone_number));
            return;
        }
        if (!isNetworkAvailable()) {
            UiUtils.showError(getActivity(), networkErrorMessage);
            return;
        }
        UiUtils.showLoading(getActivity());
        if (actCode.equals("")) {
            useOtp = true;
        } else {
            useOtp = false;
        }

        sessionApi.forgotPassword(getActivity(), InputValidator.stripPrefixes(phoneInput.getText().toString().trim()), actCode, new VoidResponseParser() {

            @Override
            protected void onSuccess(Object response) {
                if (useOtp) {
                    showForgotPassResult(true, getString(R.string.msg_forgot_pass_get_otp_success));
                } else {
                    showForgotPassResult(true, getString(R.string.msg_forgot_pass_get_pass_success));
                }
            }

            @Override
            protected void onError(String errorCode, String message, int messageId) {
                showForgotPassResult(false, message);
            }
        });
    }


    /**
     * Despite its name, the second argument carries any server message, shown as success or error
     * when non-null. Only a successful first step opens the OTP dialog, 300 ms later. Example: tap
     * forgot password, actCode "" makes useOtp true, success opens the dialog; entering "1234"
     * calls back with that code, useOtp turns false, and the next success shows the other message
     * without a dialog.
     */
    public void showForgotPassResult(boolean success, String noNetworkMessage) {
        UiUtils.hideLoading();
        if (noNetworkMessage != null) {
            if (success) {
                UiUtils.showSuccess(getActivity(), noNetworkMessage);
            } else {
                UiUtils.showError(getActivity(), noNetworkMessage);
            }
        }
        // after an OTP was sent, ask for it in a dialog
        if (!success || !useOtp) {
            return;
        }
        new android.os.Handler().postDelayed(
                new Runnable() {
                    public void run() {
                        OtpDialog.OtpDialogListener otpDialogListener = new OtpDialog.OtpDialogListener() {
                            @Override
                            public void onPositiveClick(OtpDialog dialog, String otpString) {
                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                                // An empty entry here passes "" back in, which restarts the first
                                // step and asks for a new OTP.
                                requestForgotPassword(otpString);
                            }
                        };
                        OtpDialog otpDialog = new OtpDialog(getActivity(), otpDialogListener);
                        otpDialog.show();
                    }
                },
                300);
    }

    /**
     * Sends the app version. A "true" forceUpgrade, ignoring case, wins over recommendUpgrade;
     * either dialog's action opens the store page and closes the activity. A failed request only
     * dismisses open dialogs, and a result that is not the expected model is ignored.
     */
    private void checkForceUpdate() {
        String service = "wsCheckForceUpdateApp";
        HashMap<String, Object> params = new HashMap<>();
        params.put("version", AppConstants.version);
        request(service, params, ModelForceUpdateVersion.class, new RequestCallback() {
            @Override
            public void onRequestFinish(boolean success, Object result) {
                if (success) {
                    ModelForceUpdateVersion responseData = null;
                    try {
                        responseData = (ModelForceUpdateVersion) result;
                    } catch (Exception ex) {
                    }
                    if (responseData == null) {
                        return;
                    }
                    String updateInfo = responseData.updateInfo;
                    if ("true".equalsIgnoreCase(responseData.forceUpgrade)) {
                        UiUtils.showForceUpdate(getActivity(), updateInfo, new Runnable() {
                            @Override
                            public void run() {
                                openPlayStore();
                            }
                        });
                    } else if ("true".equalsIgnoreCase(responseData.recommendUpgrade)) {
                        UiUtils.showRecommendUpdate(getActivity(), updateInfo, new Runnable() {
                            @Override
                            public void run() {
                                openPlayStore();
                            }
                        });
                    }
                } else {
                    UiUtils.dismissDialogs();
                }
            }
        });
    }
    /**
     * Finishes the hosting activity after launching the URL, so the login screen does not remain
     * behind it.
     */
    private void openPlayStore() {
        AppHelper.openUrl(getContext(), getString(R.string.url_google_play_app));
        getActivity().finish();
    }

    /**
     * Sends os "0". Type 0 shows a recommended-update dialog and type 1 a forced one, both using
     * the server's title and content; any other type shows nothing.
     */
    private void checkAppUpdate() {
        String service = "wsCheckUpdateVersionApp";
        HashMap<String, Object> params = new HashMap<>();
        params.put("os", "0");
        request(service, params, ModelUpdateVersion.class, new RequestCallback() {
            @Override
            public void onRequestFinish(boolean success, Object result) {
                if (success) {
                    ModelUpdateVersion responseData = (ModelUpdateVersion) result;
                    if (responseData != null) {
                        if (responseData.type == 0) {
                            UiUtils.showRecommendUpdate(getActivity(), responseData.title, responseData.content,
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            openUpdateUrl();
                                        }
                                    });
                        } else if (responseData.type == 1) {
                            UiUtils.showForceUpdate(getActivity(), responseData.title, responseData.content,
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            // The forced path opens the update URL and then ends
                                            // the process through System.exit.
                                            openUpdateUrl();
                                            System.exit(1);
                                            restartApp();
                                        }
                                    });
                        }
                    }
                } else {
                    // Failed
                    UiUtils.dismissDialogs();
                }
            }
        });
    }

    private void openUpdateUrl() {
        AppHelper.openUrl(getContext(), getString(R.string.url_update_version_app));
    }

    @Override
    protected boolean canNavigate() {
        return  super.canNavigate();
    }
    /**
     * Starts ActivityFirst with FLAG_ACTIVITY_CLEAR_TOP and the extra "Exit me" set to true, then
     * finishes the current activity.
     */
    private void restartApp() {
        Intent mStartActivity = new Intent(getContext(), ActivityFirst.class);
        mStartActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mStartActivity.putExtra("Exit me", true);
        startActivity(mStartActivity);
        getActivity().finish();
    }

    /**
     * One listener serves all five buttons, dispatching on view id; the isLoading check drops
     * every click while an OTP request is pending.
     */
    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (isLoading) {
                return;
            }
            hideKeyboard();
            int id = v.getId();
            switch (id) {
                case R.id.btn_get_opt:
                    // Validation warns on an empty phone and stops; login also needs a non-empty
                    // password, checked only after the phone passes.
                    if (validatePhoneInput()) {
                        return;
                    }
                    requestOtp();
                    break;
                case R.id.btn_login:
                    if (validatePhoneInput() || validatePasswordInput()) {
                        return;
                    }
                    loginWithPassword(InputValidator.stripPrefixes(phoneInput.getText().toString()), passwordInput.getText().toString());
                    break;
                case R.id.btn_forgot_pwd:
                    // Passing "" starts the OTP step of the forgot-password flow.
                    requestForgotPassword("");
                    break;
                case R.id.btn_signup:
                    openFragment(new SignupFragment());
                    break;
                case R.id.btn_topup:
                    // The scanner listener just shows the scanned code as a message and supplies
                    // its title and hint from string resources.
                    openCardScanner(new QrScanFragment.QrScanListener() {
                        @Override
                        public void onCodeScanned(String code) {
                            UiUtils.showMessage(getActivity(), code);
                        }

                        @Override
                        public String getTitle() {
                            return getString(R.string.label_scratch_card_code);
                        }

                        @Override
                        public String getHint() {
                            return getString(R.string.label_scan_scratch_card_code);
                        }
                    });
                    break;
            }
        }
    };
}
