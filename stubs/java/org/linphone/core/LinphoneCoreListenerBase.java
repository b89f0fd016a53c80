// Stand-in for liblinphone's org.linphone.core.LinphoneCoreListenerBase (3.x Java API; the native library is
// not served): every LinphoneCoreListener method with an empty body, to override the ones needed.
package org.linphone.core;

import java.nio.ByteBuffer;

public class LinphoneCoreListenerBase implements LinphoneCoreListener {
    @Override
    public void globalState(LinphoneCore lc, LinphoneCore.GlobalState state, String message) {}

    @Override
    public void callState(LinphoneCore lc, LinphoneCall call, LinphoneCall.State cstate, String message) {}

    @Override
    public void callStatsUpdated(LinphoneCore lc, LinphoneCall call, LinphoneCallStats stats) {}

    @Override
    public void callEncryptionChanged(LinphoneCore lc, LinphoneCall call, boolean encrypted, String authenticationToken) {}

    @Override
    public void registrationState(LinphoneCore lc, LinphoneProxyConfig cfg, LinphoneCore.RegistrationState cstate, String smessage) {}

    @Override
    public void newSubscriptionRequest(LinphoneCore lc, LinphoneFriend friend, String url) {}

    @Override
    public void notifyPresenceReceived(LinphoneCore lc, LinphoneFriend friend) {}

    @Override
    public void notifyReceived(LinphoneCore lc, LinphoneCall call, LinphoneAddress from, byte[] event) {}

    @Override
    public void notifyReceived(LinphoneCore lc, LinphoneEvent ev, String eventName, LinphoneContent content) {}

    @Override
    public void authenticationRequested(LinphoneCore lc, LinphoneAuthInfo authInfo, LinphoneCore.AuthMethod method) {}

    @Override
    public void messageReceived(LinphoneCore lc, LinphoneChatRoom cr, LinphoneChatMessage message) {}

    @Override
    public void messageReceivedUnableToDecrypted(LinphoneCore lc, LinphoneChatRoom room, LinphoneChatMessage message) {}

    @Override
    public void isComposingReceived(LinphoneCore lc, LinphoneChatRoom cr) {}

    @Override
    public void dtmfReceived(LinphoneCore lc, LinphoneCall call, int dtmf) {}

    @Override
    public void fileTransferProgressIndication(LinphoneCore lc, LinphoneChatMessage message, LinphoneContent content, int progress) {}

    @Override
    public void fileTransferRecv(LinphoneCore lc, LinphoneChatMessage message, LinphoneContent content, byte[] buffer, int size) {}

    @Override
    public int fileTransferSend(LinphoneCore lc, LinphoneChatMessage message, LinphoneContent content, ByteBuffer buffer, int size) {
        return 0;
    }

    @Override
    public void ecCalibrationStatus(LinphoneCore lc, LinphoneCore.EcCalibratorStatus status, int delayMs, Object data) {}

    @Override
    public void configuringStatus(LinphoneCore lc, LinphoneCore.RemoteProvisioningState state, String message) {}

    @Override
    public void show(LinphoneCore lc) {}

    @Override
    public void displayStatus(LinphoneCore lc, String message) {}

    @Override
    public void displayMessage(LinphoneCore lc, String message) {}

    @Override
    public void displayWarning(LinphoneCore lc, String message) {}

    @Override
    public void authInfoRequested(LinphoneCore lc, String realm, String username, String Domain) {}

    @Override
    public void friendListCreated(LinphoneCore lc, LinphoneFriendList list) {}

    @Override
    public void friendListRemoved(LinphoneCore lc, LinphoneFriendList list) {}

    @Override
    public void networkReachableChanged(LinphoneCore lc, boolean enable) {}

    @Override
    public void transferState(LinphoneCore linphoneCore, LinphoneCall linphoneCall, LinphoneCall.State state) {}

    @Override
    public void infoReceived(LinphoneCore linphoneCore, LinphoneCall linphoneCall, LinphoneInfoMessage linphoneInfoMessage) {}

    @Override
    public void subscriptionStateChanged(LinphoneCore linphoneCore, LinphoneEvent linphoneEvent, SubscriptionState subscriptionState) {}

    @Override
    public void publishStateChanged(LinphoneCore linphoneCore, LinphoneEvent linphoneEvent, PublishState publishState) {}

    @Override
    public void uploadProgressIndication(LinphoneCore linphoneCore, int i, int i1) {}

    @Override
    public void uploadStateChanged(LinphoneCore linphoneCore, LinphoneCore.LogCollectionUploadState logCollectionUploadState, String s) {}
}
