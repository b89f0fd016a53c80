// Stand-in for liblinphone's org.linphone.core.ToneID (3.x Java API; the native library is not served).
package org.linphone.core;

public enum ToneID {
    Undefined, Busy, CallWaiting, CallOnHold, CallLost
}
