// Stand-in for liblinphone's org.linphone.core.PublishState (3.x Java API; the native library is not served).
// Only a parameter type of LinphoneCoreListener here.
package org.linphone.core;

public enum PublishState {
    None, Progress, Ok, Error, Expiring, Cleared
}
