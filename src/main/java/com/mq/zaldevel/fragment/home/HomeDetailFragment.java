/*
 * Shows the account screen as a list filled in three steps: call account detail, data account
 * detail, then the services in use. A first pass, posted 230 ms after inflation, reads each step's
 * cache in turn: loadData asks for it and onCacheLoaded applies it and asks for the next. After
 * step 3 it sets cacheLoaded, resets stage to 1 and starts the network chain through refreshData.
 * Each reply goes to handleResult, which fills the adapter, advances stage and, once cacheLoaded
 * is set, calls refreshData for the next step.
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

import com.mq.zaldevel.adapter.AccountAdapter;
import com.mq.zaldevel.base.BaseFragment;
import com.mq.zaldevel.base.SwipeRefreshFragment;
import com.brirodor.observer.ObserverManager;
import com.zaldevel.fragment.ServicesFragment;
import com.mq.zaldevel.fragment.buy.CardTopUpFragment;
import com.mq.zaldevel.fragment.buy.ChangeDataPackageFragment;
import com.mq.zaldevel.fragment.service.ServiceDetailAltFragment;
import com.mq.zaldevel.model.ModelCallAccountDetail;
import com.mq.zaldevel.model.ModelDataAccountDetail;
import com.mq.zaldevel.model.ModelDataVolumeLevel;
import com.mq.zaldevel.model.ModelMainPackage;
import com.mq.zaldevel.model.ModelServiceItem;
import com.mq.zaldevel.model.cache.ModelCacheExt;
import com.mq.zaldevel.model.cache.ModelCurrentUsedSubServicesCache;
import com.mq.zaldevel.util.AnalyticsTracker;
import com.mq.zaldevel.util.AppConstants;
import com.mq.zaldevel.util.AppHelper;
import com.mq.zaldevel.util.Enums;
import com.mq.zaldevel.util.UiUtils;
import com.vtg.app.mymytel.R;

import java.util.HashMap;
import java.util.List;

/**
 * Trang thông tin tài khoản
 */
public class HomeDetailFragment extends SwipeRefreshFragment implements BaseFragment.BaseContractView {
    /**
     * Step the next cache read, request or result belongs to (1 call detail, 2 data detail, 3
     * services); handleResult and onCacheLoaded advance it, and it goes back to 1 after step 3.
     */
    private int stage = 1;
    /**
     * Set once any step yields cached or fetched content; decides whether the list is made visible
     * and whether the first network pass shows the spinner.
     */
    private boolean hasData = false;
    /**
     * True while a request of the chain is waiting for its reply.
     */
    private boolean requestPending = false;
    private AccountAdapter adapter;
    /**
     * Evaluated once, when the fragment instance is created, from the session's main info, and
     * false when that info is null; the adapter receives this value at inflate time.
     */
    private Boolean isPrepaid = sessionApi.mainInfo != null && sessionApi.mainInfo.isTraTruoc();

