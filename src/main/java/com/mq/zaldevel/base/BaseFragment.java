package com.mq.zaldevel.base;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.brirodor.observer.ObserverManager;
import com.bumptech.glide.Glide;
import com.mq.zaldevel.api.AccountSession;
import com.mq.zaldevel.api.ClientException;
import com.mq.zaldevel.api.VoidResponseParser;
import com.mq.zaldevel.dialog.MessageDialog;
import com.mq.zaldevel.dialog.RechargeDialog;
import com.mq.zaldevel.fragment.buy.CardTopUpFragment;
import com.mq.zaldevel.fragment.buy.QrScanFragment;
import com.mq.zaldevel.model.ModelDoAction;
import com.mq.zaldevel.model.cache.ModelCacheExt;
import com.mq.zaldevel.util.AppHelper;
import com.mq.zaldevel.util.Enums;
import com.mq.zaldevel.util.Logger;
import com.mq.zaldevel.util.PrefsHelper;
import com.mq.zaldevel.util.UiUtils;
import com.vtg.app.mymytel.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Base of the screens hosted by a BaseActivity: navigation, the header (title, back button, right
 * button, search bar), requests through AccountSession, loading state, cache, permissions and the
 * shared actions (OTP, recharge, scanner, avatar, sign-out).
 */
public abstract class BaseFragment extends Fragment {

    /**
     * The ws code of registering or cancelling a service package (params actionType, serviceCode
     * and an optional params string).
     */
    public static final String WS_DO_ACTION_SERVICE = "wsDoActionService";

    private static final String KEY_AVATAR_PATH = "KEY_AVATAR_PATH";
    private static final int REQUEST_PICK_PHOTO = 901;

    protected String tag = getClass().getSimpleName();

    protected AccountSession sessionApi = AccountSession.getInstance();

    /**
     * The view built by the first onCreateView. onCreateView returns it again when the screen comes
     * back from the back stack, so its state is kept.
     */
    protected View rootView;
    protected View headerView;
    protected View backgroundView;
    protected View loadingView;

    protected String networkErrorMessage;
    protected String errorMessage;

    /**
     * Set by onLanguageChanged; a screen clears it once it has loaded its data again.
     */
    protected boolean needsRefresh;
    protected boolean paused;
    protected boolean skipNextResume;
    protected boolean cacheLoaded;

    /**
     * Set when the avatar changed while the screen was not showing (navigator command 7).
     */
    public boolean avatarPending;

