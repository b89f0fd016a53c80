// Stand-in for Firebase Remote Config's settings (com.google.firebase:firebase-config), which is not
// served. The app builds the default settings only.
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigSettings {

    private FirebaseRemoteConfigSettings() {
    }

    public static class Builder {
        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings();
        }
    }
}
