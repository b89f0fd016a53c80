// Stand-in for liblinphone's org.linphone.core.LinphoneEvent (3.x Java API; the native library is not served).
// Only a parameter type of LinphoneCoreListener here: nothing makes one.
package org.linphone.core;

public interface LinphoneEvent {
}
