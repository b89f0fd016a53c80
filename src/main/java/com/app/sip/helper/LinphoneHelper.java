/*
 * Forwards the core's registration and call state events to at most one pair of listeners. The
 * instance is a lazy singleton; isReady reports whether it has been created, without creating it.
 * setCallbacks stores the listeners that the core callbacks read, and an event that comes while
 * its listener is null is dropped rather than queued.
 */
package com.app.sip.helper;

import com.app.callbacks.CallStateListener;
import com.app.callbacks.RegistrationListener;

import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreListenerBase;
import org.linphone.core.LinphoneProxyConfig;

/**
 * The core's listener that hands registration and call states on to the listeners of
 * CallManager.addCallback. LinphoneManager adds it to the core when it is ready by then.
 */
public class LinphoneHelper extends LinphoneCoreListenerBase {
    /**
     * Created only by getInstance and never reset here, so once isReady returns true it stays
     * true.
     */
    private static LinphoneHelper instance;

    private RegistrationListener registrationListener;
    private CallStateListener callStateListener;

    public static synchronized boolean isReady() {
        return instance != null;
    }

    public static synchronized LinphoneHelper getInstance() {
        if (instance == null) {
            instance = new LinphoneHelper();
        }
        return instance;
    }

    /**
     * One pair at a time: a later pair replaces the earlier one.
     */
    public void setCallbacks(RegistrationListener registrationListener, CallStateListener callStateListener) {
        // Either argument may be null, which silences that kind of event.
        this.registrationListener = registrationListener;
        this.callStateListener = callStateListener;
    }

    @Override
    public void registrationState(LinphoneCore lc, LinphoneProxyConfig cfg, LinphoneCore.RegistrationState cstate, String smessage) {
        if (registrationListener == null) {
            return;
        }
        // Each listed state calls one listener method with no arguments; the proxy config and
        // message are not passed on.
        switch (cstate) {
            case RegistrationOk:
                registrationListener.registrationOk();
                break;
            case RegistrationNone:
                registrationListener.registrationNone();
                break;
            case RegistrationProgress:
                registrationListener.registrationProgress();
                break;
            case RegistrationFailed:
                registrationListener.registrationFailed();
                break;
            case RegistrationCleared:
                registrationListener.registrationCleared();
                break;
        }
    }

    @Override
    public void callState(LinphoneCore lc, LinphoneCall call, LinphoneCall.State cstate, String message) {
        if (callStateListener == null) {
            return;
        }
        // Only IncomingReceived passes the call object on; any state not listed falls to default
        // and is ignored.
        switch (cstate) {
            case IncomingReceived:
                callStateListener.incomingCall(call);
                break;
            case OutgoingInit:
                callStateListener.outgoingInit();
                break;
            case Connected:
                callStateListener.callConnected();
                break;
            case CallEnd:
                callStateListener.callEnd();
                break;
            case CallReleased:
                callStateListener.callReleased();
                break;
            case Error:
                callStateListener.error();
                break;
            default:
                break;
        }
    }
}
