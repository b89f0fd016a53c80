/*
 * Holds one process-wide SIP core and keeps it running. getInstance builds the manager and copies
 * bundled raw files into the app's files directory. It then creates the core from two of those
 * files, applies media, codec and bandwidth settings, and starts a timer that runs the core's
 * iterate loop on the main thread. The static accessors return the cached instance or core; when
 * none is available they either throw or return null. destroy cancels the timer, tears the core
 * down and clears the singleton, so the next getInstance starts from scratch.
 */
package com.app.linphone;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.app.sip.helper.LinphoneHelper;
import com.brirodor.R;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Timer;
import java.util.TimerTask;

import org.linphone.core.LinphoneAddress;
import org.linphone.core.LinphoneAuthInfo;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCallStats;
import org.linphone.core.LinphoneChatMessage;
import org.linphone.core.LinphoneChatRoom;
import org.linphone.core.LinphoneContent;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreException;
import org.linphone.core.LinphoneCoreFactory;
import org.linphone.core.LinphoneCoreListener;
import org.linphone.core.LinphoneEvent;
import org.linphone.core.LinphoneFriend;
import org.linphone.core.LinphoneFriendList;
import org.linphone.core.LinphoneInfoMessage;
import org.linphone.core.LinphoneProxyConfig;
import org.linphone.core.PayloadType;
import org.linphone.core.PublishState;
import org.linphone.core.SubscriptionState;
import org.linphone.core.ToneID;
import org.linphone.mediastream.Log;

public class LinphoneManager implements LinphoneCoreListener {
    /**
     * The cached manager; getInstance fills it and destroy sets it back to null.
     */
    public static LinphoneManager instance;// 单例模式
    /**
     * True only from destroy until the next constructor run, so the accessors can tell a destroyed
     * manager apart from one never created.
     */
    private static boolean destroyed;

    private LinphoneCore core;//linphone核心类
    private String lpConfigPath = null;
    private String linphoneRcPath = null;//配置文件路径
    public String userConfigPath = null;
    private String rootCaPath = null;
    private String oldPhoneRingPath = null; //来电铃声
    private String ringbackPath = null;     //回传铃声
    private String playFilePath = null;     //播放文件
    private String chatDbPath = null;       //聊天记录路径
    private Context context;
    /**
     * Timer that drives core.iterate; destroy cancels it.
     */
    private Timer timer;

    public LinphoneManager(Context context) {
        this.context = context;

        // Turns on library debug logging before any core exists, so core creation is logged too.
        LinphoneCoreFactory.instance().setDebugMode(true, "northwind");
        // Resets the flag so a manager built after destroy counts as live again.
        destroyed = false;

        //文件存储路径
        String filePath = this.context.getFilesDir().getAbsolutePath();
        lpConfigPath = filePath + "/lpconfig.xsd";
        linphoneRcPath = filePath + "/linphonerc";
        userConfigPath = filePath + "/.linphonerc";
        rootCaPath = filePath + "/rootca.pem";  //证书
        oldPhoneRingPath = filePath + "/oldphone_mono.wav";     //来电铃声
        ringbackPath = filePath + "/ringback.wav";
        playFilePath = filePath + "/toy_mono.wav";
        chatDbPath = filePath + "/linphone-history.db";
    }

    /**
     * Once an instance exists, the context passed in is ignored. instance is assigned before
     * startLibLinphone runs, because configureCore reaches the core through the static
     * getLinphoneCore, which would throw while instance is still null.
     */
    public final static synchronized LinphoneManager getInstance(Context context) {
        if (instance != null) return instance;
        instance = new LinphoneManager(context);
        instance.startLibLinphone(context);

        return instance;
    }

    /**
     * Returns null instead of throwing when there is no usable manager. It can also return null
     * when an instance exists but core creation failed.
     */
    public static synchronized LinphoneCore getCoreIfNotDestroyed() {
        if (destroyed || instance == null) {
            Log.e("Trying to get linphone core while LinphoneManager already destroyed or not created");
            return null;
        } else {
            return getLinphoneCore();
        }
    }

