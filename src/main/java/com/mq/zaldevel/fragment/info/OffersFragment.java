/*
 * Shows a searchable list of promotions. It first shows a cached copy, then fetches fresh data
 * from the server in pages of ten. initLoad either loads the cache, and onCacheLoaded shows it and
 * restarts paging at page 1, or it requests a page directly. refreshData allows one page request
 * at a time. handleResult appends the returned items, or replaces them when refreshing is set, and
 * the callback then writes all shown items back to the cache. Scrolling to the end asks for the
 * next page, and a swipe refresh resets paging in onRefreshStart. The search box filters only the
 * items already loaded, and tapping an item opens PromotionDetailFragment over the filtered list.
 */
package com.mq.zaldevel.fragment.info;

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

import com.mq.zaldevel.adapter.PromotionAdapter;
import com.mq.zaldevel.base.SwipeRefreshFragment;
import com.mq.zaldevel.base.BaseContractView;
import com.mq.zaldevel.base.RequestCallback;
import com.mq.zaldevel.fragment.buy.CardTopUpFragment;
import com.mq.zaldevel.listener.EndlessScrollListener;
import com.mq.zaldevel.model.ModelPromotion;
import com.mq.zaldevel.model.cache.ModelCacheExt;
import com.mq.zaldevel.model.cache.ModelOffersCache;
import com.mq.zaldevel.util.AnalyticsTracker;
import com.mq.zaldevel.util.AppConstants;
import com.vtg.app.mymytel.R;

import java.util.HashMap;
import java.util.List;

public class OffersFragment extends SwipeRefreshFragment implements PromotionAdapter.OnPromotionClickListener, BaseContractView {
    // UI
    private PromotionAdapter offersAdapter;

    // State
    private boolean searchActive = false;
    /**
     * Holds the last text typed in the search box. It is applied again as the filter after each
     * new page and is passed to the detail screen as its search text.
     */
    private String searchQuery = "";

    // Params
    private int currentPage = 1;
    /**
     * Cleared when a page returns null or fewer than ten items. While it is false, refreshData
     * stops the spinner and sends nothing.
     */
    private boolean hasMore = true;

    // Save
    private boolean hasMoreSaved = hasMore;

    /**
     * True while a page request is in flight; the scroll listener asks again on every scroll.
     */
    private boolean loadingPage;

    /**
     * Number of the latest page request; a response from an earlier request is dropped.
     */
    private int pageRequestSeq;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // An existing rootView is returned as it is, so the list is not inflated again and no new
        // load starts.
        if(rootView != null)
            return rootView;

