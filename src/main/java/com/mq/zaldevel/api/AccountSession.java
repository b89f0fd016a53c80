package com.mq.zaldevel.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.mq.zaldevel.model.ModelSubAccountInfo;
import com.mq.zaldevel.model.ModelSubInfo;
import com.mq.zaldevel.model.ModelSubMainInfo;
import com.mq.zaldevel.model.ModelUserLogin;
import com.mq.zaldevel.model.cache.ModelCacheExt;
import com.mq.zaldevel.util.AppHelper;
import com.mq.zaldevel.util.Logger;
import com.mq.zaldevel.util.PrefsHelper;
import com.mq.zaldevel.util.UiUtils;
import com.vtg.app.mymytel.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's client of its API gateway, and the signed-in subscriber. Every request is one POST of
 * {wsCode, sessionId, token, language, wsRequest} as JSON to the gateway URL; the answer
 * {errorCode, errorMessage, result ...} goes through the request's parser off the main thread,
 * and the parser's onSuccess or onError runs on the main thread.
 */
public class AccountSession {

    private static final String TAG = "AccountSession";

    // The sign-in ws codes (the business ones are named by the screens).
    public static final String WS_LOGIN = "wsLogin";
    public static final String WS_LOGIN_OTP = "wsLoginOtp";
    public static final String WS_LOGIN_IP = "wsLoginByIp";
    public static final String WS_SEND_OTP = "wsSendOtp";
    public static final String WS_LOGOUT = "wsLogout";
    public static final String WS_REGISTER = "wsRegister";
    public static final String WS_FORGOT_PASSWORD = "wsForgotPassword";

    /**
     * Preference (PrefsHelper's file) that overrides the gateway URL of R.string.gateway_url.
     */
    public static final String KEY_GATEWAY_URL = "KEY_GATEWAY_URL";

    private static final String KEY_MODEL_USER_LOGIN = "KEY_MODEL_USER_LOGIN";

    public static final int SUB_TYPE_PREPAID = 1;

    /**
     * Told when the gateway no longer accepts the signed-in session (HTTP 401).
     */
    public interface Listener {
        void onSessionExpired();
    }

    private static AccountSession instance;

    public static synchronized AccountSession getInstance() {
        if (instance == null) {
            instance = new AccountSession();
        }
        return instance;
    }

    /**
     * One-shot: the next request goes without the signed-in session.
     */
    public boolean skipSessionCheck;

    /**
     * One-shot: the session shows no message of its own when the next request fails.
     */
    public boolean silentRequest;

    public Listener listener;

    // "en" or "my", read from the app setting at every request
    public String language = "my";

    // What the screens read and fill in after sign-in
    public ModelSubMainInfo mainInfo;
    public ModelSubAccountInfo subAccountInfo;
    public ModelSubInfo subInfo;

    private ModelUserLogin login;
    private String isdn;
    private int subType;

    private Context appContext;
    private boolean background;

