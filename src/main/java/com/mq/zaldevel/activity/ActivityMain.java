/*
 * Builds a bottom bar of five tab views, each embedding a child activity through the TabHost, and
 * keeps the highlighted view and icon scale matched to the host's current tab. Index i means the
 * same tab in tabIds, tabViews, the TabHost and the label array in applyTabLabels, because
 * onCreate fills them in one loop. The click listener, selectTab and the observer commands rely on
 * that shared order. Runtime permission requests wait in pendingPermissions under a new request
 * code until onRequestPermissionsResult settles them. Two server update checks run in onCreate
 * only while their FragmentFlags flags are still false.
 */
package com.mq.zaldevel.activity;

import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.mq.zaldevel.api.AccountSession;
import com.mq.zaldevel.api.ApiCallback;
import com.mq.zaldevel.base.ZaldeVelApp;
import com.mq.zaldevel.config.AppConfigManager;
import com.brirodor.observer.ObserverManager;
import com.mq.zaldevel.fragment.splash.FragmentFlags;
import com.mq.zaldevel.model.ModelForceUpdateVersion;
import com.mq.zaldevel.model.ModelUpdateVersion;
import com.mq.zaldevel.util.AnimationHelper;
import com.mq.zaldevel.util.AppConstants;
import com.mq.zaldevel.util.AppHelper;
import com.mq.zaldevel.util.Logger;
import com.mq.zaldevel.util.UiUtils;
import com.vtg.app.mymytel.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Hosts five child activities as tabs and carries out integer commands posted through
 * ObserverManager under the key "ACTIVITY_MAIN".
 */
public class ActivityMain extends TabActivity implements ObserverManager.ObserverObj {
    /**
     * Ties each tab to the string used as its TabHost tag and indicator, and to the activity class
     * shown inside it; the label and icon resource ids given to the constructor are not kept.
     */
    enum TabItem {
        Tab1("Tab1", ActivityHome.class, R.string.label_tab_01, R.drawable.tab_icon_image_1),
        Tab2("Tab2", ActivityUtilities.class, R.string.label_tab_02, R.drawable.tab_icon_image_2),
        Tab3("Tab3", ActivityServices.class, R.string.label_tab_03, R.drawable.tab_icon_image_3),
        Tab4("Tab4", ActivityBuyPacks.class, R.string.label_tab_06, R.drawable.tab_icon_image_4),
        Tab5("Tab5", ActivityMore.class, R.string.label_tab_05, R.drawable.tab_icon_image_5);

        private String label;
        private Class<?> activityClass;

        TabItem(String label, Class<?> activityClass, int labelResId, int iconResId) {
            this.label = label;
            this.activityClass = activityClass;
        }

        /**
         * R.id.tab6 gives Tab4 to match its fourth place in tabIds; any other unknown id falls
         * back to Tab1 rather than failing.
         */
        static TabItem fromTabId(int tabId) {
            switch (tabId) {
                case R.id.tab1:
                    return Tab1;
                case R.id.tab2:
                    return Tab2;
                case R.id.tab3:
                    return Tab3;
                case R.id.tab6:
                    return Tab4;
                case R.id.tab5:
                    return Tab5;
            }
            return Tab1;
        }
    }

    private static final String logTag = ActivityMain.class.getCanonicalName();

    /**
     * This order fixes tab indexes 0 to 4, which the click listener, selectTab and the label array
     * in applyTabLabels all assume; R.id.tab6 sits at index 3.
     */
    private static int[] tabIds = {
            R.id.tab1, R.id.tab2, R.id.tab3, R.id.tab6, R.id.tab5 };

    private int selectedTab = 0;
    private List<View> tabViews;
    private View tabContent;
    private View tabBar;
    private View tabDivider;
    AccountSession apiClient = AccountSession.getInstance();

    /**
     * Static, so request codes keep rising across recreated instances in the same process; each
     * request bumps it before use, making the first code 1001.
     */
    private static int permissionRequestCode = 1000;

