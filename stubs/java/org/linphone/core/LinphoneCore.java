// Stand-in for liblinphone's org.linphone.core.LinphoneCore (3.x Java API; the native library is not served).
// A plain in-process core: it keeps what it is given, and iterate() runs SIP registration and outgoing calls
// against the call-centre stand-in (callcentre.CallCentreStub), which plays the SIP proxy on this machine:
//   registering: RegistrationProgress, then RegistrationOk, or RegistrationFailed (unknown user, wrong
//                password, or a proxy host that is not this machine's stand-in);
//   calling:     OutgoingInit (during the invite), then OutgoingProgress and OutgoingRinging, Connected and
//                StreamsRunning once the centre answers, or Error when it refuses; CallEnd when either side
//                hangs up; CallReleased on the iterate after CallEnd or Error.
package org.linphone.core;

import callcentre.CallCentreStub;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LinphoneCore {

    public enum GlobalState {
        GlobalOff, GlobalStartup, GlobalOn, GlobalShutdown, GlobalConfiguring
    }

    public enum RegistrationState {
        RegistrationNone, RegistrationProgress, RegistrationOk, RegistrationCleared, RegistrationFailed
    }

    public enum AuthMethod {
        HttpDigest, Tls
    }

    public enum EcCalibratorStatus {
        InProgress, Done, Failed, DoneNoEcho
    }

    public enum RemoteProvisioningState {
        ConfiguringSuccessful, ConfiguringFailed, ConfiguringSkipped
    }

    public enum LogCollectionUploadState {
        LogCollectionUploadStateInProgress, LogCollectionUploadStateDelivered, LogCollectionUploadStateNotDelivered
    }

    private final List<LinphoneCoreListener> listeners = new CopyOnWriteArrayList<>();
    private final LpConfig config = new LpConfig();
    private final List<LinphoneAuthInfo> authInfos = new ArrayList<>();
    private final List<LinphoneProxyConfig> proxyConfigs = new ArrayList<>();
    private LinphoneProxyConfig defaultProxyConfig;
    private final List<LinphoneCall> calls = new ArrayList<>();
    private final PayloadType[] audioCodecs = {new PayloadType("PCMU", 8000), new PayloadType("PCMA", 8000)};
    private final PayloadType[] videoCodecs = {new PayloadType("VP8", 90000)};
    private VideoSize preferredVideoSize = new VideoSize(640, 480);
    private int videoDevice;
    private boolean videoCaptureEnabled;
    private boolean videoDisplayEnabled;
    private boolean videoAutoInitiate;
    private boolean videoAutoAccept;
    private boolean micMuted;
    private boolean speakerEnabled;
    private Object videoWindow;
    private Object previewWindow;
    private boolean destroyed;

    LinphoneCore(LinphoneCoreListener listener) {
        listeners.add(listener);
    }

    // region settings the stand-in takes and has no use for
    public void setContext(Object context) {
    }

    public void setUserAgent(String name, String version) {
    }

    public void setRemoteRingbackTone(String file) {
    }

    public void setTone(ToneID id, String file) {
    }

    public void setRing(String path) {
    }

    public void setRootCA(String path) {
    }

    public void setPlayFile(String path) {
    }

    public void setChatDatabasePath(String path) {
    }

    public void setCpuCount(int count) {
    }

    /**
     * Always returns 0 and changes nothing here, whereas the real core migrates the
     * configuration's transport settings.
     */
    public int migrateToMultiTransport() {
        return 0;
    }

    public void setNetworkReachable(boolean isReachable) {
    }

    public void enableEchoCancellation(boolean enable) {
    }

    public void enableAdaptiveRateControl(boolean enable) {
    }

    public void setUploadBandwidth(int bw) {
    }

    public void setDownloadBandwidth(int bw) {
    }
    // endregion

    public LpConfig getConfig() {
        return config;
    }

    public void addListener(LinphoneCoreListener listener) {
        listeners.add(listener);
    }

    // region video
    public void setVideoDevice(int id) {
        videoDevice = id;
    }

    public int getVideoDevice() {
        return videoDevice;
    }

    /**
     * Only "720p", "vga" and "qvga" are known here; any other name, null included, leaves the size
     * as it was, while the real core knows more size names.
     */
    public void setPreferredVideoSizeByName(String name) {
        if ("720p".equals(name)) {
            preferredVideoSize = new VideoSize(1280, 720);
        } else if ("vga".equals(name)) {
            preferredVideoSize = new VideoSize(640, 480);
        } else if ("qvga".equals(name)) {
            preferredVideoSize = new VideoSize(320, 240);
        }
    }

    public VideoSize getPreferredVideoSize() {
        return preferredVideoSize;
    }

    public void setVideoPolicy(boolean autoInitiate, boolean autoAccept) {
        videoAutoInitiate = autoInitiate;
        videoAutoAccept = autoAccept;
    }

    public boolean getVideoAutoInitiatePolicy() {
        return videoAutoInitiate;
    }

    public boolean getVideoAutoAcceptPolicy() {
        return videoAutoAccept;
    }

    public void enableVideo(boolean vcapEnabled, boolean displayEnabled) {
        videoCaptureEnabled = vcapEnabled;
        videoDisplayEnabled = displayEnabled;
    }

    public void setVideoWindow(Object w) {
        videoWindow = w;
    }

    public void setPreviewWindow(Object w) {
        previewWindow = w;
    }
    // endregion

    // region codecs
    public PayloadType[] getAudioCodecs() {
        // A fixed list of two audio codecs (and one video codec below) whose enabled flag starts
        // false; the real core lists the codecs its build supports.
        return audioCodecs;
    }

    public PayloadType[] getVideoCodecs() {
        return videoCodecs;
    }

    public void enablePayloadType(PayloadType pt, boolean enable) throws LinphoneCoreException {
        pt.enabled = enable;
    }
    // endregion

    // region accounts
    public LinphoneProxyConfig createProxyConfig(String identity, String proxy, String route, boolean enableRegister)
            throws LinphoneCoreException {
        LinphoneAddress address = LinphoneAddress.parse(identity);
        if (address == null || proxy == null) {
            throw new LinphoneCoreException("Bad proxy config: " + identity + " at " + proxy);
        }
        return new LinphoneProxyConfig(this, address, proxy, enableRegister);
    }

    public void addProxyConfig(LinphoneProxyConfig proxyCfg) throws LinphoneCoreException {
        proxyConfigs.add(proxyCfg);
        proxyCfg.done();
    }

    public void setDefaultProxyConfig(LinphoneProxyConfig proxyCfg) {
        defaultProxyConfig = proxyCfg;
    }

    public LinphoneProxyConfig getDefaultProxyConfig() {
        return defaultProxyConfig;
    }

    public void clearProxyConfigs() {
        proxyConfigs.clear();
        defaultProxyConfig = null;
    }

    public void addAuthInfo(LinphoneAuthInfo info) {
        authInfos.add(info);
    }

    public void clearAuthInfos() {
        authInfos.clear();
    }
    // endregion

    // region calls
    /**
     * "sip:user@domain" as it is; a bare name ("voicecall") at the default account's domain.
     */
    public LinphoneAddress interpretUrl(String destination) throws LinphoneCoreException {
        LinphoneAddress address = LinphoneAddress.parse(destination);
        if (address != null) {
            return address;
        }
        if (defaultProxyConfig == null || destination.isEmpty() || destination.contains("@")) {
            throw new LinphoneCoreException("Cannot interpret " + destination);
        }
        return new LinphoneAddress(destination, defaultProxyConfig.identity.domain);
    }

    public LinphoneCallParams createCallParams(LinphoneCall call) {
        return new LinphoneCallParams(call == null ? videoCaptureEnabled : call.params.videoEnabled);
    }

    public LinphoneCall inviteAddressWithParams(LinphoneAddress to, LinphoneCallParams params)
            throws LinphoneCoreException {
        if (defaultProxyConfig == null) {
            throw new LinphoneCoreException("No account to call from");
        }
        LinphoneCall call = new LinphoneCall(defaultProxyConfig.identity, to, params);
        calls.add(call);
        setCallState(call, LinphoneCall.State.OutgoingInit, "Starting outgoing call");
        return call;
    }

    /**
     * Only copies the video flag and always returns 0, with no listener call, whereas the real
     * core renegotiates the call with the remote side.
     */
    public int updateCall(LinphoneCall call, LinphoneCallParams params) {
        if (params != null) {
            call.params.videoEnabled = params.videoEnabled;
        }
        return 0;
    }

    public LinphoneCall getCurrentCall() {
        for (LinphoneCall call : calls) {
            if (!isOver(call)) {
                return call;
            }
        }
        return null;
    }

    public int getCallsNb() {
        return calls.size();
    }

    public LinphoneCall[] getCalls() {
        return calls.toArray(new LinphoneCall[0]);
    }

    public void terminateAllCalls() {
        for (LinphoneCall call : new ArrayList<>(calls)) {
            if (!isOver(call)) {
                hangUpAtCentre(call);
                setCallState(call, LinphoneCall.State.CallEnd, "Call terminated");
            }
        }
    }

    public void muteMic(boolean isMuted) {
        micMuted = isMuted;
    }

    public boolean isMicMuted() {
        return micMuted;
    }

    public void enableSpeaker(boolean value) {
        speakerEnabled = value;
    }

    public boolean isSpeakerEnabled() {
        return speakerEnabled;
    }
    // endregion

    /**
     * Ends the calls without telling the listeners, which it drops; iterate() does nothing after it.
     */
    public void destroy() {
        for (LinphoneCall call : calls) {
            if (!isOver(call)) {
                hangUpAtCentre(call);
            }
        }
        calls.clear();
        listeners.clear();
        destroyed = true;
    }

    /**
     * One step of the SIP work: pending registrations, then each call's next state.
     */
    public void iterate() {
        for (LinphoneProxyConfig cfg : new ArrayList<>(proxyConfigs)) {
            if (!destroyed && cfg.registerPending) {
                cfg.registerPending = false;
                register(cfg);
            }
        }
        for (LinphoneCall call : new ArrayList<>(calls)) {
            if (!destroyed) {
                advance(call);
            }
        }
    }

    private void register(LinphoneProxyConfig cfg) {
        setRegistrationState(cfg, RegistrationState.RegistrationProgress, "Registration in progress");
        CallCentreStub centre = CallCentreStub.sipProxy(cfg.proxyHost());
        LinphoneAuthInfo auth = null;
        for (LinphoneAuthInfo info : authInfos) {
            // Matches on the user name alone, and the last match wins; realm and domain are
            // ignored here, whereas the real core looks auth infos up by them too.
            if (info.username.equals(cfg.identity.userName)) {
                auth = info;
            }
        }
        if (centre == null) {
            setRegistrationState(cfg, RegistrationState.RegistrationFailed, "io error");
        } else if (auth == null || !centre.sipRegister(cfg.identity.userName, auth.password)) {
            setRegistrationState(cfg, RegistrationState.RegistrationFailed, "Unauthorized");
        } else {
            setRegistrationState(cfg, RegistrationState.RegistrationOk, "Registration successful");
        }
    }

    private void advance(LinphoneCall call) {
        CallCentreStub centre = CallCentreStub.sipProxy(call.to.domain);
        switch (call.state) {
            case OutgoingInit:
                if (centre == null) {
                    setCallState(call, LinphoneCall.State.Error, "io error");
                } else if (!centre.sipInvite(call.from.userName, call.to.userName)) {
                    setCallState(call, LinphoneCall.State.Error, "Not Found");
                } else {
                    setCallState(call, LinphoneCall.State.OutgoingProgress, "Outgoing call in progress");
                    setCallState(call, LinphoneCall.State.OutgoingRinging, "Remote ringing");
                }
                break;
            case OutgoingRinging:
                // the centre answers on the next step
                if (centre == null || !centre.sipInCall(call.from.userName)) {
                    setCallState(call, LinphoneCall.State.CallEnd, "Call declined");
                    break;
                }
                if (call.params.videoEnabled) {
                    // The sent size here is a copy of the preferred size at connect time, not a
                    // size negotiated with the remote side as in the real core.
                    call.params.sentVideoSize = new VideoSize(preferredVideoSize.width, preferredVideoSize.height);
                }
                setCallState(call, LinphoneCall.State.Connected, "Connected");
                setCallState(call, LinphoneCall.State.StreamsRunning, "Streams running");
                break;
            case StreamsRunning:
                if (centre == null || !centre.sipInCall(call.from.userName)) {
                    setCallState(call, LinphoneCall.State.CallEnd, "Call terminated");
                }
                break;
            case CallEnd:
            case Error:
                calls.remove(call);
                setCallState(call, LinphoneCall.State.CallReleased, "Call released");
                break;
            default:
                break;
        }
    }

    private void hangUpAtCentre(LinphoneCall call) {
        CallCentreStub centre = CallCentreStub.sipProxy(call.to.domain);
        if (centre != null) {
            centre.sipBye(call.from.userName);
        }
    }

    private static boolean isOver(LinphoneCall call) {
        return call.state == LinphoneCall.State.CallEnd || call.state == LinphoneCall.State.Error
                || call.state == LinphoneCall.State.CallReleased;
    }

    private void setRegistrationState(LinphoneProxyConfig cfg, RegistrationState state, String message) {
        cfg.state = state;
        for (LinphoneCoreListener listener : listeners) {
            listener.registrationState(this, cfg, state, message);
        }
    }

    private void setCallState(LinphoneCall call, LinphoneCall.State state, String message) {
        call.state = state;
        for (LinphoneCoreListener listener : listeners) {
            listener.callState(this, call, state, message);
        }
    }
}
