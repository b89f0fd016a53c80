package com.sipclient.phone;

import android.content.Context;
import android.util.Log;
import android.view.SurfaceView;

import com.app.callbacks.CallStateListener;
import com.app.callbacks.RegistrationListener;
import com.app.linphone.LinphoneManager;
import com.app.sip.helper.LinphoneHelper;

import org.linphone.core.LinphoneAddress;
import org.linphone.core.LinphoneCallParams;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreException;
import org.linphone.core.LinphoneCoreFactory;
import org.linphone.core.LinphoneProxyConfig;

/**
 * What the call screens ask of SIP, on the one LinphoneManager core: start and stop it, register an
 * account, dial, hang up, mute, speaker and video. Registration and call states come back through
 * the listeners given to addCallback.
 */
public class CallManager {
    private static final String TAG = "CallManager";

    private static SurfaceView[] remoteViews;
    private static SurfaceView[] localViews;

    /**
     * Starts the core. The helper is made first, so LinphoneManager adds it to the core.
     */
    public static void startService(Context context) {
        LinphoneHelper.getInstance();
        LinphoneManager.getInstance(context);
    }

    /**
     * Null before startService and after destroy.
     */
    public static LinphoneCore getCore() {
        return LinphoneManager.getCoreIfNotDestroyed();
    }

    public static void addCallback(RegistrationListener registrationListener, CallStateListener callStateListener) {
        LinphoneHelper.getInstance().setCallbacks(registrationListener, callStateListener);
    }

    /**
     * The account user@domain at the proxy domain, replacing any earlier one. login() registers it.
     */
    public static void setAccount(String user, String password, String domain) throws LinphoneCoreException {
        LinphoneCore lc = getCore();
        lc.clearProxyConfigs();
        lc.clearAuthInfos();
        LinphoneProxyConfig proxyConfig = lc.createProxyConfig("sip:" + user + "@" + domain, "sip:" + domain, null, false);
        lc.addAuthInfo(LinphoneCoreFactory.instance().createAuthInfo(user, password, null, domain));
        lc.addProxyConfig(proxyConfig);
        lc.setDefaultProxyConfig(proxyConfig);
    }

    public static void login() {
        LinphoneProxyConfig proxyConfig = getCore().getDefaultProxyConfig();
        proxyConfig.edit();
        proxyConfig.enableRegister(true);
        proxyConfig.done();
    }

    public static void setVideoEnabled(boolean enabled) {
        getCore().enableVideo(enabled, enabled);
    }

    /**
     * Dials number (a name at the account's domain, or a sip: address).
     */
    public static void callTo(String number, boolean video) {
        LinphoneCore lc = getCore();
        try {
            LinphoneAddress address = lc.interpretUrl(number);
            LinphoneCallParams params = lc.createCallParams(null);
            params.setVideoEnabled(video);
            lc.inviteAddressWithParams(address, params);
        } catch (LinphoneCoreException e) {
            Log.e(TAG, "callTo " + number, e);
        }
    }

    public static void hangUp() {
        LinphoneCore lc = getCore();
        if (lc != null) {
            lc.terminateAllCalls();
        }
    }

    public static void setMute(boolean mute) {
        LinphoneCore lc = getCore();
        if (lc != null) {
            lc.muteMic(mute);
        }
    }

    public static void setSpeaker(boolean speaker) {
        LinphoneCore lc = getCore();
        if (lc != null) {
            lc.enableSpeaker(speaker);
        }
    }

    /**
     * The remote video draws in remote[0] and the camera preview in local[0] while the screen is resumed.
     */
    public static void setVideoViews(SurfaceView[] remote, SurfaceView[] local) {
        remoteViews = remote;
        localViews = local;
        resume();
    }

    public static void resume() {
        LinphoneCore lc = getCore();
        if (lc != null && remoteViews != null) {
            lc.setVideoWindow(remoteViews[0]);
            lc.setPreviewWindow(localViews[0]);
        }
    }

    public static void pause() {
        LinphoneCore lc = getCore();
        if (lc != null) {
            lc.setVideoWindow(null);
            lc.setPreviewWindow(null);
        }
    }

    /**
     * Stops the core; the next startService makes a new one.
     */
    public static void destroy() {
        remoteViews = null;
        localViews = null;
        LinphoneManager.destroy();
    }
}
