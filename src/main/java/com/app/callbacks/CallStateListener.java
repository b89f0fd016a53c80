/*
 * Callback contract for call lifecycle events, from incoming or outgoing setup through connect,
 * end, release and error.
 */
package com.app.callbacks;

import org.linphone.core.LinphoneCall;

/**
 * 用来监听Call通话
 */
public interface CallStateListener {
    void incomingCall(LinphoneCall call);

    void outgoingInit();

    void callConnected();

    //通话状态：通讯结束
    void callEnd();

    void callReleased();

    void error();
}
