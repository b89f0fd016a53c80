// Stand-in for nabinbhandari's Android Permissions library (com.nabinbhandari.android:permissions),
// which is not served. Written from FrgmtBaseCall's call: what a caller hears back from Permissions.check.
package com.nabinbhandari.android.permissions;

import android.content.Context;

import java.util.ArrayList;

public abstract class PermissionHandler {

    /** All the permissions asked for are granted. */
    public abstract void onGranted();

    /** Some permissions were refused; deniedPermissions lists them. */
    public void onDenied(Context context, ArrayList<String> deniedPermissions) {
    }

    /**
     * Some refused permissions can no longer be asked for (the system shows no prompt for them).
     * Returning false passes the refusal on to onDenied as well.
     */
    public boolean onBlocked(Context context, ArrayList<String> blockedList) {
        return false;
    }
}
