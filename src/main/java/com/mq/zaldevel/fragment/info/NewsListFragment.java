/*
 * Shows a paged news list that first fills from a saved cache, then reloads from the server page
 * by page as the user scrolls, with a text filter over the loaded items. initData either loads the
 * cache or starts a refresh, and onCacheLoaded shows the cached items and then restarts paging at
 * page 1. refreshData sends one wsGetNews request at a time, numbered by pageRequestSeq so late
 * replies are dropped. handleResult appends the page, advances currentPage and decides hasMore
 * from the page size. The refreshing flag makes the next result replace the list instead of
 * extending it, and each reply is saved back to the cache with the whole adapter list.
 */
package com.mq.zaldevel.fragment.info;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mq.zaldevel.adapter.NewsAdapter;
import com.mq.zaldevel.base.BaseFragment;
import com.mq.zaldevel.base.SwipeRefreshFragment;
import com.mq.zaldevel.listener.EndlessScrollListener;
import com.mq.zaldevel.model.ModelNews;
import com.mq.zaldevel.model.cache.ModelCacheExt;
import com.mq.zaldevel.model.cache.ModelNewsCache;
import com.mq.zaldevel.util.AnalyticsTracker;
import com.vtg.app.mymytel.R;

import java.util.HashMap;
import java.util.List;

public class NewsListFragment extends SwipeRefreshFragment implements NewsAdapter.OnNewsClickListener, BaseFragment.BaseContractView {

