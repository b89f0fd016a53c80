/*
 * Shows the account screen as a list filled in two steps: the account detail items, then the
 * services in use. A first pass reads each step's cache through loadData and onCacheLoaded, then
 * refreshData walks the network chain, with handleResult filling the adapter, advancing stage and
 * requesting the next step once cacheLoaded is set. Overlapping requests are not blocked. Instead,
 * each pull to refresh bumps a generation counter and resets stage, and replies stamped with an
 * older generation are dropped before they can move stage.
 */
package com.mq.zaldevel.fragment.home;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mq.zaldevel.adapter.AccountDetailAdapter;
import com.mq.zaldevel.base.BaseFragment;
import com.mq.zaldevel.base.SwipeRefreshFragment;
import com.brirodor.observer.ObserverManager;
import com.zaldevel.fragment.ServicesFragment;
import com.mq.zaldevel.fragment.service.ServiceDetailAltFragment;
import com.mq.zaldevel.model.ModelAccountDetail;
import com.mq.zaldevel.model.ModelServiceItem;
import com.mq.zaldevel.model.cache.ModelCacheExt;
import com.mq.zaldevel.model.cache.ModelCurrentUsedSubServicesCache;
import com.mq.zaldevel.util.AnalyticsTracker;
import com.mq.zaldevel.util.AppHelper;
import com.vtg.app.mymytel.R;

import java.util.HashMap;
import java.util.List;

public class HomeDetailNewFragment extends SwipeRefreshFragment implements BaseFragment.BaseContractView {
    /**
     * Current step, 1 account details and 2 services; reset to 1 after step 2, at the end of the
     * cache pass and on each pull to refresh.
     */
    private int stage = 1;
    /**
     * Bumped on each pull to refresh, so replies to requests sent before it are ignored.
     */
    private int requestGeneration = 0;
    private AccountDetailAdapter adapter;
    private boolean hasData = false;
    private Boolean isPrepaid = sessionApi.mainInfo != null && sessionApi.mainInfo.isTraTruoc();