    private RecyclerView recyclerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reusing rootView skips inflateView, so the adapter, listeners and delayed first load
        // are set up only once for that view.
        return rootView != null ? rootView : inflateView(R.layout.frgmt_home_detail, inflater, container);
    }

    /**
     * Builds the list hidden until a step delivers content, routes the adapter's callbacks to
     * navigation and purchase, and posts the first loadData 230 ms later on the current thread's
     * looper.
     */
    private View inflateView(int layoutRes, LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(layoutRes, container, false);
        recyclerView = view.findViewById(R.id.recycleview);
        recyclerView.setVisibility(View.GONE);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        adapter = new AccountAdapter(isPrepaid, new AccountAdapter.AccountListener() {
            @Override
            public void onTopUpClick() {
                // AppConstants.useRechargeDialog chooses the recharge dialog over the card top-up screen.
                if (AppConstants.useRechargeDialog) {
                    showRechargeDialog(null);
                } else {
                    openFragment(new CardTopUpFragment());
                }
            }

            @Override
            public void onRegisterMoreClick() {
                goToHome();
                ObserverManager.notifyOne(ObserverManager.ObserverId.ACTIVITY_MAIN, 5, 2);
            }

            @Override
            public void onPackageMoreClick() {
                openFragment(new ChangeDataPackageFragment());
            }

            @Override
            public void onPackageSelected(ModelDataVolumeLevel item, ModelMainPackage main) {
                buyPackage(item, main);
            }

            @Override
            public void onServiceSelected(List<ModelServiceItem> items, int position) {
                // Opens the detail screen for the tapped subscribed service, passing the whole
                // list and the tapped index, with an empty search query.
                openFragment(new ServiceDetailAltFragment().showItems(items, position).setCategory(ServicesFragment.ServiceTab.Subscribed).setSearchQuery(""));
            }
        }, getResources(), sessionApi);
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

    /**
     * Sends a register purchase of the chosen volume level for the given main package; a null
     * level sends nothing. The callback passes no error message, so showBuyResult shows nothing on
     * failure and the level's volume on success.
     */
    private void buyPackage(final ModelDataVolumeLevel item, final ModelMainPackage main) {
        if (item == null) return;
        HashMap<String, Object> map = new HashMap<>();
        map.put("subType", Enums.RegisterAction.Register);
        map.put("packageCode", main.code);
        map.put("price", item.price);
        map.put("volume", item.volume);
        request("wsDoBuyData", map, null, new BaseFragment.RequestCallback() {
            @Override
            public void onRequestFinish(boolean success, Object object) {
                showBuyResult(success, null, item);
            }
        });
    }

    /**
     * On success the message is the purchase-success string, a space and the volume, so a level
     * with volume 500 ends in " 500MB"; on failure a message appears only when errorMessage is
     * non-null.
     */
    private void showBuyResult(boolean success, String errorMessage, final ModelDataVolumeLevel data) {
        if (!success) {
            if (errorMessage != null) {
                UiUtils.showError(getActivity(), errorMessage);
            }
        } else {
            String message = getResources().getString(R.string.noti_purchase_success);
            message += " " + data.volume + "MB";
            UiUtils.showSuccess(getActivity(), message);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsTracker.trackScreen("Account");
        //Refresh session cache
        if (sessionApi != null) {
            sessionApi.refreshSession(true);
        }
        // Resets refreshing on each resume; loadData and onCacheLoaded set it again whenever they
        // start a network pass with content on screen.
        refreshing = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adapter != null)
            adapter.release();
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
     * Entry point for both passes. Until the cache pass ends it reads the cache for the current
     * stage, and onCacheLoaded calls back here for the next one; afterwards it turns on the
     * spinner and fetches from the current stage.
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
                    loadCache(ModelCallAccountDetail.class);
                    break;
                case 2:
                    loadCache(ModelDataAccountDetail.class);
                    break;
                case 3:
                    loadCache(ModelCurrentUsedSubServicesCache.class);
                    break;
            }
        }
    }

    /**
     * Applies the cached object for the current stage. A cache valid for the current language is
     * passed to handleResult as if fetched, an invalid one is deleted, and a missing one is
     * skipped. Steps 1 and 2 then move on to the next cache read, and step 3 ends the cache pass.
     */
    @Override
    public void onCacheLoaded(ModelCacheExt item) {
        Log.e("HOME_DETIAL", "onLoadCacheDone:" + stage);
        switch (stage) {
            case 1:
                if (item != null) {
                    if (item.isCacheValid(AppHelper.getCurrentLanguage(getActivity()))) {
                        hasData = true;
                        // handleResult also moves stage on here, but it does not send a request,
                        // because cacheLoaded is still false.
                        handleResult(true, item, null);
                    } else {
                        ModelCacheExt.clearCache(getActivity(), ModelCallAccountDetail.class);
                    }
                }
                stage = 2;
                loadData();
                break;
            case 2:
                if (item != null) {
                    if (item.isCacheValid(AppHelper.getCurrentLanguage(getActivity()))) {
                        hasData = true;
                        handleResult(true, item, null);
                    } else {
                        ModelCacheExt.clearCache(getActivity(), ModelDataAccountDetail.class);
                    }
                }
                stage = 3;
                loadData();
                break;
            case 3:
                if (item != null) {
                    if (item.isCacheValid(AppHelper.getCurrentLanguage(getActivity()))) {
                        // The services cache stores its list per language, so it is read for the
                        // current one; a null list counts as no content.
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
                // From here on, loadData and handleResult take the network path instead of reading
                // the cache.
                cacheLoaded = true;
                //Reset stage to reload from first. this for refresh
                stage = 1;
                // Without isReady no request is sent here. The spinner is shown only when cached
                // content is already on screen, so a first visit with no cache fetches without it.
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
     * Sends the request for the current stage. While one is out, the pending flag stops a second
     * send, yet super.refreshData and the indicator still run. Each callback clears the flag
     * before handleResult, so the chained refreshData for the next step can send. It then saves
     * the reply tagged with the current language, so a later cache pass accepts it.
     */
    @Override
    protected void refreshData() {
        super.refreshData();
        Log.e("HOME_DETIAL", "getData:" + stage);
        if (refreshing)
            showRefreshIndicator();
        if (requestPending)
            return;
        requestPending = true;
        switch (stage) {
            case 1:
                HashMap<String, Object> map = new HashMap<>();
                map.put("subType", sessionApi.getSubType());
                request("wsGetCallAccountDetail", map, ModelCallAccountDetail.class, new BaseFragment.RequestCallback() {
                    @Override
                    public void onRequestFinish(boolean success, Object object) {
                        requestPending = false;
                        handleResult(success, object, null);
                        // The reply is cached whenever an object came back, whatever success was.
                        if (object != null) {
                            ModelCallAccountDetail model = (ModelCallAccountDetail) object;
                            model.language = AppHelper.getCurrentLanguage(getActivity());
                            saveCache(model, ModelCallAccountDetail.class);
                        }
                    }
                });
                break;
            case 2:
                map = new HashMap<>();
                map.put("subType", sessionApi.getSubType());
                request("wsGetDataAccountDetail", map, ModelDataAccountDetail.class, new BaseFragment.RequestCallback() {
                    @Override
                    public void onRequestFinish(boolean success, Object object) {
                        requestPending = false;
                        handleResult(success, object, null);
                        if (object != null) {
                            ModelDataAccountDetail model = (ModelDataAccountDetail) object;
                            model.language = AppHelper.getCurrentLanguage(getActivity());
                            saveCache(model, ModelDataAccountDetail.class);
                        }
                    }
                });
                break;
            case 3:
                // The services request takes no parameters; its list reply is wrapped in a cache
                // object keyed by language before saving.
                requestList("wsGetCurrentUsedAllServices", null, ModelServiceItem.class, new BaseFragment.RequestCallback() {
                    @Override
                    public void onRequestFinish(boolean success, Object object) {
                        requestPending = false;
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
        // A pull to refresh restarts the chain at the first request, unless a request is still
        // pending; that chain then runs on to its end.
        if (!requestPending)
            stage = 1;
    }

    /**
     * Applies one step's result, cached or fetched, and advances stage. Steps 1 and 2 fill the
     * adapter only on success but advance either way, so a failed step does not stop the chain;
     * once cacheLoaded is set they fetch the next step at once. Step 3 first offers the result to
     * the base handler; if that reports it handled, stage stays at 3 and the list is left as it
     * was.
     */
    @Override
    protected boolean handleResult(boolean success, Object object, String errorCode) {
        Log.e("HOME_DETIAL", "getDataDone:" + stage);
        switch (stage) {
            case 1:
                if (success) {
                    hasData = true;
                    adapter.setCallAccountDetail((ModelCallAccountDetail) object);
                }
                stage = 2;
                if (cacheLoaded) {
                    refreshData();
                }
                return false;
            case 2:
                if (success) {
                    hasData = true;
                    adapter.setDataAccountDetail((ModelDataAccountDetail) object);
                }
                stage = 3;
                if (cacheLoaded) {
                    refreshData();
                }
                return false;
            case 3:
                // Content from earlier steps is shown even when this step fails.
                if (hasData) {
                    recyclerView.setVisibility(View.VISIBLE);
                }
                if (super.handleResult(success, object, errorCode)) {
                    return true;
                }
                // Reached when the base handler leaves the result to this code; the services list
                // is then set from object as given.
                if (refreshing)
                    refreshing = false;
                hasData = true;
                adapter.setServiceItems((List<ModelServiceItem>) object);
                recyclerView.setVisibility(View.VISIBLE);
                // Back to step 1, so the next pass starts with call detail.
                stage = 1;
                return false;
        }
        return false;
    }
}
