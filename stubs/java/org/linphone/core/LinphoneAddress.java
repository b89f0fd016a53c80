// Stand-in for liblinphone's org.linphone.core.LinphoneAddress (3.x Java API; the native library is not served):
// sip:user@domain, as LinphoneCore.interpretUrl makes it.
package org.linphone.core;

public class LinphoneAddress {
    final String userName;
    final String domain;

    LinphoneAddress(String userName, String domain) {
        this.userName = userName;
        this.domain = domain;
    }

    /** Parses "sip:user@domain" (the "sip:" is optional); null when there is no user or domain. */
    static LinphoneAddress parse(String uri) {
        String s = uri.startsWith("sip:") ? uri.substring(4) : uri;
        int at = s.indexOf('@');
        if (at <= 0 || at == s.length() - 1) {
            return null;
        }
        return new LinphoneAddress(s.substring(0, at), s.substring(at + 1));
    }

    @Override
    public String toString() {
        return "sip:" + userName + "@" + domain;
    }
}
