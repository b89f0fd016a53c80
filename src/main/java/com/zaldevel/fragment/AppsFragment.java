/*
 * Shows the application list, with its banner entries, in a RecyclerView, loading it from the
 * cache first and then from the "wsGetAllApps" request. inflateViews builds the list and calls
 * reloadData. Before cacheLoaded is set, that goes to loadCache, whose onCacheLoaded shows a cache
 * saved under the current language and then calls refreshData; later calls refetch under the
 * pull-to-refresh spinner. Every result passes through handleResult, which uses the inherited
 * refreshing flag to clear old rows before adding new ones and reapplies an active search.
 * Launching an app sets reloadOnStart, so the next onStart refetches.
 */
package com.zaldevel.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mq.zaldevel.adapter.AppListAdapter;
import com.mq.zaldevel.base.BaseFragment;
import com.mq.zaldevel.base.SwipeRefreshFragment;
import com.mq.zaldevel.dialog.AlertDialogBuilder;
import com.mq.zaldevel.model.ModelAllApplications;
import com.mq.zaldevel.model.cache.ModelCacheExt;
import com.mq.zaldevel.util.AnalyticsTracker;
import com.mq.zaldevel.util.AnimationHelper;
import com.mq.zaldevel.util.AppHelper;
import com.mq.zaldevel.util.UiUtils;
import com.vtg.app.mymytel.R;

public class AppsFragment extends SwipeRefreshFragment implements BaseFragment.BaseContractView {