    private com.mq.zaldevel.base.BaseContractView contractView;
    private TextWatcher searchWatcher;
    private View searchBar;
    private EditText searchInput;
    private String language;
    private AccountSession.Listener sessionListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        networkErrorMessage = context.getString(R.string.msg_no_network_connection);
        errorMessage = context.getString(R.string.msg_session_expired);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootView = view;
        if (language == null) {
            language = AppHelper.getCurrentLanguage(getActivity());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        sessionListener = new AccountSession.Listener() {
            @Override
            public void onSessionExpired() {
                handleUnauthorized();
            }
        };
        sessionApi.listener = sessionListener;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (sessionApi.listener == sessionListener) {
            sessionApi.listener = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
        sessionApi.attach(getActivity(), false);
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
        sessionApi.attach(getActivity(), true);
    }

    // ------------- navigation

    protected boolean canNavigate() {
        return getActivity() instanceof BaseActivity;
    }

    /**
     * Opens fragment over this screen (slide animations, on the back stack).
     */
    protected void openFragment(Fragment fragment) {
        if (!canNavigate()) {
            return;
        }
        hideKeyboard();
        ((BaseActivity) getActivity()).showFragment(fragment);
    }

    /**
     * Goes back to the screen on the back stack under tag (a fragment class's canonical name).
     */
    protected void openFragment(String fragmentTag) {
        if (!canNavigate()) {
            return;
        }
        ((BaseActivity) getActivity()).popBackStack(fragmentTag);
    }

    /**
     * Adds fragment on top of this screen, which stays under it.
     */
    protected void replaceFragment(Fragment fragment) {
        if (!canNavigate()) {
            return;
        }
        hideKeyboard();
        ((BaseActivity) getActivity()).replaceFragment(fragment);
    }

    /**
     * The same as the back key.
     */
    protected void goBack() {
        hideKeyboard();
        getActivity().onBackPressed();
    }

    /**
     * Back to the root screen of this activity.
     */
    protected void goToHome() {
        FragmentManager manager = getActivity().getSupportFragmentManager();
        openFragment(manager.getBackStackEntryAt(0).getName());
    }

    /**
     * Selects a tab of the main screen (ActivityMain's command 5).
     */
    protected void selectMainTab(int index) {
        ObserverManager.notifyOne(ObserverManager.ObserverId.ACTIVITY_MAIN, 5, index);
    }

    /**
     * Hands key and data to the screen tagged targetTag in this activity (its onNotify).
     */
    protected void sendMessage(String targetTag, String key, Object data) {
        if (!canNavigate()) {
            return;
        }
        ((BaseActivity) getActivity()).notifyFragment(getClass().getCanonicalName(), targetTag, key, data);
    }

    /**
     * A message from another screen; sender is its class's canonical name.
     */
    public void onNotify(String sender, String key, Object data) {
    }

    /**
     * The back key, before the activity handles it. True consumes it: an open search bar is
     * closed first.
     */
    protected boolean handleBackPressed() {
        if (isSearchActive()) {
            hideSearchPanel();
            return true;
        }
        return false;
    }

    // ------------- header

    /**
     * Binds the header (layout base_header) and the loading view found in view.
     */
    protected void initHeader(View view) {
        backgroundView = view;
        loadingView = view.findViewById(R.id.loading_view);
        headerView = view.findViewById(R.id.header);
        if (headerView == null) {
            return;
        }

        View backButton = headerView.findViewById(R.id.btn_header_back);
        backButton.setVisibility(hasBackButton() ? View.VISIBLE : View.GONE);
        backButton.setBackgroundResource(getBackButtonBackground());
        backButton.setContentDescription(getString(headerWord(getBackButtonBackground())));
        backButton.setOnClickListener(v -> goBack());

        searchWatcher = createSearchWatcher();
        searchBar = headerView.findViewById(R.id.header_search_bar);
        searchInput = (EditText) headerView.findViewById(R.id.header_search_input);
        if (searchWatcher != null) {
            searchInput.addTextChangedListener(searchWatcher);
        }
        headerView.findViewById(R.id.header_search_clear).setOnClickListener(v -> {
            searchInput.setText("");
            resetSearch();
        });

        View rightButton = headerView.findViewById(R.id.btn_header_right);
        int icon = getIconRes();
        rightButton.setVisibility(icon != 0 ? View.VISIBLE : View.GONE);
        if (icon != 0) {
            rightButton.setBackgroundResource(icon);
            rightButton.setContentDescription(getString(headerWord(icon)));
        }
        rightButton.setOnClickListener(v -> onHeaderButtonClick());

        updateTitle();
    }

    protected String getTitle() {
        return "";
    }

    protected boolean hasBackButton() {
        return false;
    }

    protected int getBackButtonBackground() {
        return R.drawable.bg_btn_state_back;
    }

    /**
     * The right button's background, 0 for none. A screen with a search watcher gets the search
     * button.
     */
    protected int getIconRes() {
        return searchWatcher != null ? R.drawable.bg_btn_state_search : 0;
    }

    /**
     * The word shown on a header button with the given shape.
     */
    private static int headerWord(int shape) {
        if (shape == R.drawable.bg_btn_state_close) return R.string.label_btn_close;
        if (shape == R.drawable.bg_btn_state_search) return R.string.label_search;
        if (shape == R.drawable.bg_btn_state_filter) return R.string.label_btn_filter;
        if (shape == R.drawable.bg_btn_state_header_edit) return R.string.label_btn_edit;
        return R.string.label_sdk_back;
    }

    protected void onHeaderButtonClick() {
        showSearchPanel();
    }

    /**
     * Shows getTitle() in the header again.
     */
    protected void updateTitle() {
        if (headerView != null) {
            setHeaderTitle(headerView, getTitle());
        }
    }

    protected void setHeaderTitle(View header, String title) {
        TextView titleView = (TextView) header.findViewById(R.id.txt_header_title);
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    // ------------- search (the header's search bar)

    /**
     * The watcher of the search bar's text; null for a screen without search.
     */
    protected TextWatcher createSearchWatcher() {
        return null;
    }

    /**
     * Opens the search bar, or closes it when it is open.
     */
    protected void showSearchPanel() {
        setSearchVisible(!isSearchActive());
    }

    protected void hideSearchPanel() {
        if (isSearchActive()) {
            setSearchVisible(false);
        }
    }

    protected boolean isSearchActive() {
        return searchBar != null && searchBar.getVisibility() == View.VISIBLE;
    }

    /**
     * Told after the search bar opened or closed and after its text was cleared.
     */
    protected void resetSearch() {
    }

    private void setSearchVisible(boolean visible) {
        if (searchBar == null) {
            return;
        }
        searchBar.setVisibility(visible ? View.VISIBLE : View.GONE);
        headerView.findViewById(R.id.txt_header_title).setVisibility(visible ? View.INVISIBLE : View.VISIBLE);
        if (visible) {
            searchInput.requestFocus();
            InputMethodManager manager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.showSoftInput(searchInput, 0);
        } else {
            searchInput.setText("");
            hideKeyboard();
        }
        resetSearch();
    }

    // ------------- requests

    /**
     * Sends ws with params; the answer's result is mapped onto model (ModelDoAction when null).
     */
    protected void request(String ws, Map<String, Object> params, Class<?> model, com.mq.zaldevel.base.RequestCallback callback) {
        send(ws, params, com.mq.zaldevel.api.ApiCallback.ResponseType.Object, model, callback);
    }

    /**
     * Sends ws with params; the answer's result is a list of model.
     */
    protected void requestList(String ws, Map<String, Object> params, Class<?> model, com.mq.zaldevel.base.RequestCallback callback) {
        send(ws, params, com.mq.zaldevel.api.ApiCallback.ResponseType.List, model, callback);
    }

    private void send(String ws, Map<String, Object> params, com.mq.zaldevel.api.ApiCallback.ResponseType type,
                      Class<?> model, final com.mq.zaldevel.base.RequestCallback callback) {
        sessionApi.request(getActivity(), ws, params, new com.mq.zaldevel.api.ApiCallback(type, model != null ? model : ModelDoAction.class) {
            @Override
            protected void onSuccess(Object result) {
                if (callback != null) {
                    callback.onRequestFinish(true, result);
                }
            }

            @Override
            protected void onError(String errorCode, String message, int ioCode) {
                if (callback instanceof BaseFragment.ApiCallback) {
                    ((BaseFragment.ApiCallback) callback).onError(new ClientException(1, message, message));
                }
                if (callback != null) {
                    callback.onRequestFinish(false, null);
                }
            }
        });
    }

    /**
     * An action answered by a ModelDoAction: success needs the action's own code to be a success
     * too. onActionResult runs before the callback.
     */
    protected void requestAction(String ws, int actionType, String serviceCode, Map<String, Object> params, final ActionCallback callback) {
        params.put("actionType", actionType);
        params.put("serviceCode", serviceCode);
        UiUtils.showLoading(getActivity());
        request(ws, params, ModelDoAction.class, new RequestCallback() {
            @Override
            public void onRequestFinish(boolean success, Object result) {
                UiUtils.hideLoading();
                ModelDoAction action = (ModelDoAction) result;
                boolean done = success && action != null && action.isSuccess();
                onActionResult(done, action, action != null ? action.userMsg : null);
                if (callback != null) {
                    callback.onResult(done, action);
                }
            }
        });
    }

    /**
     * Registers or cancels the service package code.
     */
    protected void performAction(Enums.RegisterAction action, String code, String extraParams, ActionCallback callback) {
        HashMap<String, Object> params = new HashMap<>();
        if (extraParams != null && !extraParams.isEmpty()) {
            params.put("params", extraParams);
        }
        requestAction(WS_DO_ACTION_SERVICE, action.getCode(), code, params, callback);
    }

    /**
     * Asks the user first, then performAction. The labels default to agree and close; with
     * negativeAction the negative button runs it instead of only closing.
     */
    protected void doAction(final ActionCallback callback, final Enums.RegisterAction action, final String code, String name,
                            String price, final String extraParams, String positiveLabel, String negativeLabel,
                            final Runnable negativeAction) {
        String message = action == Enums.RegisterAction.Register
                ? getString(R.string.msg_confirm_register_service, name, price)
                : getString(R.string.msg_confirm_unregister_service, name);
        new MessageDialog(getActivity(), AppHelper.getCurrentLanguage(getActivity()), action)
                .setMessage(message)
                .setPositiveButton(positiveLabel != null ? positiveLabel : getString(R.string.label_btn_confirm_agree), null)
                .setNegativeButton(negativeLabel != null ? negativeLabel : getString(R.string.label_btn_close), null)
                .setListener(new MessageDialog.MessageDialogListener() {
                    @Override
                    public void onPositiveClick(MessageDialog dialog) {
                        dialog.dismiss();
                        performAction(action, code, extraParams, callback);
                    }

                    @Override
                    public void onNegativeClick(MessageDialog dialog) {
                        dialog.dismiss();
                        if (negativeAction != null) {
                            negativeAction.run();
                        }
                    }
                })
                .show();
    }

    /**
     * Shows the action's message to the user.
     */
    protected void onActionResult(boolean success, ModelDoAction action, String message) {
        if (action != null) {
            action.showUserMsg(getActivity());
        }
    }

    /**
     * Asks the gateway to send a sign-in OTP to phone; onOtpResult gets the outcome (the no-network
     * text when no answer came).
     */
    protected void sendOtpRequest(String phone) {
        sessionApi.sendOtp(getActivity(), phone, new VoidResponseParser() {
            @Override
            protected void onSuccess(Object data) {
                onOtpResult(true, null);
            }

            @Override
            protected void onError(String errorCode, String message, int code) {
                onOtpResult(false, errorCode == null && code == 0 ? networkErrorMessage : message);
            }
        });
    }

    protected void onOtpResult(boolean success, String message) {
    }

    // ------------- state

    /**
     * True while this is the screen shown by its activity.
     */
    protected boolean isReady() {
        return isAdded() && ((BaseActivity) getActivity()).getCurrentFragment() == this;
    }

    protected void showLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        } else {
            UiUtils.showLoading(getActivity());
        }
    }

