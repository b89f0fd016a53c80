// Stand-in for liblinphone's org.linphone.core.LinphoneCoreListener (3.x Java API; the native library is not served).
// The stand-in core calls registrationState and callState; the rest are never called.
package org.linphone.core;

import java.nio.ByteBuffer;

public interface LinphoneCoreListener {
    void globalState(LinphoneCore lc, LinphoneCore.GlobalState state, String message);
    void callState(LinphoneCore lc, LinphoneCall call, LinphoneCall.State cstate, String message);
    void callStatsUpdated(LinphoneCore lc, LinphoneCall call, LinphoneCallStats stats);
    void callEncryptionChanged(LinphoneCore lc, LinphoneCall call, boolean encrypted, String authenticationToken);
    void registrationState(LinphoneCore lc, LinphoneProxyConfig cfg, LinphoneCore.RegistrationState cstate, String smessage);
    void newSubscriptionRequest(LinphoneCore lc, LinphoneFriend friend, String url);
    void notifyPresenceReceived(LinphoneCore lc, LinphoneFriend friend);
    void notifyReceived(LinphoneCore lc, LinphoneCall call, LinphoneAddress from, byte[] event);
    void notifyReceived(LinphoneCore lc, LinphoneEvent ev, String eventName, LinphoneContent content);
    void authenticationRequested(LinphoneCore lc, LinphoneAuthInfo authInfo, LinphoneCore.AuthMethod method);
    void messageReceived(LinphoneCore lc, LinphoneChatRoom cr, LinphoneChatMessage message);
    void messageReceivedUnableToDecrypted(LinphoneCore lc, LinphoneChatRoom room, LinphoneChatMessage message);
    void isComposingReceived(LinphoneCore lc, LinphoneChatRoom cr);
    void dtmfReceived(LinphoneCore lc, LinphoneCall call, int dtmf);
    void fileTransferProgressIndication(LinphoneCore lc, LinphoneChatMessage message, LinphoneContent content, int progress);
    void fileTransferRecv(LinphoneCore lc, LinphoneChatMessage message, LinphoneContent content, byte[] buffer, int size);
    int fileTransferSend(LinphoneCore lc, LinphoneChatMessage message, LinphoneContent content, ByteBuffer buffer, int size);
    void ecCalibrationStatus(LinphoneCore lc, LinphoneCore.EcCalibratorStatus status, int delayMs, Object data);
    void configuringStatus(LinphoneCore lc, LinphoneCore.RemoteProvisioningState state, String message);
    void show(LinphoneCore lc);
    void displayStatus(LinphoneCore lc, String message);
    void displayMessage(LinphoneCore lc, String message);
    void displayWarning(LinphoneCore lc, String message);
    void authInfoRequested(LinphoneCore lc, String realm, String username, String Domain);
    void friendListCreated(LinphoneCore lc, LinphoneFriendList list);
    void friendListRemoved(LinphoneCore lc, LinphoneFriendList list);
    void networkReachableChanged(LinphoneCore lc, boolean enable);
    void transferState(LinphoneCore linphoneCore, LinphoneCall linphoneCall, LinphoneCall.State state);
    void infoReceived(LinphoneCore linphoneCore, LinphoneCall linphoneCall, LinphoneInfoMessage linphoneInfoMessage);
    void subscriptionStateChanged(LinphoneCore linphoneCore, LinphoneEvent linphoneEvent, SubscriptionState subscriptionState);
    void publishStateChanged(LinphoneCore linphoneCore, LinphoneEvent linphoneEvent, PublishState publishState);
    void uploadProgressIndication(LinphoneCore linphoneCore, int i, int i1);
    void uploadStateChanged(LinphoneCore linphoneCore, LinphoneCore.LogCollectionUploadState logCollectionUploadState, String s);
}
