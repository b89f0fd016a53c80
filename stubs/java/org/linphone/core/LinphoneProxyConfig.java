// Stand-in for liblinphone's org.linphone.core.LinphoneProxyConfig (3.x Java API; the native library is not served):
// an account on a SIP proxy (LinphoneCore.createProxyConfig). done() with registration enabled makes the
// stand-in core register it on its next iterate().
package org.linphone.core;

public class LinphoneProxyConfig {
    private final LinphoneCore core;
    final LinphoneAddress identity;
    final String proxy;
    boolean registerEnabled;
    boolean registerPending;
    LinphoneCore.RegistrationState state = LinphoneCore.RegistrationState.RegistrationNone;

    LinphoneProxyConfig(LinphoneCore core, LinphoneAddress identity, String proxy, boolean registerEnabled) {
        this.core = core;
        this.identity = identity;
        this.proxy = proxy;
        this.registerEnabled = registerEnabled;
    }

    public LinphoneProxyConfig edit() {
        return this;
    }

    public LinphoneProxyConfig enableRegister(boolean value) {
        registerEnabled = value;
        return this;
    }

    public void done() {
        registerPending = registerEnabled;
    }

    /** The proxy's host: "sip:127.0.0.1:5060;transport=udp" gives 127.0.0.1. */
    String proxyHost() {
        String s = proxy.startsWith("sip:") ? proxy.substring(4) : proxy;
        int end = s.length();
        for (char c : new char[]{':', ';', '>'}) {
            int i = s.indexOf(c);
            if (i >= 0 && i < end) {
                end = i;
            }
        }
        return s.substring(0, end);
    }
}