    /**
     * Switches only when the tapped view is not already the current tab, so tapping the active tab
     * changes nothing. For example, tapping R.id.tab6 while tab 1 is current calls selectTab(3).
     */
    private View.OnClickListener tabClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            AnimationHelper.enabled = true;
            int id = v.getId();
            int currentTabHostId = getTabHost().getCurrentTab();
            if (id == R.id.tab1 && currentTabHostId != 0) {
                selectTab(0);
            } else if (id == R.id.tab2 && currentTabHostId != 1) {
                selectTab(1);
            } else if (id == R.id.tab3 && currentTabHostId != 2) {
                selectTab(2);
            } else if (id == R.id.tab6 && currentTabHostId != 3) {
                selectTab(3);
            } else if (id == R.id.tab5 && currentTabHostId != 4) {
                selectTab(4);
            }
        }
    };

    /**
     * Recreating reruns onCreate, so tabs and labels are rebuilt, but the update checks stay
     * skipped because their flags are already set.
     */
    private BroadcastReceiver restartReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "com.vtg.app.mymytel.Action.RestartApp":
                    ActivityMain.this.recreate();
                    break;
            }
        }
    };

    private SparseArray<PermissionRequest> pendingPermissions = new SparseArray<>();

    /**
     * Keeps the requested permissions so the count in the result can be checked, plus a callback
     * for each outcome; denied may be null.
     */
    class PermissionRequest {
        public String[] permissions;
        Runnable granted;
        Runnable denied;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this comes ahead of
        // setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        UiUtils.configureWindow(this.getWindow(), true);

        super.onCreate(savedInstanceState);

        ((ZaldeVelApp)getApplication()).applyLocale(this);

        setContentView(R.layout.main);

        tabContent = findViewById(android.R.id.tabcontent);
        tabBar = findViewById(R.id.tabbar_view);
        tabDivider = findViewById(R.id.tab_divider);
        tabViews = new ArrayList<View>();

        // For each id in order: tint the icon, attach the shared click listener, add the matching
        // tab to the host at the same index, mark only the first view selected, and record the
        // view in tabViews.
        for (int idx = 0; idx < tabIds.length; idx++) {
            int id = tabIds[idx];
            LinearLayout tabLayout = (LinearLayout) findViewById(id);
            ImageView tabIcon = (ImageView) tabLayout.findViewById(R.id.tab_icon);
            AppHelper.tintIcon(this.getResources(), tabIcon);

            tabLayout.setOnClickListener(tabClickListener);
            addTab(TabItem.fromTabId(id));

            tabLayout.setSelected(idx == 0);
            tabViews.add(tabLayout);
        }

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.vtg.app.mymytel.Action.RestartApp");
        registerReceiver(restartReceiver, intentFilter);
        // Makes this activity the target for ACTIVITY_MAIN commands; onDestroy removes it by the
        // same key.
        ObserverManager.register(this, ObserverManager.ObserverId.ACTIVITY_MAIN, true);

        applyTabLabels();

        // Each flag is set right after its request is sent, not when a reply arrives, so a failed
        // check is not retried when the activity is created again.
        if (!FragmentFlags.forceUpdateChecked) {
            checkForceUpdate();
            FragmentFlags.forceUpdateChecked = true;
        }

        if (!FragmentFlags.appUpdateChecked) {
            checkUpdate();
            FragmentFlags.appUpdateChecked = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reapplies the current tab so the highlight and icon scales match the host again, for
        // instance after a recreate.
        selectTab(getTabHost().getCurrentTab());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(restartReceiver);
        ObserverManager.unregister("ACTIVITY_MAIN");
        UiUtils.dismissDialogs();
        AppConfigManager.clearContext();
    }

    /**
     * The label serves as both the tab tag and its indicator text; the content is an intent, so
     * the host starts the tab's activity inside itself.
     */
    private void addTab(TabItem tabItem) {
        TabHost tabHost = getTabHost();
        TabHost.TabSpec tabSpec = tabHost.newTabSpec(tabItem.label);
        tabSpec.setIndicator(tabItem.label);
        tabSpec.setContent(new Intent(this, tabItem.activityClass));
        tabHost.addTab(tabSpec);
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
            }
        });
    }

    /**
     * Moves the host to tabIndex, then walks all five views. The chosen view is marked selected
     * and its icon, found by the tag "image", is scaled up; every other view is deselected and
     * scaled down. tabViews must already hold the views built in onCreate.
     */
    private void selectTab(int tabIndex) {
        getTabHost().setCurrentTab(tabIndex);
        for (int i = 0; i < tabIds.length; i++) {
            View tabView = tabViews.get(i);
            ImageView icon = (ImageView) tabView.findViewWithTag("image");
            if (i == tabIndex) {
                tabView.setSelected(true);
                AnimationHelper.scaleUp(icon);
            } else {
                tabView.setSelected(false);
                AnimationHelper.scaleDown(icon);
            }
        }
    }

    /**
     * Does nothing if the bar is already gone. Otherwise it sets the content's bottom margin to 0
     * so the content can fill the space the bar used, then hides the divider and the bar.
     */
    public void hideTabbar() {
        if (tabBar.getVisibility() == View.GONE) {
            Logger.verbose(logTag, "hideTabbar but it already GONE");
            return;
        }
        FrameLayout.LayoutParams tabContentLayoutParams = (FrameLayout.LayoutParams)tabContent.getLayoutParams();
        tabContentLayoutParams.bottomMargin = 0;
        tabDivider.setVisibility(View.GONE);
        tabBar.setVisibility(View.GONE);
    }

    public void showTabbar() {
        if (tabBar.getVisibility() == View.VISIBLE) {
            Logger.verbose(logTag, "showTabbar but it already VISIBLE");
            return;
        }
        // The margin goes back to the tab_height dimension so the content ends above the bar
        // again.
        int tabContentBottomMargin = getResources().getDimensionPixelSize(R.dimen.tab_height);
        FrameLayout.LayoutParams tabContentLayoutParams = (FrameLayout.LayoutParams)tabContent.getLayoutParams();
        tabContentLayoutParams.bottomMargin = tabContentBottomMargin;
        tabBar.setVisibility(View.VISIBLE);
        tabDivider.setVisibility(View.VISIBLE);
    }

    // ObserverManager.ObserverObj

    @Override
    public void notification(Object... values) {
        // Ignores calls with no values, or whose first value is not an Integer command.
        if (values == null || values.length <= 0 || !(values[0] instanceof Integer)) {
            return;
        }

        int command = (Integer) values[0];

        // Commands: 1 hides the bar, 2 shows it, 3 asks for permissions, 4 reloads tab labels, and
        // 5 selects the tab whose index is values[1]; any other number is ignored.
        switch (command) {
            case 1:
                hideTabbar();
                break;
            case 2:
                showTabbar();
                break;
            case 3: {
                // Expects values[1] to be the String[] of permissions and values[2] the granted
                // Runnable. values[3] is optional, so notification(3, perms, onGranted) passes a
                // null denied callback.
                requestPermissionsSafely((String[])values[1], (Runnable)values[2], values.length > 3 ? (Runnable)values[3] : null);
                break;
            }
            case 4:
                applyTabLabels();
                break;
            case 5:
                selectTab((Integer)values[1]);
                break;
        }
    }

    private void applyTabLabels() {
        final int[] tabLabelIds = new int[] {
                R.string.label_tab_01,
                R.string.label_tab_02,
                R.string.label_tab_03,
                R.string.label_tab_06,
                R.string.label_tab_05
        };

        ((ZaldeVelApp)getApplication()).applyLocale(this);
        for (int i = 0; i < tabViews.size(); i++) {
            View tabView = tabViews.get(i);
            TextView tabLabel = (TextView)tabView.findViewById(R.id.tab_label);
            tabLabel.setText(getString(tabLabelIds[i]));
        }
    }

    /**
     * Below API 23 (M) there are no runtime permissions, so granted runs at once. From M on,
     * granted also runs at once when every permission is already held, which includes an empty
     * array. Otherwise the callbacks are stored under a new code and the system dialog is shown.
     * granted must be non-null whenever it is run directly here.
     */
    protected void requestPermissionsSafely(String[] permissions, Runnable granted, Runnable denied) {
        final int SDK_INT = android.os.Build.VERSION.SDK_INT;
        if (SDK_INT >= Build.VERSION_CODES.M) {
            boolean isAllGranted = true;

            // Check whether every permission is already granted
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                    isAllGranted = false;
                    break;
                }
            }

            // All permissions are granted
            if (isAllGranted) {
                granted.run();
                return;
            }

            // A fresh code for each request keeps several requests in flight apart.
            permissionRequestCode++;
            PermissionRequest request = new PermissionRequest();
            request.permissions = permissions;
            request.granted = granted;
            request.denied = denied;
            pendingPermissions.put(permissionRequestCode, request);

            requestPermissions(permissions, permissionRequestCode);
        } else {
            granted.run();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Codes not found in pendingPermissions are ignored. The entry is removed before any
        // callback runs, so a repeated result for the same code does nothing.
        PermissionRequest permissionRequest = pendingPermissions.get(requestCode);
        if (permissionRequest != null) {
            pendingPermissions.delete(requestCode);
            // Counts must agree before any result is checked, so an empty result, as when the
            // request is interrupted, counts as denied. For example, asking for two permissions
            // and getting back only [GRANTED] gives denied.
            boolean isAllGranted = permissionRequest.permissions.length == permissions.length &&
                                    permissions.length == grantResults.length;
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    isAllGranted = false;
                    break;
                }
            }

            if (isAllGranted) {
                if (permissionRequest.granted != null) {
                    permissionRequest.granted.run();
                }
            } else {
                if (permissionRequest.denied != null) {
                    permissionRequest.denied.run();
                }
            }
        }
    }

    /**
     * Sends AppConstants.version as "version" to "wsCheckForceUpdateApp". forceUpgrade equal to
     * "true", ignoring case, shows the forced dialog; failing that, recommendUpgrade equal to
     * "true" shows the optional one; both lead to openPlayStore. A reply that does not cast leaves
     * result null and shows nothing, and an error only dismisses dialogs.
     */
    public void checkForceUpdate() {
        HashMap<String, Object> params = new HashMap();
        params.put("version", AppConstants.version);
        this.apiClient.request(this, "wsCheckForceUpdateApp", params, new ApiCallback(ApiCallback.ResponseType.Object, ModelForceUpdateVersion.class) {
            @Override
            protected void onSuccess(Object data) {
                ModelForceUpdateVersion result = null;
                try {
                    result = (ModelForceUpdateVersion) data ;
                } catch (Exception e) {}
                if (result != null) {
                    String message = result.updateInfo;
                    if ("true".equalsIgnoreCase(result.forceUpgrade)) {
                        UiUtils.showForceUpdate(ActivityMain.this, message, new Runnable() {
                            @Override
                            public void run() {
                                ActivityMain.this.openPlayStore();
                            }
                        });
                    } else if ("true".equalsIgnoreCase(result.recommendUpgrade)) {
                        UiUtils.showRecommendUpdate(ActivityMain.this, message, new Runnable() {
                            @Override
                            public void run() {
                                ActivityMain.this.openPlayStore();
                            }
                        });
                    }
                }
            }

            @Override
            protected void onError(String errorCode, String message, int ioCode) {
                UiUtils.dismissDialogs();
            }
        });
    }

    /**
     * Opens the store link, then closes this activity.
     */
    private void openPlayStore() {
        AppHelper.openUrl(this, this.getString(R.string.url_google_play_app));
        finish();
    }

    /**
     * Sends "os" = "0" to "wsCheckUpdateVersionApp". Reply type 0 shows an optional dialog and
     * type 1 a forced one, both using the server's title and content and both opening the update
     * link; any other type shows nothing.
     */
    private void checkUpdate() {
        HashMap<String, Object> params = new HashMap();
        params.put("os", "0");
        this.apiClient.request(this, "wsCheckUpdateVersionApp", params, new ApiCallback(ApiCallback.ResponseType.Object, ModelUpdateVersion.class) {
            @Override
            protected void onSuccess(Object data) {
                ModelUpdateVersion result = (ModelUpdateVersion) data;
                if (result != null) {
                    if (result.type == 0) {
                        UiUtils.showRecommendUpdate(ActivityMain.this, result.title, result.content, new Runnable() {
                            @Override
                            public void run() {
                                ActivityMain.this.openUpdateStore();
                            }
                        });
                    } else if (result.type == 1) {
                        UiUtils.showForceUpdate(ActivityMain.this, result.title, result.content, new Runnable() {
                            @Override
                            public void run() {
                                // The forced path opens the update link, then ends the process
                                // with exit status 1.
                                ActivityMain.this.openUpdateStore();
                                System.exit(1);
                                ActivityMain.this.restartApp();
                            }
                        });
                    }
                }
            }

            @Override
            protected void onError(String errorCode, String message, int ioCode) {
                UiUtils.dismissDialogs();
            }
        });
    }

    /**
     * Unlike openPlayStore, this leaves the activity open.
     */
    private void openUpdateStore() {
        AppHelper.openUrl(this, this.getString(R.string.url_update_version_app));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP clears any activities above an existing ActivityMain in the task;
     * the "Exit me" extra is set to true before this instance finishes.
     */
    private void restartApp() {
        Intent intent = new Intent(getApplicationContext(), ActivityMain.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("Exit me", true);
        startActivity(intent);
        finish();
    }
}