    private RecyclerView appsRecycler;
    private View headerView;
    private AppListAdapter appsAdapter;
    private boolean searchActive = false;
    /**
     * Last typed search text, reapplied to the adapter filter whenever handleResult adds new data
     * while search is active.
     */
    private String searchText = "";
    /**
     * Set by the adapter when the user launches an app; the next onStart clears it and refetches
     * the list.
     */
    private boolean reloadOnStart = false;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        // With rootView set, inflateViews is skipped, so the views, the adapter and the fields
        // it assigns keep their earlier values.
        return rootView != null ? rootView : inflateViews(R.layout.frgmt_apps, layoutInflater, viewGroup);
    }

    // ── Views ────────────────────────────────────────────────────────────────

    private View inflateViews(int layoutResId, LayoutInflater inflater, ViewGroup container) {
        View root = inflater.inflate(layoutResId, container, false);

        headerView = root.findViewById(R.id.header);
        appsRecycler = root.findViewById(R.id.rv_app);
        appsRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        // Any touch on the list hides the keyboard; returning false leaves the event to the
        // RecyclerView, so scrolling still works.
        appsRecycler.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyboard();
                return false;
            }
        });

        appsAdapter = new AppListAdapter(new AppListAdapter.AppClickListener() {
            @Override
            public void onAppLaunched() {
                reloadOnStart = true;
            }

            @Override
            public void onAppSelected(ModelAllApplications.App item) {
                showAppDetail(item);
            }
        });
        appsRecycler.setAdapter(appsAdapter);

        initHeader(root);
        setupSwipeRefresh(root);
        attachView(this);

        // First load: with cacheLoaded unset this reads the cache, otherwise it fetches under the
        // spinner.
        reloadData();


        return root;
    }

    // ── App detail dialog ────────────────────────────────────────────────────

    private void showAppDetail(ModelAllApplications.App item) {
        // Uses the full description unless it is null or empty, then the short one; the text is
        // rendered as HTML.
        String description = (item.fullDes != null && !item.fullDes.equals(""))
                ? item.fullDes : item.shortDes;
        new AlertDialogBuilder(getActivity())
                .setMessage(UiUtils.fromHtml(description))
                .setTitle(item.name)
                .setNegativeButton(getString(R.string.label_btn_close), null)
                .setPositiveButton(getString(com.brirodor.R.string.label_ok), null)
                .setOnButtonClickListener(new AlertDialogBuilder.OnButtonClickListener() {
                    @Override
                    public void onClick(AlertDialogBuilder alertDialogBuilder) {
                        alertDialogBuilder.dismiss();
                    }
                })
                .show();
    }

    // ── Lifecycle ────────────────────────────────────────────────────────────

    @Override
    public void onStart() {
        super.onStart();
        // Refetch after returning from a launched app: setting refreshing before refreshData makes
        // handleResult replace the rows instead of appending, and the full-page loading view gives
        // way to the spinner.
        if (reloadOnStart) {
            reloadOnStart = false;
            refreshing = true;
            if (swipeRefresh != null) {
                swipeRefresh.setRefreshing(true);
            }
            hideLoading();
            refreshData();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Scrolls back to the top before the intro animation, only when animations are enabled and
        // the list has rows.
        if (AnimationHelper.enabled && appsRecycler != null && appsRecycler.getChildCount() > 0) {
            appsRecycler.scrollToPosition(0);
        }
        AnimationHelper.playIntroAnimation(appsRecycler, headerView);
        AnalyticsTracker.trackScreen("AppStores");
        updateTitle();

        if (appsAdapter != null) {
            // Auto-scrolling runs only while the fragment is resumed; onPause stops it.
            appsAdapter.startAutoScroll();
        }

        // Returns before the language check, so a pending needsRefresh waits for the next
        // resume.
        if (skipNextResume) {
            skipNextResume = false;
            return;
        }
        if (needsRefresh) {
            Log.e("FLOW", getTitle() + "reload data when change language");
            // Marking the cache as loaded makes reloadData skip the cache and refetch under the
            // spinner, so the list is rebuilt after the language change.
            cacheLoaded = true;
            reloadData();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (appsAdapter != null) {
            appsAdapter.stopAutoScroll();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Leaving the screen ends any running refresh indicator.
        stopRefreshing();
    }

    // ── Search ───────────────────────────────────────────────────────────────

    @Override
    protected String getTitle() {
        return getString(R.string.label_ung_dung);
    }

    @Override
    protected int getIconRes() {
        return R.drawable.bg_btn_state_search;
    }

    @Override
    protected void resetSearch() {
        searchActive = false;
        super.resetSearch();
    }

    @Override
    protected TextWatcher createSearchWatcher() {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                appsAdapter.setKeyword(s.toString()).getFilter().filter(s.toString());
                searchActive = true;
                searchText = s.toString();
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        };
    }

    // ── Data loading ─────────────────────────────────────────────────────────

    public void reloadData() {
        // cacheLoaded decides the path: before the first cache read it goes through loadCache and
        // onCacheLoaded; after that it goes straight to the network with the spinner showing.
        if (cacheLoaded) {
            refreshing = true;
            if (swipeRefresh != null) {
                swipeRefresh.setRefreshing(true);
            }
            refreshData();
        } else {
            loadCache(ModelAllApplications.class);
        }
    }

    @Override
    public void onCacheLoaded(ModelCacheExt cache) {
        if (cache != null) {
            String currentLang = AppHelper.getCurrentLanguage(getActivity());
            // A cache counts only if it was saved under the current language, which refreshData
            // stamps before saving; otherwise it is deleted and nothing from it is shown.
            if (cache.isCacheValid(currentLang)) {
                handleResult(true, cache, null);
            } else {
                ModelCacheExt.clearCache(getActivity(), ModelAllApplications.class);
            }
        }
        // Set even on a cache miss, so later reloadData calls fetch from the network; when the
        // fragment is not ready, no fetch is started here.
        cacheLoaded = true;
        if (!isReady()) {
            return;
        }
        // With cached rows on screen, the refetch runs under the spinner with refreshing set, so
        // handleResult replaces the cached rows instead of appending to them; with no rows, the
        // loading view stays up.
        if (cache != null && appsAdapter != null && appsAdapter.getItemCount() > 0) {
            refreshing = true;
            if (swipeRefresh != null) {
                swipeRefresh.setRefreshing(true);
            }
        }
        refreshData();
    }

    @Override
    protected void refreshData() {
        super.refreshData();
        // Rows already shown stay visible during the request instead of being covered by the
        // loading view.
        if (appsAdapter != null && appsAdapter.getItemCount() > 0) {
            hideLoading();
        }
        request("wsGetAllApps", null, ModelAllApplications.class, new BaseFragment.RequestCallback() {
            @Override
            public void onRequestFinish(boolean isSuccess, Object data) {
                // needsRefresh is cleared only on success, so a failed fetch is retried on the
                // next resume.
                if (isSuccess) {
                    needsRefresh = false;
                }
                handleResult(isSuccess, data, null);
                // The data is stamped with the current language so onCacheLoaded can check it; it
                // is saved whenever it is non-null, even when the request failed.
                if (data != null) {
                    ((ModelAllApplications) data).language = AppHelper.getCurrentLanguage(getActivity());
                    saveCache((ModelAllApplications) data, ModelAllApplications.class);
                }
            }
        });

    }

    @Override
    protected void onRefreshStart() {
        super.onRefreshStart();
        try {
            // A refresh closes the search panel and drops the query, so the reloaded list is shown
            // unfiltered; any exception is only logged.
            if (isSearchActive()) {
                hideSearchPanel();
                searchActive = false;
                searchText = "";
            }
        } catch (Exception e) {
            Log.e(tag, "hideSearchBar");
        }
    }

    @Override
    protected boolean handleResult(boolean isSuccess, Object data, String errorMsg) {
        // With search open and more than one row, the loading and refresh indicators stop before
        // the data is processed.
        if (isSearchActive() && appsAdapter != null && appsAdapter.getItemCount() > 1) {
            hideLoading();
            stopRefreshing();
        }
        // When the superclass reports the result as handled, no rows are added.
        if (super.handleResult(isSuccess, data, errorMsg)) {
            return true;
        }
        if (data != null) {
            // refreshing is consumed here: the first data after a refresh clears the list once, so
            // cached rows followed by network rows end up replaced, not doubled.
            if (refreshing) {
                refreshing = false;
                if (appsAdapter != null) {
                    appsAdapter.clearAll();
                }
            }
            appsAdapter.setBanners(((ModelAllApplications) data).adBanner);
            appsAdapter.addApps(((ModelAllApplications) data).apps);
            // Reapplies the active query so the newly added rows are filtered too.
            if (isSearchActive()) {
                appsAdapter.setKeyword(searchText).getFilter().filter(searchText);
            }
        }
        return false;
    }

    @Override
    public void onLanguageChanged() {
        super.onLanguageChanged();
        // Rebinds all rows so their texts follow the new language.
        appsAdapter.notifyDataSetChanged();
    }

    @Override
    protected boolean hasBackButton() {
        return false;
    }
}
