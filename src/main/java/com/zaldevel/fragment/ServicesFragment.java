/*
 * Lists services in two tabs that share one RecyclerView: recommended service groups and the
 * user's subscribed services, each with its own adapter, cache class and web-service call. Loading
 * runs loadIfNeeded, then loadCache, onCacheLoaded, refreshData and handleResult. Per-tab flags
 * steer it: pending means the cache was already tried so the next load goes straight to the
 * network, dirty (set on a language change) forces a refetch on the next resume or tab switch, and
 * firstResume skips the resume-time reload that inflateView already covered. handleResult picks
 * the adapter for a list by its element type, and a query typed in the header search filters the
 * active adapter.
 */
package com.zaldevel.fragment;

import android.annotation.SuppressLint;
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
import com.mq.zaldevel.adapter.ServiceGroupAdapter2;
import com.mq.zaldevel.adapter.ServicesAdapter;
import com.mq.zaldevel.base.BaseFragment;
import com.mq.zaldevel.base.SwipeRefreshFragment;
import com.mq.zaldevel.config.AppConfigManager;
import com.mq.zaldevel.fragment.service.ServiceDetailAltFragment;
import com.mq.zaldevel.fragment.service.ServiceListAltFragment;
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

public class ServicesFragment extends SwipeRefreshFragment implements BaseFragment.BaseContractView {

    /**
     * The tab shown when the view is first built; tab clicks change it, and every load, cache and
     * filter step branches on it.
     */
    private ServiceTab currentTab = ServiceTab.Recommend;
    private boolean searchTyped = false;
    /**
     * Trimmed search text, passed to detail screens and reapplied after tab switches and reloads;
     * onRefreshStart clears it.
     */
    private String searchQuery = "";

    private Button recommendButton, subscribedButton;
    private RecyclerView servicesList;
    private ServiceGroupAdapter2 recommendAdapter;
    private ServicesAdapter subscribedAdapter;

    private LinearLayout emptyLayout;
    private ImageView emptyImage;

