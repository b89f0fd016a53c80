/*
 * Shows two tabs of service packs in one RecyclerView by swapping adapters: Recommend holds
 * service groups from the "wsGetBuyPacks" request and Subscribed holds service items from
 * "wsGetCurrentUsedDataServices". Each tab keeps its own loaded, stale and skip-resume flags and
 * its own cache class. reloadData reads the current tab's cache on first use; onCacheLoaded shows
 * it and calls refreshData, whose request callback feeds handleResult and saves a new cache.
 * handleResult picks the target adapter from the element type of the returned list, and the search
 * box filters whichever adapter is showing. The tab click listener refuses to switch while a
 * refresh or the loading view is showing.
 */
package com.zaldevel.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.mq.zaldevel.adapter.ServiceGroupAdapter;
import com.mq.zaldevel.adapter.ServiceItemAdapter2;
import com.mq.zaldevel.base.BaseFragment;
import com.mq.zaldevel.base.SwipeRefreshFragment;
import com.mq.zaldevel.config.AppConfigManager;
import com.mq.zaldevel.fragment.service.ServiceDetailFragment;
import com.mq.zaldevel.fragment.service.ServiceListFragment;
import com.mq.zaldevel.model.ModelAppConfig;
import com.mq.zaldevel.model.ModelServiceGroup;
import com.mq.zaldevel.model.ModelServiceItem;
import com.mq.zaldevel.model.cache.ModelCacheExt;
import com.mq.zaldevel.model.cache.ModelServicesRecommendCache;
import com.mq.zaldevel.model.cache.ModelServicesSubscribedCache;
import com.mq.zaldevel.util.AnalyticsTracker;
import com.mq.zaldevel.util.AnimationHelper;
import com.mq.zaldevel.util.AppHelper;
import com.vtg.app.mymytel.R;

import java.util.List;

public class BuyPacksFragment extends SwipeRefreshFragment implements BaseFragment.BaseContractView {

    /**
     * Maps each tab to its button id; fromViewId returns Subscribed for any id other than the
     * recommend button.
     */
    public enum ServiceTab {

        Recommend(R.id.btn_recommend),
        Subscribed(R.id.btn_subscribed);
        private int resId;

        ServiceTab(int resId) {
            this.resId = resId;
        }

        public static ServiceTab fromViewId(int resId) {
            return resId == R.id.btn_recommend ? Recommend : Subscribed;
        }
    }

    /**
     * The caches of this tab, kept apart from the services tab's (one cache is kept per class).
     */
    public static class PacksRecommendCache extends ModelServicesRecommendCache {
    }

    /**
     * The subscribed cache stores its list per language through setListPackage, and onCacheLoaded
     * reads back only the list for the current language.
     */
    public static class PacksSubscribedCache extends ModelServicesSubscribedCache {
    }

    private View headerView;
    /**
     * Read again at each onCreateView; used only for the empty-page image, and a null config
     * leaves that image unloaded.
     */
    ModelAppConfig appConfig;
    private Button recommendButton;
    private Button subscribedButton;

    private RecyclerView recyclerView;
    private ServiceGroupAdapter recommendAdapter;
    private ServiceItemAdapter2 subscribedAdapter;
    private LinearLayout emptyLayout;
    private ImageView emptyImage;
    /**
     * Drives every per-tab branch: which adapter is shown, which cache and request are used, and
     * how handleResult routes an empty list.
     */
    private ServiceTab currentTab = ServiceTab.Recommend;
    private boolean searchActive = false;
    private String searchText = "";
    /**
     * Set once a tab's cache read has finished, hit or miss; after that, an empty tab skips the
     * cache and fetches directly.
     */
    private boolean recommendLoaded = false;
    private boolean subscribedLoaded = false;
    /** cleared after a successful pull; when set, revisiting this tab triggers a refresh */
    private boolean recommendStale = false;
    /**
     * Both stale flags are set on a language change and cleared by that tab's next successful
     * request.
     */
    private boolean subscribedStale = false;

    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Switching is refused while a refresh runs or the loading view is visible, because
            // handleResult uses currentTab to route empty results, stop indicators and choose the
            // empty state for a result that is still pending.
            if (isRefreshing()) {
                return;
            }
            ServiceTab tab = ServiceTab.fromViewId(view.getId());
            if (tab == currentTab) {
                return;
            }
            if (loadingView != null && loadingView.getVisibility() == View.VISIBLE) {
                return;
            }
            currentTab = tab;
            updateTabButtons();
            switch (currentTab) {
                case Recommend:
                    recyclerView.setAdapter(recommendAdapter);
                    showEmptyState(false);
                    break;
                case Subscribed:
                    recyclerView.setAdapter(subscribedAdapter);
                    showEmptyState(false);
                    break;
                default:
                    break;
            }