    /**
     * Stops the iterate timer and the core. The next getInstance starts a new manager.
     */
    public static synchronized void destroy() {
        // Nothing to tear down when no manager was ever created.
        if (instance == null) return;
        destroyed = true;
        // Cancelling stops new iterate posts. Runnables already queued on the main looper belong
        // to this instance, and they see core set to null below and skip.
        if (instance.timer != null) instance.timer.cancel();
        if (instance.core != null) instance.core.destroy();
        instance.core = null;
        instance = null;
    }

    public static final boolean isInstanceCreated() {
        return instance != null;
    }


    public static final synchronized LinphoneCore getLinphoneCore() {
        // Yields null if startLibLinphone failed before assigning core.
        return getExistingInstance().core;
    }

    /**
     * Throws rather than returning null, with a different message for "destroyed" and "never
     * created".
     */
    public static final synchronized LinphoneManager getExistingInstance() {
        if (instance != null) {
            return instance;
        } else if (destroyed) {
            throw new RuntimeException("Linphone Manager was already destroyed. " +
                    "Better use getLcIfManagerNotDestroyed and check returned value");
        } else {
            throw new RuntimeException("Linphone Manager should be created before accessed");
        }
    }

    private synchronized void startLibLinphone(final Context context) {
        try {
            android.util.Log.e("LinphoneManager", "startLibLinphone");

            //复制配置文件raw 到安装目录
            copyRawResources();
            //创建初始化LinphoneCore
            core = LinphoneCoreFactory.instance().createLinphoneCore(this, userConfigPath, linphoneRcPath, null, context);
            // The helper is registered as an extra listener only if it is ready at this moment;
            // otherwise this just logs and does not retry.
            if (LinphoneHelper.isReady()) {
                core.addListener(LinphoneHelper.getInstance());
            } else {
                android.util.Log.e("LinphoneManager", "LinphoneHelper not ready");
            }
            // Configuration errors are caught here so the iterate timer still starts with whatever
            // settings were applied before the failure.
            try {
                configureCore();
            } catch (LinphoneCoreException ex) {
                Log.e(ex);
            }
            //调用触发c++层iterate被调用，该函数负责把消息传递给上层。
            TimerTask mTask = new TimerTask() {
                @Override
                public void run() {
                    //在主线程运行
                    Handler mHandler = new Handler(Looper.getMainLooper());
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Guards against a tick that was posted before destroy nulled the
                            // core.
                            if (core != null) {
                                try {
                                    core.iterate();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                }
            };
            timer = new Timer("Linphone Scheduler");
            // First run after 1000 ms, then every 20 ms, which is about 50 iterate posts per
            // second.
            timer.schedule(mTask, 1000, 20);
        } catch (Exception e) {
            // Any failure in copying, creation or timer setup ends up here and is only logged; the
            // instance stays cached.
            e.printStackTrace();
                                Log.e("LinphoneManager", "startLibLinphone: cannot start linphone");
        }
    }

    /**
     * 配置核心类参数
     */
    private synchronized void configureCore() throws LinphoneCoreException {
        // The context and user agent are set before the media files and devices.
        core.setContext(context);
        configureUserAgent();
        core.setRemoteRingbackTone(oldPhoneRingPath);
        core.setTone(ToneID.CallWaiting, oldPhoneRingPath);
        core.setRing(oldPhoneRingPath);
        core.setRootCA(rootCaPath);
        core.setPlayFile(playFilePath);
        core.setChatDatabasePath(chatDbPath);
        //摄像头
        configureVideoDevice();

        // For example, a device reporting 8 processors gives setCpuCount(8) to the media streamer.
        int cpuCount = Runtime.getRuntime().availableProcessors();
        Log.w("LinphoneManager", "MediaStreamer : " + cpuCount + " cores detected and configured");
        core.setCpuCount(cpuCount);
        // Uses the static accessor, which works only because getInstance stored instance before
        // calling startLibLinphone.
        Log.d("LinphoneManager", "Migration to multi transport result = " + getLinphoneCore().migrateToMultiTransport());
        core.setNetworkReachable(true);
        core.enableEchoCancellation(true);//开启取消回声
        core.enableAdaptiveRateControl(true); // 开启比特率自适应

        //修改配置
        ConfigUtils.getConfig(context).setInt("audio", "codec_bitrate_limit", 36); //设置音频编码器的比特率到36 kbits/s.
        core.setPreferredVideoSizeByName("720p");                       //在720p分辨率下开始视频
        core.setUploadBandwidth(1536);                                  //设置上行带宽在1536kbps
        core.setDownloadBandwidth(1536);
        // This keeps auto-initiate as it is and sets auto-accept to true. The next line then sets
        // auto-initiate to true while reading the now-true auto-accept, so both end up true.
        core.setVideoPolicy(core.getVideoAutoInitiatePolicy(), true);
        core.setVideoPolicy(true, core.getVideoAutoAcceptPolicy());
        // Turns on video capture and display together.
        core.enableVideo(true, true);

        // Runs last, after the bandwidth and video settings.
        enableCodecs();
    }

    private void enableCodecs() {
        // Enables every audio codec the core reports. A codec that throws is logged, and the loop
        // moves on to the rest.
        PayloadType pts[] = core.getAudioCodecs();
        for (PayloadType pt : pts) {
            try {
                core.enablePayloadType(pt, true);
            } catch (LinphoneCoreException e) {
                e.printStackTrace();
            }
        }

        pts = core.getVideoCodecs();
        for (PayloadType pt : pts) {
            try {
                // Logs each video codec's MIME type and clock rate before enabling it.
                android.util.Log.e("LinphoneManager", "setCodecMime: mime: " + pt.getMime() + " rate: " + pt.getRate());
                core.enablePayloadType(pt, true);
            } catch (LinphoneCoreException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 将原始资源文件复制到安装目录
     *
     * @throws IOException
     */
    private void copyRawResources() throws IOException {
        // Copies the ring, ringback and play sounds, both rc files, the lpconfig schema and the CA
        // file from raw resources to the paths set in the constructor.
        ConfigUtils.copyFromRaw(context, R.raw.oldphone_mono, oldPhoneRingPath);
        ConfigUtils.copyFromRaw(context, R.raw.ringback, ringbackPath);
        ConfigUtils.copyFromRaw(context, R.raw.toy_mono, playFilePath);
        // The default rc goes to userConfigPath and the factory rc to linphoneRcPath, matching the
        // argument order of createLinphoneCore.
        ConfigUtils.copyFromRaw(context, R.raw.linphonerc_default, userConfigPath);
        ConfigUtils.copyFromRaw(context, R.raw.linphonerc_factory, linphoneRcPath);
        ConfigUtils.copyFromRaw(context, R.raw.lpconfig, lpConfigPath);
        ConfigUtils.copyFromRaw(context, R.raw.rootca, rootCaPath);
    }

    /**
     * 配置用户代理
     */
    private void configureUserAgent() {
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            String version = pInfo.versionName;
            // Falls back to versionCode as text, e.g. versionCode 12 becomes "12".
            if (version == null)
                version = String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
            core.setUserAgent("Northwind", version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void configureVideoDevice() {
        // Picks video device index 1 of the devices the core enumerates.
        core.setVideoDevice(1);//使用1号摄像头
    }

    /**
     * Apart from fileTransferSend returning 0, the listener callbacks below do nothing. Anything
     * that reacts to core events has to go through the LinphoneHelper listener added in
     * startLibLinphone.
     */
    @Override
    public void globalState(LinphoneCore lc, LinphoneCore.GlobalState state, String message) {

    }

    @Override
    public void callState(LinphoneCore lc, LinphoneCall call, LinphoneCall.State cstate, String message) {

    }

    @Override
    public void callStatsUpdated(LinphoneCore lc, LinphoneCall call, LinphoneCallStats stats) {

    }

    @Override
    public void callEncryptionChanged(LinphoneCore lc, LinphoneCall call, boolean encrypted, String authenticationToken) {

    }

    /**
     * Registration changes are ignored here, so no RegistrationListener is notified by this class.
     */
    @Override
    public void registrationState(LinphoneCore lc, LinphoneProxyConfig cfg, LinphoneCore.RegistrationState cstate, String smessage) {

    }

    @Override
    public void newSubscriptionRequest(LinphoneCore lc, LinphoneFriend friend, String url) {

    }

    @Override
    public void notifyPresenceReceived(LinphoneCore lc, LinphoneFriend friend) {

    }

    @Override
    public void notifyReceived(LinphoneCore lc, LinphoneCall call, LinphoneAddress from, byte[] event) {

    }

    @Override
    public void notifyReceived(LinphoneCore lc, LinphoneEvent ev, String eventName, LinphoneContent content) {

    }

    @Override
    public void authenticationRequested(LinphoneCore lc, LinphoneAuthInfo authInfo, LinphoneCore.AuthMethod method) {

    }

    @Override
    public void messageReceived(LinphoneCore lc, LinphoneChatRoom cr, LinphoneChatMessage message) {

    }

    @Override
    public void messageReceivedUnableToDecrypted(LinphoneCore lc, LinphoneChatRoom room, LinphoneChatMessage message) {

    }

    @Override
    public void isComposingReceived(LinphoneCore lc, LinphoneChatRoom cr) {

    }

    @Override
    public void dtmfReceived(LinphoneCore lc, LinphoneCall call, int dtmf) {

    }

    @Override
    public void fileTransferProgressIndication(LinphoneCore lc, LinphoneChatMessage message, LinphoneContent content, int progress) {

    }

    @Override
    public void fileTransferRecv(LinphoneCore lc, LinphoneChatMessage message, LinphoneContent content, byte[] buffer, int size) {

    }

    @Override
    public int fileTransferSend(LinphoneCore lc, LinphoneChatMessage message, LinphoneContent content, ByteBuffer buffer, int size) {
        // Reports 0 bytes supplied for any outgoing file transfer chunk.
        return 0;
    }

    @Override
    public void ecCalibrationStatus(LinphoneCore lc, LinphoneCore.EcCalibratorStatus status, int delayMs, Object data) {

    }

    @Override
    public void configuringStatus(LinphoneCore lc, LinphoneCore.RemoteProvisioningState state, String message) {

    }

    @Override
    public void show(LinphoneCore lc) {

    }

    @Override
    public void displayStatus(LinphoneCore lc, String message) {

    }

    @Override
    public void displayMessage(LinphoneCore lc, String message) {

    }

    @Override
    public void displayWarning(LinphoneCore lc, String message) {

    }

    @Override
    public void authInfoRequested(LinphoneCore lc, String realm, String username, String Domain) {

    }

    @Override
    public void friendListCreated(LinphoneCore lc, LinphoneFriendList list) {

    }

    @Override
    public void friendListRemoved(LinphoneCore lc, LinphoneFriendList list) {

    }

    @Override
    public void networkReachableChanged(LinphoneCore lc, boolean enable) {

    }

    /**
     * Call transfer progress is ignored by this listener.
     */
    @Override
    public void transferState(LinphoneCore linphoneCore, LinphoneCall linphoneCall, LinphoneCall.State state) {

    }

    @Override
    public void infoReceived(LinphoneCore linphoneCore, LinphoneCall linphoneCall, LinphoneInfoMessage linphoneInfoMessage) {

    }

    @Override
    public void subscriptionStateChanged(LinphoneCore linphoneCore, LinphoneEvent linphoneEvent, SubscriptionState subscriptionState) {

    }

    @Override
    public void publishStateChanged(LinphoneCore linphoneCore, LinphoneEvent linphoneEvent, PublishState publishState) {

    }

    @Override
    public void uploadProgressIndication(LinphoneCore linphoneCore, int i, int i1) {

    }

    /**
     * Log upload state is ignored, like the upload progress callback above.
     */
    @Override
    public void uploadStateChanged(LinphoneCore linphoneCore, LinphoneCore.LogCollectionUploadState logCollectionUploadState, String s) {

    }
}
