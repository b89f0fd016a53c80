// Stand-in for liblinphone's org.linphone.core.LinphoneCoreException (3.x Java API; the native library is not served).
package org.linphone.core;

public class LinphoneCoreException extends Exception {
    public LinphoneCoreException(String detailMessage) {
        super(detailMessage);
    }
}