    /**
     * Leaves the content showing.
     */
    protected void hideLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        } else {
            UiUtils.hideLoading();
        }
    }

    /**
     * A null message only ends the loading.
     */
    protected void showError(String message) {
        hideLoading();
        if (message != null) {
            UiUtils.showError(getActivity(), message);
        }
    }

    protected boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * In a tab of the main screen the request goes through the top-level activity (ActivityMain's
     * command 3), otherwise through this screen's activity.
     */
    public void runWithPermissions(String[] permissions, Runnable onGranted, Runnable onDenied) {
        Activity activity = getActivity();
        if (activity.getParent() != null) {
            ObserverManager.notifyOne(ObserverManager.ObserverId.ACTIVITY_MAIN, 3, permissions, onGranted, onDenied);
        } else {
            ((BaseActivity) activity).requestPermissionsOrRun(permissions, onGranted, onDenied);
        }
    }

    protected void hideKeyboard() {
        Activity activity = getActivity();
        View focus = activity.getCurrentFocus() != null ? activity.getCurrentFocus() : rootView;
        if (focus != null) {
            InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /**
     * True, with the warning shown and the field focused, when input is empty.
     */
    protected boolean warnIfEmpty(EditText input, String warning) {
        if (input.getText().toString().trim().length() == 0) {
            UiUtils.showWarning(getActivity(), warning);
            input.requestFocus();
            return true;
        }
        return false;
    }

    // ------------- cache

    protected void attachView(com.mq.zaldevel.base.BaseContractView view) {
        contractView = view;
    }

    /**
     * Hands the cached model of cls (null when none) to the attached view.
     */
    protected void loadCache(Class<?> cls) {
        ModelCacheExt cache = ModelCacheExt.loadModelFromCache(getActivity(), cls);
        if (contractView != null) {
            contractView.onCacheLoaded(cache);
        }
    }

    protected void saveCache(ModelCacheExt model, Class<?> cls) {
        model.saveModelToCache(getActivity(), cls);
    }

    // ------------- refresh and language

    /**
     * On resume: a language changed while this screen was away is applied now.
     */
    protected void refreshScreen() {
        if (language != null && !language.equals(AppHelper.getCurrentLanguage(getActivity()))) {
            onLanguageChanged();
        }
    }

    /**
     * The app language changed: labels are read again, data is to be loaded again.
     */
    public void onLanguageChanged() {
        language = AppHelper.getCurrentLanguage(getActivity());
        needsRefresh = true;
        updateTitle();
    }

    // ------------- shared actions

    protected void showRechargeDialog(RechargeDialog.RechargeListener listener) {
        new RechargeDialog(getActivity(), listener, this).show();
    }

    /**
     * The recharge dialog's scratch-card choice.
     */
    public void openScratchCardRecharge() {
        openFragment(new CardTopUpFragment());
    }

    protected void openQrScanner(final QrScanFragment.QrScanListener listener) {
        runWithPermissions(new String[]{Manifest.permission.CAMERA}, new Runnable() {
            @Override
            public void run() {
                openFragment(new QrScanFragment().setCallback(listener));
            }
        }, null);
    }

    protected void loadAvatar(ImageView imageView, int placeholder) {
        String path = PrefsHelper.getString(getActivity(), KEY_AVATAR_PATH, null);
        if (path != null && new File(path).exists()) {
            Glide.with(getActivity()).load(new File(path)).placeholder(placeholder).into(imageView);
        } else {
            imageView.setImageResource(placeholder);
        }
    }

    /**
     * Keeps path as the avatar and has the other screens show it when they come back.
     */
    protected void updateAvatar(String path) {
        if (path == null) {
            return;
        }
        PrefsHelper.putString(getActivity(), KEY_AVATAR_PATH, path);
        ObserverManager.notifyAll(7);
    }

    /**
     * Lets the user pick a photo; pickPhotoDone gets a copy of it in the app's files.
     */
    protected void pickPhoto() {
        startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_PICK_PHOTO);
    }

    protected void pickPhotoDone(String imagePath) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PICK_PHOTO && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            File file = new File(getActivity().getDir("imageDir", Context.MODE_PRIVATE), System.currentTimeMillis() + "avatar.jpg");
            try (InputStream in = getActivity().getContentResolver().openInputStream(data.getData());
                 OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            } catch (IOException e) {
                Logger.logException(tag, e);
                return;
            }
            pickPhotoDone(file.getAbsolutePath());
        }
    }

    protected boolean isSessionValid() {
        return sessionApi.isLoggedIn();
    }

    /**
     * The gateway no longer accepts the session.
     */
    protected void handleUnauthorized() {
        UiUtils.showError(getActivity(), errorMessage);
        logout();
    }

    /**
     * Signs out and starts the app again at its first screen.
     */
    protected void logout() {
        Activity activity = getActivity();
        sessionApi.logout(activity);
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
    }

    /**
     * The app's page in the store.
     */
    protected void openRating() {
        AppHelper.openUrl(getActivity(), "market://details?id=" + getActivity().getPackageName());
    }

    // ------------- nested types

    public interface RequestCallback extends com.mq.zaldevel.base.RequestCallback {
    }

    /**
     * A RequestCallback that is also told the failure (a ClientException with the gateway's
     * message) before onRequestFinish(false, null).
     */
    public static abstract class ApiCallback implements RequestCallback {
        protected void onError(Throwable e) {
        }
    }

    /**
     * Told once an action (requestAction) ends; result is its ModelDoAction, or null.
     */
    public interface ActionCallback {
        void onResult(boolean success, Object result);
    }

    public interface BaseContractView extends com.mq.zaldevel.base.BaseContractView {
    }
}
