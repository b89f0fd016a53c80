// Stand-in for liblinphone's org.linphone.core.LinphoneChatMessage (3.x Java API; the native library is not served).
// Only a parameter type of LinphoneCoreListener here: nothing makes one.
package org.linphone.core;

public interface LinphoneChatMessage {
}