    private RecyclerView recyclerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reusing rootView skips inflateView, so the adapter and delayed first load are set up
        // only once for that view.
        return rootView != null ? rootView : inflateView(R.layout.frgmt_home_detail_new, inflater, container);
    }

    /**
     * Builds the list hidden until a step delivers content, wires service taps and the
     * register-more action, and posts the first loadData 230 ms later.
     */
    private View inflateView(int layoutRes, LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(layoutRes, container, false);
        recyclerView = view.findViewById(R.id.recycleview);
        recyclerView.setVisibility(View.GONE);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        adapter = new AccountDetailAdapter(new AccountDetailAdapter.ServiceListener() {
            @Override
            public void onRegisterMoreClick() {
                goToHome();
                ObserverManager.notifyOne(ObserverManager.ObserverId.ACTIVITY_MAIN, 5, 2);
            }

            @Override
            public void onServiceClick(List<ModelServiceItem> items, int position) {
                openFragment(new ServiceDetailAltFragment().showItems(items, position).setCategory(ServicesFragment.ServiceTab.Subscribed).setSearchQuery(""));
            }
        });
        recyclerView.setAdapter(adapter);
        initHeader(view);
        setupSwipeRefresh(view);
        attachView(this);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadData();
            }
        }, 230);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsTracker.trackScreen("Account");
        //Refresh session cache
        if (sessionApi != null) {
            sessionApi.refreshSession(true);
        }
        refreshing = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the listener the adapter was given at inflate time.
        if (adapter != null)
            adapter.clearListener();
    }

    @Override
    protected String getTitle() {
        return getString(R.string.header_title_home_detail);
    }

    @Override
    protected boolean hasBackButton() {
        return true;
    }

    /**
     * Until the cache pass ends it reads the cache for the current stage, with onCacheLoaded
     * calling back here for the next one; afterwards it turns on the spinner and fetches from the
     * current stage.
     */
    public void loadData() {
        Log.e("HOME_DETIAL", "loadData:" + stage);
        if (cacheLoaded) {
            refreshing = true;
            if (swipeRefresh != null)
                swipeRefresh.setRefreshing(true);
            refreshData();
        } else {
            switch (stage) {
                case 1:
                    loadCache(ModelAccountDetail.class);
                    break;
                case 2:
                    loadCache(ModelCurrentUsedSubServicesCache.class);
                    break;
            }
        }
    }

    /**
     * Step 1's cache holds account detail items per language. A valid, non-null list for the
     * current language goes through handleResult, and an invalid cache is deleted. After step 2
     * the cache pass is marked done, stage is reset and, if isReady, the network pass starts.
     */
    @Override
    public void onCacheLoaded(ModelCacheExt item) {
        Log.e("HOME_DETIAL", "onLoadCacheDone:" + stage);
        switch (stage) {
            case 1:
                if (item != null) {
                    if (item.isCacheValid(AppHelper.getCurrentLanguage(getActivity()))) {
                        List<ModelAccountDetail.ModelAccountDetailItem> items = ((ModelAccountDetail) item).getListAccountDetails(AppHelper.getCurrentLanguage(getActivity()));
                        if (items != null) {
                            hasData = true;
                            handleResult(true, items, null);
                        }
                    } else {
                        ModelCacheExt.clearCache(getActivity(), ModelAccountDetail.class);
                    }
                }
                stage = 2;
                loadData();
                break;
            case 2:
                if (item != null) {
                    if (item.isCacheValid(AppHelper.getCurrentLanguage(getActivity()))) {
                        List<ModelServiceItem> items = ((ModelCurrentUsedSubServicesCache) item).getListPackage(AppHelper.getCurrentLanguage(getActivity()));
                        if (items != null) {
                            hasData = true;
                            handleResult(true, items, null);
                        }
                    } else {
                        ModelCacheExt.clearCache(getActivity(), ModelCurrentUsedSubServicesCache.class);
                    }
                }
                if (hasData) {
                    recyclerView.setVisibility(View.VISIBLE);
                }
                cacheLoaded = true;
                //Reset stage to reload from first. this for refresh
                stage = 1;
                if (isReady()) {
                    if (hasData) {
                        refreshing = true;
                        if (swipeRefresh != null)
                            swipeRefresh.setRefreshing(true);
                    }
                    refreshData();
                }
                break;
        }
    }

    /**
     * Sends the current stage's request with its callback stamped by the generation at send time.
     * Nothing stops a second send while one is out; a pull to refresh instead makes earlier
     * replies stale.
     */
    @Override
    protected void refreshData() {
        super.refreshData();
        Log.e("HOME_DETIAL", "getData:" + stage);
        if (refreshing)
            showRefreshIndicator();
        // Example: a pull to refresh during step 1 moves the counter from 0 to 1, so the old
        // reply, captured as 0, is ignored, and only the new step 1 reply advances the stage.
        final int generation = requestGeneration;
        switch (stage) {
            case 1:
                HashMap<String, Object> map = new HashMap<>();
                map.put("subType", sessionApi.getSubType());
                requestList("wsGetAccountsDetail", map, ModelAccountDetail.ModelAccountDetailItem.class, new BaseFragment.RequestCallback() {
                    @Override
                    public void onRequestFinish(boolean success, Object object) {
                        // handleResult switches on the stage field, so replies sent before a pull
                        // to refresh are dropped.
                        if (generation != requestGeneration) {
                            return;
                        }
                        handleResult(success, object, null);
                        if (object != null) {
                            // The list reply is wrapped in a cache object keyed by the current
                            // language, so a later cache pass accepts it only in that language.
                            ModelAccountDetail model = new ModelAccountDetail();
                            model.setListAccountDetails((List<ModelAccountDetail.ModelAccountDetailItem>) object, AppHelper.getCurrentLanguage(getActivity()));
                            saveCache(model, ModelAccountDetail.class);
                        }
                    }
                });
                break;
            case 2:
                requestList("wsGetCurrentUsedAllServices", null, ModelServiceItem.class, new BaseFragment.RequestCallback() {
                    @Override
                    public void onRequestFinish(boolean success, Object object) {
                        if (generation != requestGeneration) {
                            return;
                        }
                        if (success) {
                            // Only a successful services fetch clears needsRefresh.
                            needsRefresh = false;
                        }
                        handleResult(success, object, null);
                        if (object != null) {
                            ModelCurrentUsedSubServicesCache model = new ModelCurrentUsedSubServicesCache();
                            model.setListPackage((List<ModelServiceItem>) object, AppHelper.getCurrentLanguage(getActivity()));
                            saveCache(model, ModelCurrentUsedSubServicesCache.class);
                        }
                    }
                });
                break;
        }
    }

    @Override
    protected void onRefreshStart() {
        super.onRefreshStart();
        // Makes every reply still outstanding stale before the chain restarts at step 1.
        requestGeneration++;
        stage = 1;
    }

    /**
     * Step 1 sets the details on success and always advances, fetching step 2 at once after the
     * cache pass. Step 2 shows the list if anything arrived and lets the base handler claim the
     * result. Otherwise it clears refreshing, sets services from object and resets stage to 1.
     */
    @Override
    protected boolean handleResult(boolean success, Object object, String errorCode) {
        Log.e("HOME_DETIAL", "getDataDone:" + stage);
        switch (stage) {
            case 1:
                if (success) {
                    hasData = true;
                    adapter.setDetails((List<ModelAccountDetail.ModelAccountDetailItem>) object);
                }
                stage = 2;
                if (cacheLoaded) {
                    refreshData();
                }
                return false;
            case 2:
                if (hasData) {
                    recyclerView.setVisibility(View.VISIBLE);
                }
                if (super.handleResult(success, object, errorCode)) {
                    return true;
                }
                if (refreshing)
                    refreshing = false;
                hasData = true;
                adapter.setServices((List<ModelServiceItem>) object);
                recyclerView.setVisibility(View.VISIBLE);
                stage = 1;
                return false;
        }
        return false;
    }
}