        return inflateView(R.layout.frgmt_offer, inflater, container);
    }

    private View inflateView(int layout, LayoutInflater inflater, ViewGroup container) {
        View mView = inflater.inflate(layout, container, false);

        RecyclerView offersList = mView.findViewById(R.id.recycleview);
        offersList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        offersAdapter = new PromotionAdapter(this);
        // The adapter starts in its loading-more state. Each later addItems call passes the
        // current hasMore instead.
        offersAdapter.setLoadingMore(true);
        offersList.setAdapter(offersAdapter);
        offersList.addOnScrollListener(new EndlessScrollListener() {
            @Override
            public void onLoadMore() {
                // refreshData is guarded by hasMore and loadingPage, so repeated scroll callbacks
                // lead to at most one request at a time.
                refreshData();
            }
        });
        offersList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyboard();
                // Returning false leaves the touch to the RecyclerView, so scrolling still works;
                // the touch only hides the keyboard.
                return false;
            }
        });

        setupSwipeRefresh(mView);
        initHeader(mView);
        attachView(this);
        initLoad();

        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if(offersAdapter != null) {
            // onDestroyView removes the adapter's listener but the adapter itself is kept, so the
            // listener is set again on every resume.
            offersAdapter.setListener(this);
        }
        AnalyticsTracker.trackScreen("Promotions");
        refreshScreen();
    }

    @Override
    public void onStop() {
        super.onStop();
        stopRefreshing();
        if(sessionApi != null) {
            sessionApi.attach(getActivity(), true);
        }
        // With no page request in flight, refreshing is cleared so the next result is appended.
        if(!loadingPage) {
            refreshing = false;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if(offersAdapter != null) {
            offersAdapter.removeListener();
        }
    }

    @Override
    protected String getTitle() {
        return getString(R.string.label_more_offer);
    }

    @Override
    protected void resetSearch() {
        // hasMore is restored from hasMoreSaved only while the base isSearchActive() still reports
        // a search. Otherwise it becomes false, which stops further page loads. The adapter's
        // loading-more flag follows the result.
        searchActive = false;
        if(isSearchActive()) {
            hasMore = hasMoreSaved;
        } else {
            hasMore = false;
        }
        offersAdapter.setLoadingMore(hasMore);
        super.resetSearch();
    }

    @Override
    protected TextWatcher createSearchWatcher() {
        return new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filters only the items already in the adapter; typing never sends a server
                // request.
                offersAdapter.getFilter().filter(s.toString());
                searchActive = true;
                searchQuery = s.toString();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
    }

    /**
     * On the first call the cache is loaded and onCacheLoaded takes over. After that, refreshing
     * is set so that the next result replaces the list instead of being appended.
     */
    public void initLoad() {
        if(cacheLoaded) {
            refreshing = true;
            if(swipeRefresh != null) {
                swipeRefresh.setRefreshing(true);
            }
            refreshData();
        } else {
            loadCache(ModelOffersCache.class);
        }
    }

    @Override
    public void onCacheLoaded(ModelCacheExt cache) {
        if (cache != null) {
            ModelOffersCache offersCache = (ModelOffersCache) cache;
            hasMore = offersCache.needLoadMore;
            hasMoreSaved = hasMore;
            // The cached list goes through handleResult, so its size check applies to it too. The
            // stored next page is set afterwards so it is not incremented again.
            handleResult(true, offersCache.listPromotion, null);
            // handleResult has just incremented currentPage, so the cached page number overwrites
            // it here.
            currentPage = offersCache.currentPage;
        }

        cacheLoaded = true;

        // When the fragment is ready, paging restarts at page 1. refreshing is set only if the
        // cache put items on screen, so page 1 replaces them. hasMore is forced to true so that a
        // short cached list does not block the request. For example, a cache of 7 items makes
        // handleResult set hasMore to false, and this reset still lets page 1 be fetched.
        if(isReady()) {
            if (cache != null && offersAdapter != null && offersAdapter.getItems().size() > 0) {
                refreshing = true;
                if (swipeRefresh != null) {
                    swipeRefresh.setRefreshing(true);
                }
            }
            currentPage = 1;
            hasMore = true;
            hasMoreSaved = hasMore;
            refreshData();
        }
    }
    
    @Override
    protected void refreshData() {
        if(!hasMore) {
            refreshing = false;
            if(swipeRefresh != null) {
                swipeRefresh.setRefreshing(false);
            }
            return;
        }

        // A request is already in flight, so this call is dropped. The page will arrive through
        // the pending callback.
        if(loadingPage) {
            return;
        }
        loadingPage = true;
        // The callback compares this captured number with pageRequestSeq to tell whether its
        // response is still the latest.
        final int requestSeq = ++pageRequestSeq;
        super.refreshData();

        if(offersAdapter != null && offersAdapter.getItems().size() > 0) {
            hideLoading();
        }

        HashMap<String, Object> params = new HashMap<>();
        // The page size of 10 matches the size check in handleResult that decides whether more
        // pages exist.
        params.put("pageSize", 10);
        params.put("pageNum",  currentPage);

        requestList("wsGetNewPromotions", params, ModelPromotion.class, new RequestCallback() {
            @Override
            public void onRequestFinish(boolean status, Object data) {
                // A stale response is ignored entirely, and loadingPage stays as the newer request
                // set it.
                if(requestSeq != pageRequestSeq) {
                    return;
                }
                loadingPage = false;
                handleResult(status, data, null);
                // The cache stores every item now in the adapter, not just this page. It also
                // stores currentPage, which handleResult has already advanced. After two full
                // pages the cache holds 20 items, currentPage 3 and needLoadMore true.
                if(data != null) {
                    // save cache
                    ModelOffersCache cache = new ModelOffersCache();
                    if(offersAdapter != null && offersAdapter.getItems() != null)
                        cache.listPromotion.addAll(offersAdapter.getItems());
                    else
                        cache.listPromotion = (List<ModelPromotion>) data;
                    cache.currentPage = currentPage;
                    cache.needLoadMore = hasMore;
                    saveCache(cache, ModelOffersCache.class);
                }
            }
        });
    }

    @Override
    protected void onRefreshStart() {
        super.onRefreshStart();

        // Paging restarts only when the fragment is ready.
        if(isReady()) {
            currentPage = 1;
            hasMore = true;
            hasMoreSaved = hasMore;
            // A page still in flight is dropped (pageRequestSeq); page 1 is asked for now.
            loadingPage = false;
        }
        
        // Closing the search also clears searchQuery, so later pages are not filtered. An
        // exception while hiding the panel is only logged.
        try {
            if(isSearchActive()) {
                hideSearchPanel();
                searchActive = false;
                searchQuery = "";
            }
        } catch (Exception e) {
            Log.e(tag, "hideSearchBar");
        }
    }

    @Override
    protected boolean handleResult(boolean status, Object data, String errorCode) {
        // While a search shows matches, the loading indicators are stopped before the result is
        // processed.
        if(isSearchActive()
                && offersAdapter != null
                && offersAdapter.getFilteredItems().size() > 0) {
            hideLoading();
            stopRefreshing();
        }
        // When the base handles the result and returns true, this method returns at once, so
        // currentPage, hasMore and the items stay unchanged.
        if(super.handleResult(status, data, errorCode))
            return true;

        // currentPage now holds the number of the next page to request.
        currentPage++;
        List<ModelPromotion> listPromotion = (List<ModelPromotion>) data;
        // A page of exactly 10 items keeps hasMore true. A page of 4, or a null list, marks the
        // last page.
        if(listPromotion == null || listPromotion.size() < 10) {
            hasMore = false;
        }
        hasMoreSaved = hasMore;

        // A refresh replaces the list, and the flag is cleared so that later pages are appended.
        if(refreshing) {
            refreshing = false;
            if (offersAdapter != null) {
                offersAdapter.clearItems();
            }
        }

        offersAdapter.addItems(listPromotion, hasMore);

        if(isSearchActive()) {
            // The new items are filtered again with the saved query, so the visible list matches
            // the search.
            offersAdapter.getFilter().filter(searchQuery);
        }
        return false;
    }

    @Override
    public void onPromotionClick(int position, ModelPromotion promotion) {
        // Both branches pass the filtered list, so position indexes into what the user sees. The
        // search text is added only when both the local flag and the base's search state are on.
        boolean searchVisible = isSearchActive();
        if(searchActive && searchVisible) {
            openFragment(new PromotionDetailFragment()
                    .setPromotions(offersAdapter.getFilteredItems(), position)
                    .setShowRecharge(true)
                    .setSearchText(searchQuery));
        } else {
            openFragment(new PromotionDetailFragment()
                    .setPromotions(offersAdapter.getFilteredItems(), position)
                    .setShowRecharge(true));
        }
    }

    @Override
    public void onBuyClick(int position, ModelPromotion promotion) {
        // Nạp tiền
        if(AppConstants.useRechargeDialog) {
            showRechargeDialog(null);
        } else {
            openFragment(new CardTopUpFragment());
        }
    }

    @Override
    protected boolean hasBackButton() {
        return true;
    }

}
