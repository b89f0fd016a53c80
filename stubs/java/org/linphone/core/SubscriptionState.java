// Stand-in for liblinphone's org.linphone.core.SubscriptionState (3.x Java API; the native library is not served).
// Only a parameter type of LinphoneCoreListener here.
package org.linphone.core;

public enum SubscriptionState {
    None, OutoingInit, IncomingReceived, Pending, Active, Terminated, Error, Expiring
}
