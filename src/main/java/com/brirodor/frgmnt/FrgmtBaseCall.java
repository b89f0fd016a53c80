/*
 * Drives a SIP call screen: it fetches or creates a softphone device through a REST API, logs the
 * SIP client in with that device's credentials, dials callNumber once registration succeeds, and
 * shows a call timer. onStart runs checkNetWorkConnection, which builds the Retrofit service and
 * calls getDeviceId. An empty device list leads to createDevice; otherwise getSipAccount reads the
 * first device. Both paths end in connectToCallService, a hook for subclasses that can call
 * connectToCallServiceWithPemission. The isCalling flag keeps onStart, the network check and
 * registrationOk from starting a second call, and requestAccountSuccess decides what a retry
 * repeats.
 */
package com.brirodor.frgmnt;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.TextView;

import com.brirodor.BriroDor;
import com.brirodor.R;
import com.brirodor.api.IRequestAccountAPIService;
import com.brirodor.dialog.CustomDialog;
import com.brirodor.model.CreateDeviceModel;
import com.brirodor.model.CreateSipAccountModel;
import com.brirodor.model.GetDeviceModel;
import com.brirodor.model.GetSipAccountModel;
import com.brirodor.util.LogUtil;
import com.nabinbhandari.android.permissions.PermissionHandler;
import com.nabinbhandari.android.permissions.Permissions;
import com.sipclient.phone.CallManager;
import com.app.callbacks.CallStateListener;
import com.app.callbacks.RegistrationListener;
import com.sipclient.phone.service.CoreStatus;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import org.linphone.core.LinphoneCall;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class FrgmtBaseCall extends BaseFrgmt implements CallStateListener {

    /**
     * SIP login name and password, filled from the API response and passed to
     * CallManager.setAccount.
     */
    protected String userName;
    protected String password;
    protected String domain;
    protected String proxy;
    protected String port;
    /**
     * Created by startCountCallTime and cancelled by stopCountCallTime; it is never cleared to
     * null.
     */
    protected Timer timer;
    /**
     * Written by the call callbacks and the timer without a null check, so it must be assigned
     * before a call starts.
     */
    protected TextView textTime;
    protected String callNumber;
    /**
     * Boxed flag unboxed in callConnected and registrationOk; it must be set before either runs.
     */
    protected Boolean isVideo;
    /**
     * API account id, token and user name come from the public setters and are sent with every
     * account request.
     */
    protected String apiAccountId;
    protected String apiToken;
    protected String apiUserName;
    protected boolean isOnResume = true;
    protected boolean isSpeakerOn = false;

    /**
     * Built by initApiService; getDeviceId, createDevice and getSipAccount all need it, so a
     * retry's getDeviceId relies on an earlier online network check having built it.
     */
    private IRequestAccountAPIService apiService;
    /**
     * Elapsed call seconds: incremented on the timer thread, read on the main thread, and reset to
     * zero by stopCountCallTime.
     */
    private int second = 0;

    /**
     * Becomes true once SIP credentials are stored; after that, doTryAgain skips the API lookup
     * and only repeats the login.
     */
    private boolean requestAccountSuccess = false;
    private String createDeviceData = "{\"data\":{\"enabled\":true,\"device_type\":\"softphone\"," +
            "\"media\":{\"audio\":{\"codecs\":[\"PCMU\",\"PCMA\"]},\"video\":{\"codecs\":[\"VP8\"]}}" +
            ",\"sip\":{\"username\":\"{username}\",\"password\":\"{password}\",\"expire_seconds\":360,\"" +
            "invite_format\":\"contact\",\"method\":\"password\"},\"name\":\"{username}\"}}";

    /**
     * Replaced in the constructor by the configured base URL before initApiService reads it.
     */
    private String baseUrl = "https://callcenter.example:8001";

    public FrgmtBaseCall() {
        // BriroDor.instance must be initialized before this fragment is constructed. domain
        // and proxy both take the SIP proxy, and proxy is the value passed to setAccount.
        baseUrl = BriroDor.instance.getConfig().baseUrl;
        proxy = domain = BriroDor.instance.getConfig().sipProxy;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fixes the activity's orientation so it no longer follows the device sensor while this
        // call screen is up.
        this.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        // Starting the SIP service in onCreate lets it come up before onStart's network check
        // leads to a login.
        initLinphone();
        if (isNetworkConnected() && !isCalling) {
        }
    }

    /**
     * Starts the SIP service only while its core reports not ready, so a call after the core is up
     * does nothing.
     */
    public synchronized void initLinphone() {
        Log.e(TAG, "-------start init linphone");
        if (!CoreStatus.isReady()) {
            CallManager.startService(getContext());
        }
    }

    @Override
    public void outgoingInit() {
        Log.e(TAG, "outgoingInit: ");
        textTime.setText(getString(R.string.chat_dial_message_call_calling));
    }

    @Override
    public void callConnected() {
        Log.e(TAG, "callConnected: ");
        // Shows 00:00 at once because the timer's first tick only comes one second later.
        textTime.setText(String.format("%02d:%02d", 0, 0));
        startCountCallTime();
        if (isVideo) {
            // Empty in this class; a video subclass can override it to size the preview.
            setPreviewSize();
        }
    }

    @Override
    public void callEnd() {
        Log.e(TAG, "callEnd: ");
        // Stopping the timer also resets the seconds count to zero before the fragment closes
        // through doCloseDialog.
        stopCountCallTime();
        doCloseDialog();
    }

    @Override
    public void callReleased() {
        Log.e(TAG, "callReleased: ");
    }

    @Override
    public void error() {
        Log.e(TAG, "callError: ");
        // The call is over, so a retry's registrationOk dials again.
        isCalling = false;
        showTryAgainDialog();
    }

    @Override
    protected void checkNetWorkConnection() {
        // When offline, the network dialog's Try again re-enters this method. When online and not
        // yet calling, the API service is rebuilt each time before the device lookup starts.
        if (!isNetworkConnected()) {
            showNotConnectNetworkDialog();
        } else if (!isCalling) {
            this.initApiService();
            this.getDeviceId();
        }
    }

    @Override
    protected void showNotConnectNetworkDialog() {
        try {
            // show dialog
            new CustomDialog(getContext()).setTitle("")
                    .setMess(getString(R.string.message_error_connect_network))
                    .setButtonPositive(getString(R.string.label_btn_try_again), null)
                    .setButtonNegative(getString(R.string.label_btn_close), null)
                    .setListener(new CustomDialog.Listener() {

                        @Override
                        public void onOK(CustomDialog dialog) {
                            dialog.dismiss();
                            // check internet connection again
                            checkNetWorkConnection();
                        }

                        @Override
                        public void onCancel(CustomDialog dialog) {

                            super.onCancel(dialog);

                            // close dialog
                            doCloseDialog();
                        }

                        @Override
                        public void onClose(CustomDialog dialog) {
                            super.onClose(dialog);
                            // close dialog
                            doCloseDialog();
                        }

                    })
                    .show();

        } catch (Exception e) {
            LogUtil.d("", e);
        }
    }

    @Override
    protected boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getContext()
                .getSystemService(getContext().CONNECTIVITY_SERVICE);

        return cm.getActiveNetworkInfo() != null;
    }

    @Override
    public void incomingCall(final LinphoneCall pMLinphoneCall) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // While visible, the hardware volume keys adjust the voice-call stream instead of the
        // default stream.
        CallManager.resume();
        getActivity().setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Coming back to the foreground during a call skips the lookup; before a call, every start
        // repeats it.
        if (!isCalling) {
            checkNetWorkConnection();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.e("", "onPause");
        CallManager.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // With instance retention, onDestroy does not run on configuration changes, so the SIP
        // manager is torn down only when the fragment is finally removed.
        CallManager.destroy();
    }

    // region Video Call
    protected void setupVideoViews(){

    }

    protected void setPreviewSize(){

    }
    // endregion

    // region Create device api
    protected void initApiService() {
        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
        // bodies carry SIP passwords, so they are not logged
        httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.addInterceptor(httpLoggingInterceptor);

        // Gson maps the JSON bodies to the model classes; each online network check replaces this
        // service with a new one.
        apiService = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create())
                // answers reach the screen on the main thread, as Retrofit does on a device
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .client(builder.build())
                .build()
                .create(IRequestAccountAPIService.class);
    }

    protected void getDeviceId() {
        // A 401 response means the API token was refused, so the close dialog runs, which also
        // reports the invalid token. A missing body or a status other than success offers a retry.
        // With data of length 0, a device is created. With two devices, only data[0].id is used.
        Call<GetDeviceModel> call = apiService.getDeviceId(apiAccountId, apiUserName, apiToken);
        call.enqueue(new Callback<GetDeviceModel>() {

            @Override
            public void onResponse(Call<GetDeviceModel> call, Response<GetDeviceModel> response) {
                if (response.code() == 401) {
                    showCloseDialog();
                    return;
                }

                GetDeviceModel result = response.body();
                if (result == null || !SUCCESS_STATE.equals(result.status)) {
                    showTryAgainDialog();
                    return;
                }

                String ouput = "get device status: " + result.status;
                String data = "";
                // When data is null, neither branch runs and only the log line follows, so the
                // flow stops here.
                if (result.data != null && result.data.length == 0) {
                    createDevice();
                } else if (result.data != null && result.data.length > 0) {
                    data = result.data[0].id;
                    getSipAccount(data);
                }

                ouput += " id: " + data;
                Log.d("callsdk", ouput);
            }

            @Override
            public void onFailure(Call<GetDeviceModel> call, Throwable t) {
                // Transport failures are logged and offer a retry.
                Log.d("callsdk", "get device error");
                showTryAgainDialog();
            }

        });
    }

    protected void createDevice() {
    // The device is named after apiUserName and gets an 8-character random SIP password; the
    // server's reply, not these local values, supplies the login credentials.
    CreateDeviceModel createDeviceModel = new CreateDeviceModel();
    createDeviceModel.data.setName(apiUserName);
    createDeviceModel.data.sip.setUsername(apiUserName);
    createDeviceModel.data.sip.setPassword(getRandomPassword());

        Call<CreateSipAccountModel> call = apiService.createSipAccount(apiAccountId, apiToken, createDeviceModel);
        call.enqueue(new Callback<CreateSipAccountModel>() {

            @Override
            public void onResponse(Call<CreateSipAccountModel> call, Response<CreateSipAccountModel> response) {
                CreateSipAccountModel result = response.body();
                if (result == null || !SUCCESS_STATE.equals(result.status)) {
                    showTryAgainDialog();
                    return;
                }

                // Port is fixed at the SIP default 5060 whatever the server returns.
                userName = result.data.name;
                password = result.data.sip.password;
                port = "5060";
                // Set before connecting so that a later retry goes straight back to
                // connectToCallService.
                requestAccountSuccess = true;
                connectToCallService();
            }

            @Override
            public void onFailure(Call<CreateSipAccountModel> call, Throwable t) {
                Log.d("callsdk", "create device error");
                showTryAgainDialog();
            }

        });

    }

    private String getRandomPassword() {
        // Eight picks from the 62-character alphabet (10 digits, 26 lower case, 26 upper case)
        // give 62^8, about 2.2 × 10^14, possible passwords.
        return generateRandomChars(ALLOWED_CHARACTERS, 8);
    }

    // region get random string
    private static final String ALLOWED_CHARACTERS ="0123456789qwertyuiopasdfghjklzxcvbnmQWERTYUIOPASDFGHJKLZXCVBNM";

    /**
     * One shared SecureRandom serves every generated password.
     */
    private static final Random random = new SecureRandom();
    /**
     * Each of the length positions picks a uniform index into candidateChars, so length 0 returns
     * "" and an empty candidateChars makes nextInt(0) throw IllegalArgumentException.
     */
    public static String generateRandomChars(String candidateChars, int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(candidateChars.charAt(random.nextInt(candidateChars.length())));
        }

        return sb.toString();
    }
    // endregion

    protected void connectToCallService() {

    }

    protected void connectToCallServiceWithPemission(String[] permissions) {
        // Returns silently when detached, since the permission check and the dialogs both need a
        // live context.
        if (getContext() == null || !isAdded()) {
            return;
        }

        // register to registerStateListener
        CallManager.addCallback(new RegistrationListener() {

            @Override
            public void registrationOk() {
                super.registrationOk();
                Log.e(TAG, "registrationOk: ");
                // The isCalling guard makes a repeated registration dial only once; the flag is
                // set right after callTo.
                if (!isCalling) {
                    Log.e("calling",isCalling+"");
                    CallManager.setVideoEnabled(isVideo);
                    textTime.setText(getString(R.string.chat_dial_message_call_connecting));
                    CallManager.callTo(callNumber, isVideo);
                    isCalling = true;
                }
            }

            @Override
            public void registrationFailed() {
                super.registrationFailed();
                Log.e(TAG, "registrationFailed: ");
            }
        }, this);

        // On grant, the account is set with proxy as its server and login starts. A denial or a
        // blocked permission shows a dialog whose only button closes the fragment.
        Permissions.check(getContext(), permissions, null, null, new PermissionHandler() {

            @Override
            public void onGranted() {
                Log.e("callsdk", "connectToCallService");
                try {
                    CallManager.setAccount(userName, password, proxy);
                    CallManager.login();
                } catch (Exception e) {
                    Log.e("callsdk", String.valueOf(e.getMessage()));
                    // Retries at once without a dialog; because requestAccountSuccess is already
                    // true here, doTryAgain re-enters connectToCallService.
                    doTryAgain();
                }
            }

            @Override
            public void onDenied(Context context, ArrayList<String> deniedPermissions) {
                showNotiPermissionDialog();
            }

            @Override
            public boolean onBlocked(Context context, ArrayList<String> blockedList) {
                showNotiPermissionDialog();
                return true;
            }
        });

    }

    protected void getSipAccount(String deviceId) {
        // Looks up the stored SIP credentials of an existing device. When data or its sip part is
        // null, nothing further happens.
        Call<GetSipAccountModel> call = apiService.getSipAccount(apiAccountId, deviceId, apiToken);
        call.enqueue(new Callback<GetSipAccountModel>() {

            @Override
            public void onResponse(Call<GetSipAccountModel> call, Response<GetSipAccountModel> response) {
                GetSipAccountModel result = response.body();
                if (result == null || !SUCCESS_STATE.equals(result.status)) {
                    showTryAgainDialog();
                    return;
                }

                Log.d("callsdk", "get sip account status: " + result.status);

                if (result.data != null && result.data.sip != null) {
                    userName = result.data.name;
                    password = result.data.sip.password;
                    port = "5060";
                    requestAccountSuccess = true;
                    connectToCallService();
                }
            }

            @Override
            public void onFailure(Call<GetSipAccountModel> call, Throwable t) {
                Log.d("callsdk", "get sip account error");
                showTryAgainDialog();
            }

        });
    }

    /**
     * Try again dismisses and calls doTryAgain; the negative button or cancelling closes the
     * fragment. It uses getActivity(), so a detached fragment fails here and is only logged.
     */
    protected void showTryAgainDialog(){

        try {
            // show dialog
            new CustomDialog(getActivity()).setTitle("")
                    .setMess(getString(R.string.message_error_create_video_call))
                    .setButtonNegative(getString(R.string.label_btn_close), null)
                    .setButtonPositive(getString(R.string.label_btn_try_again), null)
                    .setListener(new CustomDialog.Listener() {

                        @Override
                        public void onOK(CustomDialog dialog) {
                            dialog.dismiss();
                            // try again
                            doTryAgain();
                        }

                        @Override
                        public void onClose(CustomDialog dialog) {
                            super.onClose(dialog);
                            // navigate to previous page
                            doCloseDialog();
                        }

                        @Override
                        public void onCancel(CustomDialog dialog) {
                            super.onCancel(dialog);
                            // navigate to previous page
                            doCloseDialog();
                        }
                    }).show();


        } catch (Exception e) {
            LogUtil.d("", e);
        }
    }

    private void doTryAgain(){

        // Before credentials exist, the whole lookup restarts at getDeviceId using the existing
        // apiService; afterwards, only the login step is repeated.
        if(!requestAccountSuccess) {
            getDeviceId();
            return;
        }

        connectToCallService();
    }
    // endregion

    protected void showNotiPermissionDialog() {

        try {
            // show dialog
            new CustomDialog(getContext()).setTitle("")
                    .setMess(getString(R.string.message_error_request_permission))
                    .hideButtonNegative()
                    .setButtonPositive(getString(R.string.label_btn_close), null)
                    .setListener(new CustomDialog.Listener() {

                        @Override
                        public void onOK(CustomDialog dialog) {
                            dialog.dismiss();
                            doCloseDialog();
                        }

                        @Override
                        public void onCancel(CustomDialog dialog) {
                            super.onCancel(dialog);
                            // navigate to previous page
                            doCloseDialog();
                        }

                    }).show();

        } catch (Exception e) {
            LogUtil.d("", e);
        }

    }

    protected void startCountCallTime() {
        // Stopping first means at most one timer ticks and the count restarts at zero.
        stopCountCallTime();
        timer = new Timer();
        // First tick after one second, then once a second. For example, second = 75 gives "01:15"
        // and second = 3600 gives "60:00".
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // Incremented on the timer thread; the text update is posted to the main looper,
                // where runOnUiThread runs it at once.
                second++;
                try {
                    Handler mainHandler = new Handler(Looper.getMainLooper());
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // After detach, getActivity() is null, and the resulting exception
                                // is caught and logged so the tick does nothing.
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        textTime.setText(String.format("%02d:%02d", second / 60, (second % 60)));
                                    }
                                });
                            } catch (Exception e) {
                                LogUtil.d("", e);
                            }
                        }
                    });
                } catch (Exception e) {
                    LogUtil.d("", e);
                }
            }
        }, 1000, 1000);
    }

    protected void stopCountCallTime() {
        if (timer != null) {
            timer.cancel();
        }
        second = 0;
    }

    protected void doEndCall() {
        // Cleared before hanging up, so the isCalling guards again allow a new lookup and dial.
        isCalling = false;
        CallManager.hangUp();
        stopCountCallTime();
        goBack();
    }

    /**
     * Shown for a 401 from the device lookup. Either closing path dismisses the fragment and then
     * calls triggerTokenInvalid on the shared instance.
     */
    private void showCloseDialog() {
        try {
            // show dialog
            new CustomDialog(getActivity()).setTitle("")
                    .setMess(getString(R.string.error_create_dial_call))
                    .hideButtonNegative()
                    .setButtonPositive(getString(R.string.label_btn_close), null)
                    .setListener(new CustomDialog.Listener() {

                        @Override
                        public void onOK(CustomDialog dialog) {
                            dialog.dismiss();
                            doCloseDialog();
                            BriroDor.instance.triggerTokenInvalid();
                        }

                        @Override
                        public void onCancel(CustomDialog dialog) {
                            super.onCancel(dialog);
                            // navigate to previous page
                            doCloseDialog();
                            BriroDor.instance.triggerTokenInvalid();
                        }

                    }).show();

        } catch (Exception e) {
            LogUtil.d("", e);
        }

    }

    protected boolean isOnSpeaker() {
        // Returns true only when no wired headset is plugged in.
        boolean isWiredHeadsetOn = ((AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE)).isWiredHeadsetOn();
        return !isWiredHeadsetOn;
    }

    public void setApiUserName(String apiUserName) {
        this.apiUserName = apiUserName;
    }

    public void setApiAccountId(String apiAccountId) {
        this.apiAccountId = apiAccountId;
    }

    public void setApiToken(String apiToken) {
        this.apiToken = apiToken;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // getTheme() returns the MY_DIALOG style set in onCreate, and the overridden back key
        // leaves the call screen open.
        return new Dialog(getActivity(), getTheme()) {
            @Override
            public void onBackPressed() {
                // back press is ignored during a call
            }
        };
    }

    /**
     * Set true in registrationOk after dialing and false in error and doEndCall; callEnd leaves it
     * unchanged.
     */
    public boolean isCalling = false;

}
