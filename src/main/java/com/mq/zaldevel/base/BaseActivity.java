/*
 * Hosts a single fragment container and manages its back stack and runtime permission requests.
 * onCreate puts the subclass's root fragment on the back stack as the first entry, so a count of
 * one marks the root. showFragment and replaceFragment push further entries. Back presses go first
 * to the current BaseFragment and, at the root, send the task to the background. Permission
 * requests store their callbacks under a fresh request code, which onRequestPermissionsResult uses
 * to find and run them.
 */
package com.mq.zaldevel.base;

import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.SparseArray;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.mq.zaldevel.util.Logger;
import com.vtg.app.mymytel.R;

/**
 * This is base activity, containing the fragment container.
 */
public abstract class BaseActivity extends FragmentActivity {

    /**
     * Static, so it is shared by every activity in the process. It is incremented before each use,
     * which makes the first request code 1001 and keeps codes distinct across activities.
     */
    private static int requestCodeCounter = 1000;
    protected String tag;


    /**
     * Maps request codes to their callbacks. Each entry is removed once its result arrives.
     */
    private SparseArray<PermissionRequest> pendingPermissions;


    public BaseActivity() {
        super();

        this.pendingPermissions = new SparseArray<>();
        this.tag = getClass().getCanonicalName();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain fragment_container, the id that every transaction here targets.
        setContentView(R.layout.fragment_activity);

        // On recreation the fragments restored by the fragment manager are dropped, so the root
        // added below is the only one and is the instance that the subclass keeps.
        if (savedInstanceState != null) {
            getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }

        // insert the root fragment
        FragmentTransaction transaction = getSupportFragmentManager()
                .beginTransaction();

        // The root is tagged and back-stack-named with its canonical class name. Being the first
        // entry, it gives the stack count of one that isRootFragment checks.
        Fragment rootFragment = createRootFragment();
        String fragmentName = rootFragment.getClass()
                .getCanonicalName();

        transaction.add(R.id.fragment_container,
                rootFragment, fragmentName);
        transaction.addToBackStack(fragmentName);
        transaction.commit();
    }

    /**
     * This function should return the root fragment for the Activity
     *
     * @return the root fragment for this activity
     */
    protected abstract Fragment createRootFragment();

    public Fragment getCurrentFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    public void showFragment(Fragment fragment) {
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        String name = fragment.getClass().getCanonicalName();

        // Fragments are tagged by class name, so a second instance of a class already in the
        // manager is ignored. For example, calling this twice with two instances of the same class
        // shows only the first.
        if(supportFragmentManager.findFragmentByTag(name) != null) {
            return;
        }

        FragmentTransaction transaction = supportFragmentManager.beginTransaction();

        transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left,
                R.anim.enter_from_left, R.anim.exit_to_right);

        transaction.replace(R.id.fragment_container, fragment, name);
        transaction.addToBackStack(name);
        // Allowing state loss lets the call run after the activity state is saved, where commit
        // would throw. The change may then be lost when the activity is restored.
        transaction.commitAllowingStateLoss();
    }

    public void replaceFragment(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        // The fragment is added on top without a tag or back-stack name. The previous fragment
        // stays underneath, and the tag lookups in showFragment and notifyFragment cannot find the
        // new one.
        transaction.add(R.id.fragment_container, fragment);
        transaction.addToBackStack(null);
        transaction.commitAllowingStateLoss();
    }

    public void popBackStack(String fragmentTag) {
        FragmentManager supportFragmentManager = getSupportFragmentManager();

        // Only pops when there is more than the root entry. Flag 0 pops down to, but not
        // including, the entry named fragmentTag, and the pop runs asynchronously.
        if (supportFragmentManager.getBackStackEntryCount() > 1) {
            supportFragmentManager.popBackStack(fragmentTag, 0);
        }

    }

    @Override
    public void onBackPressed() {
        final Fragment curFragment = getCurrentFragment();

        if (curFragment != null && curFragment instanceof BaseFragment) {
            // A BaseFragment returning true has consumed the press, and nothing else happens.
            if (((BaseFragment) curFragment).handleBackPressed()) {
                return;
            }
        }

        if (isRootFragment()) {
            // At the root, the task goes to the background instead of finishing, so the activity
            // and its root fragment survive.
            moveTaskToBack(true);
        } else {
            super.onBackPressed();
        }
    }

    public boolean isRootFragment() {
        try {
            return getSupportFragmentManager().getBackStackEntryCount() == 1;
        } catch(Exception ex) {
            return false;
        }
    }

    public void notifyFragment(String event, String targetFragmentTag, String key, Object data) {
        FragmentManager supportFrgManager = getSupportFragmentManager();
        // Tags are the canonical class names set by onCreate and showFragment. A missing tag or a
        // non-BaseFragment target drops the event silently.
        Fragment targetFragment = supportFrgManager.findFragmentByTag(targetFragmentTag);

        if (targetFragment instanceof BaseFragment) {
            BaseFragment baseFragment = (BaseFragment) targetFragment;

            baseFragment.onNotify(event, key, data);
        }
    }

    /**
     * Request for user permissions
     *
     * @param permissions list of permissions to be requested.
     * @param onGranted   : Runnable to be executed when permissions were granted.
     * @param onDenied    : Runnable to be executed when permissions were denied.
     */
    protected void requestPermissionsOrRun(String[] permissions, Runnable onGranted, Runnable onDenied) {
        // Below API 23, permissions are granted at install time, so onGranted runs at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean isGranted = true;

            // check if all permissions were granted
            for (String permission : permissions) {
                // Stops at the first missing permission. The whole array is then requested,
                // including those already granted.
                if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                    isGranted = false;
                    break;
                }
            }

            if (isGranted) {
                onGranted.run();
            } else {
                // Request permission for all
                requestCodeCounter++;
                PermissionRequest request = new PermissionRequest();

                request.permissions = permissions;
                request.onGranted = onGranted;
                request.onDenied = onDenied;
                // Stored before the request is made, so the result callback can always find it.
                pendingPermissions.put(requestCodeCounter, request);

                requestPermissions(permissions, requestCodeCounter);
            }
        } else {
            onGranted.run();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Logger.debug(tag, "onRequestPermissionsResult");
        // Codes not issued by requestPermissionsOrRun are left to super (androidx's result registry).
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionRequest request = pendingPermissions.get(requestCode);

        if (request != null) {
            pendingPermissions.delete(requestCode);

            // Granted only if the returned arrays match the requested count and every result is
            // granted. For example, a cancelled dialog returns zero permissions for a request of
            // two, so onDenied runs.
            boolean isGranted = request.permissions.length == permissions.length
                    && permissions.length == grantResults.length;

            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    isGranted = false;
                    break;
                }
            }

            if (isGranted) {
                // Either callback may be null here, and a null one is skipped.
                if (request.onGranted != null) {
                    request.onGranted.run();
                }
            } else {
                if (request.onDenied != null) {
                    request.onDenied.run();
                }
            }
        }
    }

    /**
     * An inner class holding one pending request: the permissions asked for and the two callbacks.
     */
    class PermissionRequest {
        public String permissions[];
        Runnable onGranted;
        Runnable onDenied;
    }
}
