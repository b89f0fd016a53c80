// Stand-in for liblinphone's org.linphone.core.LinphoneAuthInfo (3.x Java API; the native library is not served):
// the credentials the stand-in core registers with (LinphoneCoreFactory.createAuthInfo).
package org.linphone.core;

public class LinphoneAuthInfo {
    final String username;
    final String password;
    final String realm;
    final String domain;

    LinphoneAuthInfo(String username, String password, String realm, String domain) {
        this.username = username;
        this.password = password;
        this.realm = realm;
        this.domain = domain;
    }
}
