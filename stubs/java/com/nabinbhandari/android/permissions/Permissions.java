// Stand-in for nabinbhandari's Android Permissions library (com.nabinbhandari.android:permissions),
// which is not served. Written from FrgmtBaseCall's call Permissions.check(context, permissions, null,
// null, handler): it asks for the permissions not granted yet and reports to the handler.
package com.nabinbhandari.android.permissions;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.Map;

public class Permissions {

    /** Options of the prompt; the callers pass null. */
    public static class Options {
    }

    /**
     * Calls handler.onGranted() at once when every permission is granted. Otherwise asks the user
     * for the missing ones (context must be a FragmentActivity) and reports the answer.
     */
    public static void check(Context context, String[] permissions, String rationale, Options options,
                             PermissionHandler handler) {
        ArrayList<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            handler.onGranted();
            return;
        }
        RequestFragment request = new RequestFragment();
        request.permissions = missing.toArray(new String[0]);
        request.handler = handler;
        ((FragmentActivity) context).getSupportFragmentManager().beginTransaction()
                .add(request, RequestFragment.class.getName()).commit();
    }

    /** A view-less fragment that holds the system prompt and removes itself after the answer. */
    public static class RequestFragment extends Fragment {
        String[] permissions;
        PermissionHandler handler;

        private final ActivityResultLauncher<String[]> launcher = registerForActivityResult(
                new ActivityResultContracts.RequestMultiplePermissions(), this::onResult);

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            launcher.launch(permissions);
        }

        private void onResult(Map<String, Boolean> result) {
            Context context = requireContext();
            ArrayList<String> denied = new ArrayList<>();
            ArrayList<String> blocked = new ArrayList<>();
            for (String permission : permissions) {
                if (!Boolean.TRUE.equals(result.get(permission))) {
                    denied.add(permission);
                    if (!shouldShowRequestPermissionRationale(permission)) {
                        blocked.add(permission);
                    }
                }
            }
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (denied.isEmpty()) {
                handler.onGranted();
            } else if (blocked.isEmpty() || !handler.onBlocked(context, blocked)) {
                handler.onDenied(context, denied);
            }
        }
    }
}