    private final ObjectMapper mapper = new ObjectMapper();
    private final ExecutorService executor = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, TAG);
        thread.setDaemon(true);
        return thread;
    });

    public void login(Context context, String phone, String password, UserLoginParser parser) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("isdn", phone);
        params.put("password", password);
        post(context, WS_LOGIN, params, parser, false);
    }

    public void loginOtp(Context context, String phone, String otp, UserLoginParser parser) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("isdn", phone);
        params.put("otp", otp);
        post(context, WS_LOGIN_OTP, params, parser, false);
    }

    /**
     * Sign-in without typing: the gateway checks that ip is the address it gave isdn for (wsDetachIP).
     */
    public void loginByIp(Context context, String isdn, String ip, UserLoginParser parser) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("isdn", isdn);
        params.put("ip", ip);
        post(context, WS_LOGIN_IP, params, parser, false);
    }

    /**
     * Asks the gateway to send a sign-in OTP to phone.
     */
    public void sendOtp(Context context, String phone, VoidResponseParser parser) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("isdn", phone);
        post(context, WS_SEND_OTP, params, parser, false);
    }

    /**
     * Sign up in two steps: an empty otp asks for one, the OTP then creates the subscriber.
     */
    public void register(Context context, String phone, String password, String otp, VoidResponseParser parser) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("isdn", phone);
        params.put("password", password);
        params.put("otp", otp);
        post(context, WS_REGISTER, params, parser, false);
    }

    /**
     * Two steps: an empty actCode asks for an OTP, the OTP then has a new password sent.
     */
    public void forgotPassword(Context context, String phone, String actCode, VoidResponseParser parser) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("isdn", phone);
        params.put("otp", actCode);
        post(context, WS_FORGOT_PASSWORD, params, parser, false);
    }

    /**
     * Ends the session here at once and tells the gateway; its answer is not waited for.
     */
    public void logout(Context context) {
        post(context, WS_LOGOUT, null, new VoidResponseParser() {
            @Override
            protected void onSuccess(Object data) {
            }

            @Override
            protected void onError(String errorCode, String message, int code) {
            }
        }, true);
        endSession();
    }

    /**
     * An empty otp asks the gateway to send one for the action; the action is then sent again with it.
     */
    public void addOtpParam(Map<String, Object> params, String otp) {
        params.put("otp", otp);
    }

    public void request(Context context, String wsCode, Map<String, Object> params, ApiResponseParser parser) {
        boolean useSession = !skipSessionCheck;
        skipSessionCheck = false;
        post(context, wsCode, params, parser, useSession);
    }

    private void post(final Context context, final String wsCode, Map<String, Object> params,
                      final ApiResponseParser parser, boolean useSession) {
        if (context != null) {
            appContext = context.getApplicationContext();
            language = AppHelper.getCurrentLanguage(context);
        }
        final boolean silent = silentRequest;
        silentRequest = false;
        background = false;
        final boolean withSession = useSession && login != null;

        Map<String, Object> body = new LinkedHashMap<>();
        body.put("wsCode", wsCode);
        if (withSession) {
            body.put("sessionId", login.sessionId);
            body.put("token", login.token);
        }
        body.put("language", language);
        body.put("wsRequest", params != null ? params : new HashMap<String, Object>());
        final String url = getGatewayUrl();

        byte[] bytes;
        try {
            bytes = mapper.writeValueAsBytes(body);
        } catch (IOException e) {
            Logger.logException(TAG, e);
            bytes = null;
        }
        final byte[] requestBody = bytes;
        executor.execute(() -> {
            int status = 0;
            String text = null;
            if (requestBody != null) {
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(30000);
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(requestBody);
                    }
                    status = connection.getResponseCode();
                    InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
                    text = in == null ? "" : readAll(in);
                } catch (IOException e) {
                    Logger.error(TAG, wsCode + " failed: " + Logger.describeThrowable(e));
                    status = 0;
                    text = null;
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
            Object data = null;
            String errorCode = null;
            ClientException failure = null;
            if (text != null) {
                Logger.debug(TAG, wsCode + " -> " + status);
                try {
                    JSONObject json = new JSONObject(text);
                    errorCode = json.isNull("errorCode") ? null : json.getString("errorCode");
                    data = parser.parseResponse(json);
                } catch (JSONException e) {
                    failure = new ClientException(3, Logger.describeThrowable(e), null);
                } catch (ClientException e) {
                    failure = e;
                }
            }
            final int httpStatus = status;
            final boolean answered = text != null;
            final Object result = data;
            final String code = errorCode;
            final ClientException error = failure;
            new Handler(Looper.getMainLooper()).post(() ->
                    finish(context, parser, answered, httpStatus, result, code, error, silent, withSession));
        });
    }

    private void finish(Context context, ApiResponseParser parser, boolean answered, int status, Object data,
                        String errorCode, ClientException error, boolean silent, boolean withSession) {
        if (!answered) {
            if (parser.shouldRetry()) {
                return;
            }
            parser.onError(null, null, 0);
            return;
        }
        if (error == null) {
            if (data instanceof ModelUserLogin) {
                keepLogin((ModelUserLogin) data);
            }
            parser.onSuccess(data);
            return;
        }
        if (status == 401 && withSession) {
            endSession();
            if (listener != null) {
                listener.onSessionExpired();
            }
        }
        // Generic requests carry no message to their screens, so the session shows it.
        if (parser instanceof ApiCallback && !silent && !background && context != null && error.getServerMessage() != null) {
            UiUtils.showError(context, error.getServerMessage());
        }
        parser.onError(errorCode, error.getServerMessage(), status);
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        try {
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private String getGatewayUrl() {
        if (appContext == null) {
            return null;
        }
        return PrefsHelper.getString(appContext, KEY_GATEWAY_URL, appContext.getString(R.string.gateway_url));
    }

    /**
     * A new sign-in: the subscriber's data of an earlier one is dropped.
     */
    private void keepLogin(ModelUserLogin user) {
        mainInfo = null;
        subAccountInfo = null;
        subInfo = null;
        restoreLogin(user);
        if (appContext != null) {
            ModelUserLogin.saveToCache(appContext, user);
        }
    }

    // The login answer carries the subscriber's number as username, and its subType.
    private void restoreLogin(ModelUserLogin user) {
        login = user;
        isdn = user.username;
        subType = 0;
        try {
            subType = new JSONObject(user.json).optInt("subType");
        } catch (Exception e) {
            Logger.logException(TAG, e);
        }
    }

    private void endSession() {
        login = null;
        isdn = null;
        subType = 0;
        mainInfo = null;
        subAccountInfo = null;
        subInfo = null;
        // The signed-out subscriber's cached screens go too: the next one sees none of them.
        PrefsHelper.removeKeys(appContext, new String[]{KEY_MODEL_USER_LOGIN, ModelSubMainInfo.KEY, ModelSubAccountInfo.KEY});
        ModelCacheExt.clearAll(appContext);
    }

    /**
     * Reads the saved sign-in back (when reload, or when none is kept); with none saved the session
     * is signed out.
     */
    public void refreshSession(boolean reload) {
        if (appContext == null || (!reload && login != null)) {
            return;
        }
        ModelUserLogin cached = ModelUserLogin.loadFromCache(appContext);
        if (cached != null) {
            restoreLogin(cached);
        } else {
            login = null;
            isdn = null;
            subType = 0;
        }
    }

    /**
     * The screen hands its context; background true means answers arriving from now on belong to a
     * screen that is not in front, so the session shows no message for them (until the next request).
     */
    public void attach(Context context, boolean background) {
        if (context != null) {
            appContext = context.getApplicationContext();
        }
        this.background = background;
    }

    public boolean isLoggedIn() {
        return login != null;
    }

    public String getIsdn() {
        return isdn;
    }

    /**
     * 1 prepaid, 2 postpaid, 0 when signed out.
     */
    public int getSubType() {
        return subType;
    }

    public boolean isPrepaid() {
        return subType == SUB_TYPE_PREPAID;
    }

    /**
     * The main balance, 0 until the account info is loaded.
     */
    public double getBalance() {
        return subAccountInfo != null && subAccountInfo.mainAcc != null ? subAccountInfo.mainAcc : 0;
    }

    public String getCustomerName() {
        return mainInfo != null ? mainInfo.name : null;
    }
}