    /**
     * Re-read in every onCreateView; setEmptyState skips the server image when it is null.
     */
    ModelAppConfig appConfig;
    private View headerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Runs before the reuse check, so the config is refreshed even when the kept rootView is
        // returned.
        appConfig = AppConfigManager.getInstance().getConfig();
        if (rootView != null) return rootView;
        return inflateView(R.layout.frgmt_service, inflater, container);
    }

    /**
     * True once a tab's cache read has been done, so loadIfNeeded fetches from the network instead
     * of reading the cache again.
     */
    private boolean recommendPending = false, subscribedPending = false;

    @SuppressLint("WrongConstant")
    private View inflateView(int layoutResId, LayoutInflater inflater, ViewGroup container) {

        rootView = inflater.inflate(layoutResId, container, false);
        initHeader(rootView);

        headerView = rootView.findViewById(R.id.header);

        // init tabs
        recommendButton = (Button) rootView.findViewById(R.id.btn_recommend);
        subscribedButton = (Button) rootView.findViewById(R.id.btn_subscribed);

        recommendButton.setText(R.string.label_btn_services_recommend);
        subscribedButton.setText(R.string.label_btn_services_subscribed);

        recommendButton.setOnClickListener(tabClickListener);
        subscribedButton.setOnClickListener(tabClickListener);

        // Selection starts on the Recommend button because currentTab defaults to Recommend.
        updateTabState();

        // init services list
        recommendAdapter = new ServiceGroupAdapter2(new ServiceGroupAdapter2.OnServiceSelectedListener() {
            @Override
            public void onSeeAllClicked(ModelServiceGroup group) {
                // See-all opens the full list for one group, keyed by its group code, with the
                // group name as title.
                openFragment(new ServiceListAltFragment()
                        .setTitle(group.groupName)
                        .setGroupId(group.groupCode)
                        .setCategory(ServiceTab.Recommend));
            }

            @Override
            public void onItemClicked(List<ModelServiceItem> list, int position) {
                // The detail screen gets the whole list and the tapped position, plus the current
                // query.
                openFragment(new ServiceDetailAltFragment()
                        .showItems(list, position)
                        .setCategory(ServiceTab.Recommend)
                        .setSearchQuery(searchQuery));
            }
        });

         //add empty page message
        emptyLayout = (LinearLayout) rootView.findViewById(R.id.empty_page_registered_service_layout);
        // Looked up inside emptyLayout; setEmptyState loads the server image into it.
        emptyImage = (ImageView) emptyLayout.findViewById(R.id.empty_page_registered_service_img);

        // add services list
        servicesList = (RecyclerView) rootView.findViewById(R.id.recycleview);
        servicesList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        // The Recommend adapter is attached first to match the default tab; tab clicks swap
        // adapters on this one list.
        servicesList.setAdapter(recommendAdapter);

        subscribedAdapter = new ServicesAdapter(new ServicesAdapter.ServiceClickListener() {
            @Override
            public void onItemClick(ModelServiceItem item, int position) {
                // getVisibleItems is used so the position, which counts filtered rows, indexes the
                // same list the user sees.
                openFragment(new ServiceDetailAltFragment()
                        .showItems(subscribedAdapter.getVisibleItems(), position)
                        .setCategory(ServiceTab.Subscribed)
                        .setSearchQuery(searchQuery));
            }

            @Override
            public void onSubscribeClick(View view, ModelServiceItem item, int position) {

            }

            //not used
        }, ServiceTab.Subscribed);

        /*
        * hide keyboard when drag list
        * */
        servicesList.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves the event to the list, so scrolling still works while the
                // keyboard is hidden.
                hideKeyboard();
                return false;
            }
        });

        setupSwipeRefresh(rootView);
        attachView(this);

        // Starts the first load for the current tab, which with an empty adapter is a cache read.
        loadIfNeeded();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Scrolls to the top only when animations are on and rows exist, then plays the intro over
        // the refresh layout and header.
        if (AnimationHelper.enabled && servicesList != null && servicesList.getChildCount() > 0) {
            servicesList.scrollToPosition(0);
        }
        AnimationHelper.playIntroAnimation(swipeRefresh, headerView);

        if (currentTab == ServiceTab.Subscribed && subscribedAdapter != null) {
            // The subscribed adapter's mergeRegistrations runs only while that tab is shown.
            subscribedAdapter.mergeRegistrations();
        }

        AnalyticsTracker.trackScreen("Services");

        refreshScreen();

        switch (currentTab) {
            case Recommend:
                // The first resume per tab only clears the flag, since inflateView already called
                // loadIfNeeded; later resumes reload only when a language change left the tab
                // dirty, with pending set so an empty adapter skips the cache.
                if (recommendFirstResume) { //first run
                    recommendFirstResume = false;
                } else {
                    if (recommendDirty) {
                        recommendPending = true;
                        loadIfNeeded();
                    }
                }
                break;

            case Subscribed:
                if (subscribedFirstResume) //first run
                {
                    subscribedFirstResume = false;
                } else if (subscribedDirty) {
                    subscribedPending = true;
                    loadIfNeeded();
                }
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
        // Clearing refreshing makes the next refreshData apply its no-spinner check again instead
        // of always sending a request.
        stopRefreshing();
        refreshing = false;
    }

    public enum ServiceTab {
        Recommend(R.id.btn_recommend),
        Subscribed(R.id.btn_subscribed);

        private int tabId;

        ServiceTab(int tabId) {
            this.tabId = tabId;
        }

        /**
         * Only btn_recommend maps to Recommend; every other id maps to Subscribed.
         */
        public static ServiceTab fromViewId(int tabId) {
            if (tabId == R.id.btn_recommend) {
                return ServiceTab.Recommend;
            } else {
                return ServiceTab.Subscribed;
            }
        }

    }

    @Override
    protected String getTitle() {
        return getString(R.string.label_tab_03);
    }

    @Override
    protected void resetSearch() {
        // Cleared before the base resets the search.
        searchTyped = false;
        super.resetSearch();
    }

    @Override
    protected TextWatcher createSearchWatcher() {
        return new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke stores the trimmed text and filters at once, with no debounce.
                searchTyped = true;
                searchQuery = s.toString().trim();
                filterServices(s.toString().trim());
            }
        };
    }

    private void filterServices(final String query) {
        switch (currentTab) {
            case Recommend:
                // The empty page is hidden while recommendations are filtered.
                setEmptyState(false);
                if (recommendAdapter != null) {
                    try {
                        // Both runnables are posted 16 ms ahead on this thread's looper and run in
                        // posting order, so the list is shown after the filter is applied.
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                recommendAdapter.filterItems(query);
                            }
                        }, 16);

                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                servicesList.setVisibility(View.VISIBLE);
                            }
                        }, 16);
                    } catch (Exception ex) {
                        Log.e(tag, " null object reference" + ex.getMessage());
                    }
                }
                break;

            case Subscribed:

                // The subscribed filter runs only when the adapter has items; with none, list
                // visibility is left as is.
                if (subscribedAdapter != null && subscribedAdapter.getAllItems().size() > 0) {
                    subscribedAdapter.getFilter().filter(query);
                    servicesList.setVisibility(View.VISIBLE);
                }
                break;
        }
    }


    private boolean recommendDirty = false, subscribedDirty = false;
    private boolean recommendFirstResume = true, subscribedFirstResume = true;

    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Tab clicks are ignored during a swipe refresh, when the tab is already selected, or
            // while the full loading view is visible.
            if (isRefreshing()) return;

            ServiceTab selectedTab = ServiceTab.fromViewId(v.getId());
            if (selectedTab == currentTab) return;

            if (loadingView != null && loadingView.getVisibility() == View.VISIBLE)
                return;

            currentTab = selectedTab;
            updateTabState();

            switch (currentTab) {
                case Recommend:
                    servicesList.setAdapter(recommendAdapter);
                    setEmptyState(false);
                    break;

                case Subscribed:
                    servicesList.setAdapter(subscribedAdapter);
                    setEmptyState(false);
                    break;
            }
            // With an active search the list is hidden and refiltered with the saved query; the
            // Recommend filter shows it again after 16 ms, the Subscribed filter only when it has
            // items, so an empty subscribed tab stays hidden until handleResult.
            if (isSearchActive()) {
                servicesList.setVisibility(View.INVISIBLE);
                filterServices(searchQuery);
            } else {
                servicesList.setVisibility(View.VISIBLE);
                filterServices("");
            }
            // The new tab then loads from cache or network if it has no data, or refetches if
            // dirty.
            loadIfNeeded();

        }
    };


    // highlight the button of the current tab
    private void updateTabState() {

        switch (currentTab) {
            case Recommend:
                recommendButton.setSelected(true);
                subscribedButton.setSelected(false);
                break;

            case Subscribed:
                recommendButton.setSelected(false);
                subscribedButton.setSelected(true);
                break;
        }
    }

    @Override
    public void onLanguageChanged() {
        super.onLanguageChanged();

        recommendButton.setText(R.string.label_btn_services_recommend);
        subscribedButton.setText(R.string.label_btn_services_subscribed);

        // Only the Recommend adapter is redrawn now; both tabs are marked dirty and reload on the
        // next resume or tab switch.
        if (recommendAdapter != null && currentTab == ServiceTab.Recommend) {
            recommendAdapter.notifyDataSetChanged();
        }

        recommendDirty = true;
        subscribedDirty = true;
    }

    public void loadIfNeeded() {
        switch (currentTab) {
            case Recommend:
                // Example: first Recommend load with an empty adapter calls loadCache,
                // onCacheLoaded sets recommendPending, and any later empty-adapter call goes
                // straight to refreshData. With rows already shown, or a null adapter, the loader
                // is hidden and a spinner refetch happens only when dirty.
                if (recommendAdapter != null && recommendAdapter.getItemCount() == 0) {
                    if (recommendPending) {
                        refreshData();
                    } else {
                        loadCache(ModelServicesRecommendCache.class);
                    }
                } else {
                    hideLoading();
                    if (recommendDirty) {
                        refreshing = true;
                        if (swipeRefresh != null) {
                            swipeRefresh.setRefreshing(refreshing);
                        }
                        refreshData();
                    }
                }

                break;
            case Subscribed:
                if (subscribedAdapter != null && subscribedAdapter.getItemCount() == 0) {
                    if (subscribedPending) {
                        refreshData();
                    } else {
                        loadCache(ModelServicesSubscribedCache.class);
                    }
                } else {
                    hideLoading();
                    if (subscribedDirty) {
                        refreshing = true;
                        if (swipeRefresh != null) {
                            swipeRefresh.setRefreshing(refreshing);
                        }
                        refreshData();
                    }
                }

                break;
        }
    }


    @Override
    public void onCacheLoaded(ModelCacheExt cache2) {
        // The cache is cast to the type of the tab that is current when the callback runs.
        switch (currentTab) {
            case Recommend:
                ModelServicesRecommendCache cache = (ModelServicesRecommendCache) cache2;
                if (cache != null) {
                    handleResult(true, cache.listServicesRecommend, null);
                }
                // Pending is set whether or not a cache existed, so later loads on this tab skip
                // the cache.
                recommendPending = true;
                // Fetches when the tab is ready or nothing was shown from cache; the spinner
                // appears only over cached rows, otherwise refreshData shows the full loader.
                if (isReady() || (recommendAdapter != null && recommendAdapter.getItemCount() == 0)) {
                    if (cache != null) {
                        refreshing = true;
                        if (swipeRefresh != null) {
                            swipeRefresh.setRefreshing(refreshing);
                        }
                    }
                    refreshData();
                }
                break;
            case Subscribed:
                ModelServicesSubscribedCache cache3 = (ModelServicesSubscribedCache) cache2;
                if (cache3 != null) {
                    // The subscribed cache holds lists per language and only the current
                    // language's list is shown; null means none was saved for it.
                    List<ModelServiceItem> list = cache3.getListPackage(AppHelper.getCurrentLanguage(getActivity()));
                    if (list != null) {
                        handleResult(true, list, null);
                    }
                }

                subscribedPending = true;
                if (isReady() || (subscribedAdapter != null && subscribedAdapter.getItemCount() == 0)) {
                    if (cache3 != null) {
                        refreshing = true;
                        if (swipeRefresh != null) {
                            swipeRefresh.setRefreshing(refreshing);
                        }
                    }
                    refreshData();
                }
                break;
        }
    }

    /**
     * Refresh the services data
     */
    @Override
    protected void refreshData() {
        // Without a running spinner this is a plain load: if the tab already has data the loader
        // is hidden and no request is sent, otherwise the full loader is shown. With refreshing
        // set the request always goes out; for example onCacheLoaded with a cache sets refreshing,
        // so a fetch follows even though cached rows are shown.
        if (!refreshing) {
            switch (currentTab) {
                case Recommend:
                    if (recommendAdapter != null && recommendAdapter.getGroups().size() > 0) {
                        hideLoading();
                        return;
                    } else {
                        showLoading();
                    }
                    break;

                case Subscribed:
                    if (subscribedAdapter != null && subscribedAdapter.getAllItems().size() > 0) {
                        hideLoading();
                        return;
                    } else {
                        showLoading();
                    }
                    break;
            }
        }

        super.refreshData();

        String functionName = null;
        Class<?> classType = null;

        switch (currentTab) {
            case Recommend:
                // During a spinner refresh over existing rows the full loader is hidden, leaving
                // only the spinner.
                if (recommendAdapter != null && recommendAdapter.getGroups().size() > 0) {
                    hideLoading();
                }
                functionName = "wsGetServices";
                classType = ModelServiceGroup.class;
                // Sent without parameters; the response is parsed as a list of ModelServiceGroup.
                requestList(functionName, null, classType, new BaseFragment.RequestCallback() {
                    @Override
                    public void onRequestFinish(boolean success, Object response) {
                        if (success) {
                            // Dirty is cleared only on success; a non-null response is shown and
                            // cached either way.
                            recommendDirty = false;
                        }
                        handleResult(success, response, null);
                        if (response != null) {
                            ModelServicesRecommendCache modelObtained = new ModelServicesRecommendCache();
                            modelObtained.listServicesRecommend = (List<ModelServiceGroup>) response;
                            saveCache(modelObtained, ModelServicesRecommendCache.class);
                        }

                    }
                });

                break;
            case Subscribed:
                if (subscribedAdapter != null && subscribedAdapter.getAllItems().size() > 0) {
                    hideLoading();
                }

                functionName = "wsGetCurrentUsedSubServices";
                classType = ModelServiceItem.class;

                requestList(functionName, null, classType, new BaseFragment.RequestCallback() {
                    @Override
                    public void onRequestFinish(boolean success, Object response) {
                        if (success) {
                            subscribedDirty = false;
                        }
                        handleResult(success, response, null);

                        if (response != null) {
                            ModelServicesSubscribedCache modelObtained = new ModelServicesSubscribedCache();
                            // Saved under the current language, matching how onCacheLoaded reads
                            // it back.
                            modelObtained.setListPackage((List<ModelServiceItem>) response,
                                    AppHelper.getCurrentLanguage(getActivity()));
                            saveCache(modelObtained, ModelServicesSubscribedCache.class);
                        }
                    }
                });
                break;
        }
    }

    @Override
    protected void onRefreshStart() {
        super.onRefreshStart();
        try {
            // A refresh closes an open search and clears the query, so refreshed rows are shown
            // unfiltered.
            if (isSearchActive()) {
                hideSearchPanel();
                searchTyped = false;
                searchQuery = "";
            }
        } catch (Exception ex) {
        }
    }

    @Override
    protected boolean handleResult(boolean success, Object data, String messageError) {

        switch (currentTab) {
            case Recommend:
                // With a search open and rows already present, both loaders are stopped before the
                // base handles the result.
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
        }

        if (super.handleResult(success, data, messageError)) {
            return true;
        }
        boolean isEmptyList = false;
        boolean recommend = false; //this is recommend

        try {
            // The list type is found by trial: this cast is unchecked, and reading services from
            // the first element casts it to ModelServiceGroup, which throws for subscribed items
            // and leaves recommend false. Example: [group] gives recommend true; [item] throws,
            // recommend stays false; [] sets isEmptyList.
            List<ModelServiceGroup> list = (List<ModelServiceGroup>) data;
            isEmptyList = list.size() > 0 ? false : true;
            if (!isEmptyList) {
                // throws when the items are not service groups (subscribed list)
                List<ModelServiceItem> services = list.get(0).services;
            }
            recommend = true;

        } catch (Exception ex) {

        }
        // An empty list carries no element type, so it goes to the adapter of the current tab.
        if (isEmptyList) { // empty list goes to the current tab
            if (currentTab == ServiceTab.Recommend) {
                if (refreshing) {
                    refreshing = false;
                }
                recommendAdapter.setGroups((List<ModelServiceGroup>) data);
            } else {
                if (refreshing) {
                    refreshing = false;
                }
                subscribedAdapter.replaceItems((List<ModelServiceItem>) data);
            }
        } else {
            // Non-empty lists go by detected type, not by current tab, so a Recommend response
            // arriving while Subscribed is shown still fills the Recommend adapter.
            if (recommend) {
                if (refreshing) {
                    refreshing = false;
                }

                recommendAdapter.setGroups((List<ModelServiceGroup>) data);
            } else {
                if (refreshing) {
                    refreshing = false;
                }
                subscribedAdapter.replaceItems((List<ModelServiceItem>) data);

            }

        }

        // New rows are refiltered so an open search stays applied.
        if (isSearchActive()) {
            filterServices(searchQuery);
        }

        // Only the Subscribed tab shows the empty page; nothing here turns it on for Recommend.
        switch (currentTab) {
            case Subscribed:
                if (subscribedAdapter != null && subscribedAdapter.getAllItems().size() > 0) {
                    setEmptyState(false);
                } else {
                    setEmptyState(true);
                }
                break;
        }


        return false;
    }

    /**
     * Show/hide empty subscribe services page
     */
    private void setEmptyState(Boolean show) {
        // true hides the list and shows the empty layout, loading the "registered_service" image
        // for the current language when config exists; false shows the list and removes the empty
        // layout.
        if (show) {
            servicesList.setVisibility(View.INVISIBLE);
            if (appConfig != null) {
                // load the emptypage image response from server and set to image view
                String imgUrl = appConfig.getEmptyPageLink("registered_service", AppHelper.getCurrentLanguage(getActivity()));
                Glide.with(getActivity()).load(imgUrl).into(emptyImage);
            }
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            servicesList.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        }
    }
}