    private NewsAdapter adapter;
    /**
     * Latest text typed in the search box; it is reapplied as the filter after each new page and
     * may be passed to the detail screen.
     */
    private String searchText = "";
    /**
     * Set on each keystroke and cleared by resetSearch and pull-to-refresh; decides whether the
     * search text goes to the detail screen.
     */
    private boolean searchChanged = false;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Reuses the view kept from the first creation, so the list, listeners and first data load
        // are set up only once.
        if (rootView != null) return rootView;
        return createView(R.layout.frgmt_news, inflater, container);
    }

    private View createView(int layoutId, LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(layoutId, container, false);

        RecyclerView recyclerView = view.findViewById(R.id.rv_news);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new NewsAdapter(this);
        adapter.setLoadingMore(true); // Enable incremental loading
        recyclerView.setAdapter(adapter);

        // Setup scroll listener for incremental loading
        recyclerView.addOnScrollListener(new EndlessScrollListener() {
            @Override
            public void onLoadMore() {
                // refreshData itself ignores this call while a page is loading or once hasMore is
                // false.
                refreshData();
            }
        });

        // Hide keyboard on touch
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyboard();
                // Returning false lets the RecyclerView still handle the touch for scrolling.
                return false;
            }
        });

        setupSwipeRefresh(view);
        initHeader(view);
        attachView(this);
        initData();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null) {
            // Re-registers this fragment as the click listener, which onDestroyView removes.
            adapter.setListener(this);
        }
        AnalyticsTracker.trackScreen("News");
        updateTitle();
    }

    @Override
    public void onStop() {
        super.onStop();
        stopRefreshing();
        if (sessionApi != null) sessionApi.attach(getActivity(), true);
        // With no page request in flight, refreshing is cleared so the next result is appended.
        if (!loadingPage) refreshing = false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (adapter != null) {
            adapter.removeListener();
        }
    }

    @Override
    protected String getTitle() {
        return getString(R.string.label_header_new);
    }

    @Override
    protected int getIconRes() {
        return super.getIconRes();
    }

    @Override
    protected void resetSearch() {
        searchChanged = false;
        // While search still reads as active, hasMore is restored from the last page result;
        // otherwise loading more is turned off, and the adapter footer follows the chosen value.
        if (isSearchActive()) {
            hasMore = hasMoreCached;
        } else {
            hasMore = false;
        }
        adapter.setLoadingMore(hasMore);
        super.resetSearch();
    }

    // METHODS FOR SEARCH LISTENER
    @Override
    protected TextWatcher createSearchWatcher() {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filters only the items already loaded; typing sends no server request.
                adapter.getFilter().filter(s.toString());
                searchChanged = true;
                searchText = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
    }

    // END METHODS FOR SEARCH LISTENER

    private static final int PAGE_SIZE = 10;

    /**
     * Next page number to ask for; starts at 1 and is raised by one in handleResult after each
     * page, so after pages 1 and 2 it holds 3.
     */
    private int  currentPage = 1;
    /**
     * False once a page comes back null or with fewer than PAGE_SIZE items; refreshData then only
     * stops the spinner.
     */
    private boolean hasMore       = true;
    /**
     * Copy of hasMore from the latest page result, used by resetSearch to restore paging.
     */
    private boolean hasMoreCached = hasMore;

    /**
     * True while a page request is in flight; the scroll listener asks again on every scroll.
     */
    private boolean loadingPage;

    /**
     * Number of the latest page request; a response from an earlier request is dropped.
     */
    private int pageRequestSeq;

    /**
     * The first call loads the cache; once cacheLoaded is set, calls reload with refreshing on so
     * the result replaces the list on screen.
     */
    public void initData() {
        if (cacheLoaded) {
            refreshing = true;
            if (swipeRefresh != null) swipeRefresh.setRefreshing(true);
            refreshData();
        }
        else loadCache(ModelNewsCache.class);
    }

    @Override
    public void onCacheLoaded(ModelCacheExt cacheExt) {
        if (cacheExt != null) {
            ModelNewsCache cache = (ModelNewsCache) cacheExt;
            // These cached values are shown only for now. They are overwritten below once the
            // fragment is ready. The stored next page is set after handleResult so it is not
            // incremented again.
            hasMore       = cache.needLoadMore;
            hasMoreCached = hasMore;
            handleResult(true, cache.listNews, null);
            currentPage   = cache.currentPage;
        }
        cacheLoaded = true;
        if (isReady()) {
            // refreshing is set only when cached items are on screen, so the fresh page 1 replaces
            // them rather than being appended after them.
            if (cacheExt != null && adapter != null && adapter.getItemCount() > 0) {
                refreshing = true;
                if (swipeRefresh != null) swipeRefresh.setRefreshing(true);
            }
            // Always reset page to 1 so pagination starts from the beginning
            currentPage   = 1;
            hasMore       = true;
            hasMoreCached = hasMore;
            refreshData();
        }
    }

    @Override
    protected void refreshData() {
        if (!hasMore) {
            refreshing = false;
            if (swipeRefresh != null) swipeRefresh.setRefreshing(false);
            return;
        }
        if (loadingPage) return;
        loadingPage = true;
        // Each request takes a new number; the callback compares it with pageRequestSeq, so a
        // reply to a request made before a pull-to-refresh is ignored.
        final int requestSeq = ++pageRequestSeq;
        super.refreshData();
        // Only hide the full-screen loading spinner when items are already displayed.
        if (adapter != null && adapter.getItemCount() > 0) {
            hideLoading();
        }

        HashMap<String, Object> params = new HashMap<>();
        params.put("pageSize", PAGE_SIZE);
        params.put("pageNum", currentPage);
        requestList("wsGetNews",
                params,
                ModelNews.class,
                new BaseFragment.RequestCallback() {
                    @Override
                    public void onRequestFinish(boolean success, Object data) {
                        if (requestSeq != pageRequestSeq) return;
                        // Cleared only for the latest request, so a stale reply can't unlock
                        // paging while a newer request is in flight.
                        loadingPage = false;
                        handleResult(success, data, null);
                        if (data != null) {
                            ModelNewsCache cache = new ModelNewsCache();

                            // store cache include old news list and load more
                            if(adapter != null && adapter.getItems()!=null){
                                cache.listNews.addAll(adapter.getItems());
                            }else{
                                cache.listNews = (List<ModelNews>) data;
                            }

                            cache.currentPage = currentPage;
                            cache.needLoadMore = hasMore;
                            saveCache(cache, ModelNewsCache.class);
                        }
                    }
                }
        );
    }

    @Override
    protected void onRefreshStart() {
        super.onRefreshStart();
        if (isReady()) {
            // Paging restarts at page 1 only when the fragment is ready; clearing loadingPage lets
            // the refresh request go out even while an older page is pending.
            currentPage   = 1;
            hasMore       = true;
            hasMoreCached = hasMore;
            // A page still in flight is dropped (pageRequestSeq); page 1 is asked for now.
            loadingPage   = false;
        }
        // Any exception from closing the search panel is swallowed, so the refresh still goes
        // ahead.
        try {
            if (isSearchActive()) {
                hideSearchPanel();
                searchChanged = false;
                searchText = "";
            }
        } catch (Exception ex) {}
    }

    @Override
    protected boolean handleResult(boolean success, Object data, String code) {
        // When filtered matches are already showing, the spinners stop before the base result
        // check.
        if (isSearchActive() && adapter != null && adapter.getFilteredItems().size()>0) {
            hideLoading();
            stopRefreshing();
        }
        // A true from the base handler ends handling here, so currentPage, hasMore and the list
        // stay untouched.
        if (super.handleResult(success, data, code)) return true;

        // Worked case: with currentPage 2 and 10 items returned, currentPage becomes 3 and hasMore
        // stays true; 4 items would set hasMore to false and stop loading more.
        currentPage++;
        List<ModelNews> result = (List<ModelNews>) data;
        if (result == null || result.size() < PAGE_SIZE) hasMore = false;
        hasMoreCached = hasMore;

        // The first result after a refresh clears the list before adding, so page 1 replaces stale
        // or cached items.
        if (refreshing) {
            refreshing = false;
            if (adapter != null) adapter.clearItems();
        }

        adapter.addItems(result, hasMore);

        // New items are filtered again with the current search text, so the visible list keeps
        // matching the search.
        if (this.isSearchActive()) {
            adapter.getFilter().filter(searchText);
        }
        return false;
    }

    @Override
    protected boolean hasBackButton() {
        return true;
    }

    // METHODS FOR NEWS CLICK LISTENER
    @Override
    public void onNewsClick(int position, ModelNews item) {
        // Both branches pass the filtered list and the tapped position, so the detail pager opens
        // on the item the user sees; the search text is passed only when it was changed while
        // searching.
        boolean isSearching = isSearchActive();
        if (searchChanged && isSearching) {
            openFragment(new NewsDetailFragment()
                    .setNews(adapter.getFilteredItems(), position)
                    .setSearchText(searchText));
        } else {
            openFragment(new NewsDetailFragment()
                    .setNews(adapter.getFilteredItems(), position)
                    .setSearchText(""));
        }
        final String TRACK_LABEL = "Click";
        final String TRACK_ACTION = "NewsDetail";
        AnalyticsTracker.trackEvent(TRACK_LABEL, TRACK_ACTION);
    }
}
