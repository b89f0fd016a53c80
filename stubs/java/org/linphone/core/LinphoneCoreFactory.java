// Stand-in for liblinphone's org.linphone.core.LinphoneCoreFactory (3.x Java API; the native library is not served).
package org.linphone.core;

public class LinphoneCoreFactory {
    private static final LinphoneCoreFactory INSTANCE = new LinphoneCoreFactory();

    public static LinphoneCoreFactory instance() {
        return INSTANCE;
    }

    public void setDebugMode(boolean enable, String tag) {
    }

    /**
     * The config file paths are taken as given: the stand-in core keeps its settings in memory.
     */
    public LinphoneCore createLinphoneCore(LinphoneCoreListener listener, String userConfig, String factoryConfig,
                                           Object userdata, Object context) throws LinphoneCoreException {
        return new LinphoneCore(listener);
    }

    public LinphoneAuthInfo createAuthInfo(String username, String password, String realm, String domain) {
        return new LinphoneAuthInfo(username, password, realm, domain);
    }
}