            if (isSearchActive()) {
                // With a query active, the list is hidden until applySearch shows it again after
                // filtering the new adapter; otherwise any old filter is cleared with an empty
                // keyword.
                recyclerView.setVisibility(View.INVISIBLE);
                applySearch(searchText);
            } else {
                recyclerView.setVisibility(View.VISIBLE);
                applySearch("");
            }
            // Loads the newly selected tab: the cache on the first visit, a fetch if the tab is
            // empty, or a spinner refresh if it is stale.
            reloadData();
        }
    };
    /** the first resume of each tab is skipped */
    private boolean skipRecommendResume = true;
    private boolean skipSubscribedResume = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        appConfig = AppConfigManager.getInstance().getConfig();

        return rootView != null ? rootView : inflateViews(R.layout.frgmt_buy_pack, inflater, container);
    }

    // ── Views ────────────────────────────────────────────────────────────────

    private View inflateViews(int layoutResId, LayoutInflater inflater, ViewGroup container) {
        View root = inflater.inflate(layoutResId, container, false);
        initHeader(root);
        headerView = root.findViewById(R.id.header);

        recommendButton = root.findViewById(R.id.btn_recommend);
        subscribedButton = root.findViewById(R.id.btn_subscribed);
        recommendButton.setText(R.string.label_btn_services_recommend);
        subscribedButton.setText(R.string.label_btn_services_subscribed);
        recommendButton.setOnClickListener(tabClickListener);
        subscribedButton.setOnClickListener(tabClickListener);
        updateTabButtons();

        recommendAdapter = new ServiceGroupAdapter(new ServiceGroupAdapter.ServiceGroupListener() {
            @Override
            public void onSeeAll(ModelServiceGroup item) {
                // See all opens a list of the group's services, keyed by its group code.
                openFragment(new ServiceListFragment()
                        .setTitle(item.groupName)
                        .setGroupId(item.groupCode)
                        .setCategory(ServiceTab.Recommend));
            }

            @Override
            public void onItemClick(List<ModelServiceItem> subItems, int position) {
                // Opens the detail view on the tapped group's service list at the tapped position,
                // carrying the current query.
                openFragment(new ServiceDetailFragment()
                        .showItems(subItems, position)
                        .setCategory(ServiceTab.Recommend)
                        .setSearchQuery(searchText));
            }
        });

        emptyLayout = root.findViewById(R.id.empty_page_registered_service_layout);
        emptyImage = emptyLayout.findViewById(R.id.empty_page_registered_service_img);

        recyclerView = root.findViewById(R.id.recycleview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(recommendAdapter);

        subscribedAdapter = new ServiceItemAdapter2(new ServiceItemAdapter2.ServiceItemListener() {


            @Override
            public void onItemClick(ModelServiceItem item, int position) {
                // The detail view receives the list from getItems with the clicked position and
                // the current query.
                openFragment(new ServiceDetailFragment()
                        .showItems(subscribedAdapter.getItems(), position)
                        .setCategory(ServiceTab.Subscribed)
                        .setSearchQuery(searchText));
            }

            @Override
            public void onSubscribeClick(View view, ModelServiceItem item, int position) {
            }


        }, ServiceTab.Subscribed);

        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                hideKeyboard();
                return false;
            }
        });

        setupSwipeRefresh(root);
        attachView(this);
        // Starts with the Recommend tab, the initial value of currentTab.
        reloadData();
        return root;
    }

    // ── Lifecycle ────────────────────────────────────────────────────────────

    @Override
    public void onResume() {
        super.onResume();
        if (AnimationHelper.enabled && recyclerView != null && recyclerView.getChildCount() > 0) {
            recyclerView.scrollToPosition(0);
        }
        AnimationHelper.playIntroAnimation(swipeRefresh, headerView);
        if (currentTab == ServiceTab.Subscribed && subscribedAdapter != null) {
            // Restores the subscribed rows' registration state each time the screen resumes while
            // that tab is showing.
            subscribedAdapter.restoreRegistrationState();
        }
        AnalyticsTracker.trackScreen("Buy Packs");
        updateTitle();

        switch (currentTab) {
            case Recommend:
                if (skipRecommendResume) {
                    skipRecommendResume = false;
                    return;
                }
                if (recommendStale) {
                    // Marking the tab loaded first makes reloadData fetch instead of reading the
                    // cache if the adapter is empty; if it has rows, the stale flag triggers a
                    // spinner refresh.
                    recommendLoaded = true;
                    reloadData();
                }
                break;
            case Subscribed:
                if (skipSubscribedResume) {
                    skipSubscribedResume = false;
                    return;
                }
                if (subscribedStale) {
                    subscribedLoaded = true;
                    reloadData();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        stopRefreshing();
        // Clearing refreshing means the next refreshData call on a tab that already has rows
        // returns early without a request.
        refreshing = false;
    }

    // ── Search ───────────────────────────────────────────────────────────────

    @Override
    protected String getTitle() {
        return getString(R.string.label_tab_06);
    }

    @Override
    protected int getIconRes() {
        return super.getIconRes();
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
                searchActive = true;
                // The text is trimmed before use, so "  data " filters on "data" and whitespace
                // alone becomes an empty keyword.
                searchText = s.toString().trim();
                applySearch(s.toString().trim());
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        };
    }

    private void applySearch(final String keyword) {
        switch (currentTab) {
            case Recommend:
                showEmptyState(false);
                if (recommendAdapter != null) {
                    try {
                        // Both runnables go to new Handlers on the calling thread's looper with
                        // the same 16 ms delay, so they run in posting order: the filter first,
                        // then the list is made visible.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                recommendAdapter.filterAll(keyword);
                            }
                        }, 16);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                recyclerView.setVisibility(View.VISIBLE);
                            }
                        }, 16);
                    } catch (Exception ex) {
                        Log.e(tag, " null object reference" + ex.getMessage());
                    }
                }
                break;
            case Subscribed:
                // The Subscribed tab is filtered only when it holds items; with none, the filter
                // is skipped and the list's visibility is left as it was.
                if (subscribedAdapter != null && subscribedAdapter.getAllItems().size() > 0) {
                    subscribedAdapter.getFilter().filter(keyword);
                    recyclerView.setVisibility(View.VISIBLE);
                }
                break;
            default:
                break;
        }
    }

    private void updateTabButtons() {
        switch (currentTab) {
            case Recommend:
                // The selected state marks the current tab's button; exactly one of the two is
                // selected.
                recommendButton.setSelected(true);
                subscribedButton.setSelected(false);
                break;
            case Subscribed:
                recommendButton.setSelected(false);
                subscribedButton.setSelected(true);
                break;
            default:
                break;
        }
    }

    @Override
    public void onLanguageChanged() {
        super.onLanguageChanged();
        recommendButton.setText(R.string.label_btn_services_recommend);
        subscribedButton.setText(R.string.label_btn_services_subscribed);
        // Only the visible Recommend adapter is rebound now; both tabs are marked stale, so each
        // refetches in the new language on its next reload or resume.
        if (recommendAdapter != null && currentTab == ServiceTab.Recommend) {
            recommendAdapter.notifyDataSetChanged();
        }
        recommendStale = true;
        subscribedStale = true;
    }

    // ── Data loading ─────────────────────────────────────────────────────────

    public void reloadData() {
        switch (currentTab) {
            case Recommend:
                // Decision per tab: an empty tab that was never read from the cache goes to
                // loadCache; an empty tab after a cache read goes to refreshData, which then shows
                // the full loading view; a tab with rows hides the loading view and, if stale,
                // refreshes under the spinner. Example: the first visit to Subscribed with an
                // empty adapter reads PacksSubscribedCache.
                if (recommendAdapter != null && recommendAdapter.getItemCount() == 0) {
                    if (!recommendLoaded) {
                        loadCache(PacksRecommendCache.class);
                    } else {
                        refreshData();
                    }
                } else {
                    hideLoading();
                    if (recommendStale) {
                        refreshing = true;
                        if (swipeRefresh != null) {
                            swipeRefresh.setRefreshing(true);
                        }
                        refreshData();
                    }
                }
                break;
            case Subscribed:
                if (subscribedAdapter != null && subscribedAdapter.getItemCount() == 0) {
                    if (!subscribedLoaded) {
                        loadCache(PacksSubscribedCache.class);
                    } else {
                        refreshData();
                    }
                } else {
                    hideLoading();
                    if (subscribedStale) {
                        refreshing = true;
                        if (swipeRefresh != null) {
                            swipeRefresh.setRefreshing(true);
                        }
                        refreshData();
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onCacheLoaded(ModelCacheExt cache) {
        switch (currentTab) {
            case Recommend:
                // A cache hit is shown first through handleResult, before any network result.
                if (cache != null) {
                    handleResult(true, ((ModelServicesRecommendCache) cache).listServicesRecommend, null);
                }
                recommendLoaded = true;
                // The fetch follows when the fragment is ready or the tab is still empty; after a
                // cache hit it runs as a spinner refresh, so the network rows replace the cached
                // ones.
                if (isReady() || (recommendAdapter != null && recommendAdapter.getItemCount() == 0)) {
                    if (cache != null) {
                        refreshing = true;
                        if (swipeRefresh != null) {
                            swipeRefresh.setRefreshing(true);
                        }
                    }
                    refreshData();
                }
                break;
            case Subscribed:
                if (cache != null) {
                    List<ModelServiceItem> pkg = ((ModelServicesSubscribedCache) cache).getListPackage(AppHelper.getCurrentLanguage(getActivity()));
                    // A null list means nothing was saved for the current language, so nothing
                    // from the cache is shown.
                    if (pkg != null) {
                        handleResult(true, pkg, null);
                    }
                }
                subscribedLoaded = true;
                if (isReady() || (subscribedAdapter != null && subscribedAdapter.getItemCount() == 0)) {
                    if (cache != null) {
                        refreshing = true;
                        if (swipeRefresh != null) {
                            swipeRefresh.setRefreshing(true);
                        }
                    }
                    refreshData();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void refreshData() {
        // Outside a pull or forced refresh, a tab that already has rows stops here without a
        // request; an empty tab shows the full loading view and continues.
        if (!refreshing) {
            switch (currentTab) {
                case Recommend:
                    if (recommendAdapter != null && recommendAdapter.getGroups().size() > 0) {
                        hideLoading();
                        return;
                    }
                    showLoading();
                    break;
                case Subscribed:
                    if (subscribedAdapter != null && subscribedAdapter.getAllItems().size() > 0) {
                        hideLoading();
                        return;
                    }
                    showLoading();
                    break;
                default:
                    break;
            }
        }
        super.refreshData();
        switch (currentTab) {
            case Recommend:
                // Rows already shown stay visible while the request runs.
                if (recommendAdapter != null && recommendAdapter.getGroups().size() > 0) {
                    hideLoading();
                }
                requestList("wsGetBuyPacks", null, ModelServiceGroup.class, new BaseFragment.RequestCallback() {
                    @Override
                    public void onRequestFinish(boolean isSuccess, Object data) {
                        // Stale is cleared only on success, so a failed fetch is retried on the
                        // next reload or resume.
                        if (isSuccess) {
                            recommendStale = false;
                        }
                        handleResult(isSuccess, data, null);
                        if (data != null) {
                            // Non-null data is cached under the tab's own cache class, whatever
                            // the success flag.
                            ModelServicesRecommendCache cache = new PacksRecommendCache();
                            cache.listServicesRecommend = (List<ModelServiceGroup>) data;
                            saveCache(cache, PacksRecommendCache.class);
                        }
                    }
                });
                break;
            case Subscribed:
                if (subscribedAdapter != null && subscribedAdapter.getAllItems().size() > 0) {
                    hideLoading();
                }
                requestList("wsGetCurrentUsedDataServices", null, ModelServiceItem.class, new BaseFragment.RequestCallback() {
                    @Override
                    public void onRequestFinish(boolean isSuccess, Object data) {
                        if (isSuccess) {
                            subscribedStale = false;
                        }
                        handleResult(isSuccess, data, null);
                        if (data != null) {
                            ModelServicesSubscribedCache cache = new PacksSubscribedCache();
                            // Saved together with the current language, which onCacheLoaded uses
                            // to read it back.
                            cache.setListPackage((List<ModelServiceItem>) data, AppHelper.getCurrentLanguage(getActivity()));
                            saveCache(cache, PacksSubscribedCache.class);
                        }
                    }
                });
                break;
            default:
                break;
        }
    }

    @Override
    protected void onRefreshStart() {
        super.onRefreshStart();
        try {
            // A refresh closes the search panel and forgets the query, so the refreshed tab shows
            // unfiltered; exceptions here are ignored.
            if (isSearchActive()) {
                hideSearchPanel();
                searchActive = false;
                searchText = "";
            }
        } catch (Exception ex) {

        }
    }

    @Override
    protected boolean handleResult(boolean isSuccess, Object data, String errorMsg) {
        // With a query active and rows present in the current tab, the loading and refresh
        // indicators stop before the result is applied.
        switch (currentTab) {
            case Recommend:
                if (isSearchActive() && recommendAdapter != null && recommendAdapter.getGroups().size() > 0) {
                    hideLoading();
                    stopRefreshing();
                }
                break;
            case Subscribed:
                if (isSearchActive() && subscribedAdapter != null && subscribedAdapter.getAllItems().size() > 0) {
                    hideLoading();
                    stopRefreshing();
                }
                break;
            default:
                break;
        }

        // A result the superclass handles returns at once, skipping the search reapply and the
        // empty-state update below.
        if (super.handleResult(isSuccess, data, errorMsg)) {
            return true;
        } else {

            // check adapter type by data
            boolean recommend = false;
            boolean empty = false;
            // Routing by element type: a list whose first element casts to ModelServiceGroup sets
            // recommend; a list of ModelServiceItem throws ClassCastException and leaves it false;
            // an empty list sets both empty and recommend, but empty lists are routed by
            // currentTab instead.
            try {
                List list = (List) data;
                if (list.size() > 0) {
                    // throws unless the data holds service groups
                    List<ModelServiceItem> services = ((ModelServiceGroup) list.get(0)).services;
                } else {
                    empty = true;
                }
                recommend = true;
            } catch (Exception ex) {
            }

            // An empty list carries no element type, so it is passed to the adapter of the current
            // tab.
            if (empty) {
                if (currentTab == ServiceTab.Recommend) {
                    if (refreshing) {
                        refreshing = false;
                    }

                    recommendAdapter.setGroups((List<ModelServiceGroup>) data);
                } else {
                    if (refreshing) {
                        refreshing = false;
                    }

                    subscribedAdapter.setItems((List<ModelServiceItem>) data);
                }
            } else {
                if (recommend) {
                    // refreshing is cleared once a result is applied, ending the forced-refresh
                    // state that refreshData checks.
                    if (refreshing) {
                        refreshing = false;
                    }

                    // A non-empty result goes to the adapter matching its type, whichever tab is
                    // current.
                    recommendAdapter.setGroups((List<ModelServiceGroup>) data);
                } else {
                    if (refreshing) {
                        refreshing = false;
                    }

                    subscribedAdapter.setItems((List<ModelServiceItem>) data);
                }

            }
        }

        // Reapplies the active query to the current tab's adapter after new rows arrive.
        if (isSearchActive()) {
            applySearch(searchText);
        }


        // Only the Subscribed tab shows the empty page, chosen by whether its adapter holds any
        // items after the update.
        switch (currentTab) {
            case Recommend:
                break;
            case Subscribed:
                if (subscribedAdapter != null && subscribedAdapter.getAllItems().size() > 0) {
                    showEmptyState(false);
                } else {
                    showEmptyState(true);
                }
                break;
        }


        return false;

    }








    /**
     * true hides the list and shows the empty layout, loading its image for "registered_service"
     * in the current language when a config is present; false shows the list and sets the empty
     * layout to GONE so it takes no space.
     */
    private void showEmptyState(Boolean richToEmpty) {
        if (richToEmpty) {
            recyclerView.setVisibility(View.INVISIBLE);
            if (appConfig != null)
                Glide.with(getActivity()).load(appConfig.getEmptyPageLink("registered_service", AppHelper.getCurrentLanguage(getActivity()))).into(emptyImage);
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        }
    }




}
