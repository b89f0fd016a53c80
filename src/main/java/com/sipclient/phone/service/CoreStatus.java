package com.sipclient.phone.service;

import com.app.linphone.LinphoneManager;

/**
 * Whether the SIP core is up: started by CallManager.startService and not destroyed since.
 */
public class CoreStatus {

    public static boolean isReady() {
        return LinphoneManager.isInstanceCreated() && LinphoneManager.getLinphoneCore() != null;
    }
}
