/*
 * Searches for numbers that can be bought or taken in a number change and lists them page by page.
 * A Search tap copies the price bounds and number pattern into fields, resets paging and calls
 * loadIsdns, which sends wsFindIsdnToBuy for the current page. onPageLoaded appends the rows,
 * moves to the next page and stops paging after a short page. Scrolling near the end asks for the
 * next page, and scrolling down far enough animates the filter form away in favour of a one-line
 * summary bar, which a tap or the back key turns back into the form. requestGeneration lets
 * replies to a reset search be dropped.
 */
package com.mq.zaldevel.fragment.buy;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mq.zaldevel.adapter.IsdnAdapter;
import com.mq.zaldevel.base.BaseFragment;
import com.mq.zaldevel.model.ModelFindIsdn;
import com.mq.zaldevel.model.ModelServiceInfo;
import com.mq.zaldevel.ui.MoneyEditText;
import com.mq.zaldevel.util.Enums;
import com.mq.zaldevel.util.UiUtils;
import com.vtg.app.mymytel.R;

import java.util.HashMap;
import java.util.List;

public class SearchIsdnFragment extends BaseFragment {
    private ModelServiceInfo serviceInfo;
    private TextView txtSearchResult;
    private MoneyEditText inputPriceMin;
    private MoneyEditText inputPriceMax;
    /**
     * Cleared once a page comes back short; while false, loadIsdns sends no request.
     */
    boolean hasMore = true;
    /**
     * Filters of the current search, copied from the inputs on a Search tap and sent with every
     * page of it.
     */
    private long minPrice = 0;

    private long maxPrice = 0;
    private String isdnPattern = "";
    private EditText inputSdt;
    private TextView inputSearch;
    private Button btnSearchNum;
    private Button btnClearSearch;
    private IsdnAdapter isdnAdapter;
    private Enums.ServiceCommand searchType = Enums.ServiceCommand.MuaSo;

    public SearchIsdnFragment setSearchType(Enums.ServiceCommand type) {
        this.searchType = type;
        return this;
    }

    public SearchIsdnFragment setServiceInfo(ModelServiceInfo serviceInfo) {
        this.serviceInfo = serviceInfo;
        return this;
    }

    /**
     * Blocks Search and Clear taps while one is being handled. loadIsdns' early returns,
     * onPageLoaded and resetFilters set it back.
     */
    private boolean searchEnabled = true;
    /**
     * Set by a Clear tap. The next loadIsdns call only drops it and returns, so no page is fetched
     * right after clearing.
     */
    private boolean isClearing = false;
    /**
     * Set by a Search tap. The scroll listener then skips one load trigger, since the search has
     * already asked for the first page.
     */
    private boolean skipNextLoad = false;

    @Override
    protected String getTitle() {
        return getString(searchType == Enums.ServiceCommand.DoiSo ?
                R.string.label_number_change_02 : R.string.label_number_purchase);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (rootView != null) return rootView;
        final View v = inflater.inflate(R.layout.frgmt_muaso_02, container, false);
        initHeader(v);
        v.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                hideKeyboard();
                return false;
            }
        });
        searchForm = v.findViewById(R.id.search_form);
        searchInputContainer = v.findViewById(R.id.input_search_container);
        inputSearch = v.findViewById(R.id.input_search);
        txtSearchResult = v.findViewById(R.id.txt_search_result);
        inputPriceMin = v.findViewById(R.id.input_price_min);
        inputPriceMax = v.findViewById(R.id.input_price_max);
        inputSdt = v.findViewById(R.id.input_sdt);
        RecyclerView recycleView = v.findViewById(R.id.recycleview);

        recycleView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                hideKeyboard();
                return false;
            }
        });

        recycleView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));

        isdnAdapter = new IsdnAdapter(new IsdnAdapter.OnBuyListener() {
            @Override
            public void onBuyClick(ModelFindIsdn isdn, Enums.ServiceCommand type) {
                // type comes from the adapter, which was built with searchType. MuaSo opens the
                // register screen, where kit details are entered, and any other type goes straight
                // to the confirm screen without them.
                if (type == Enums.ServiceCommand.MuaSo) {
                    openFragment(new RegisterPurchaseFragment().setIsdn(isdn).setServiceInfo(serviceInfo).setSearchType(type));
                } else {
                    openFragment(new PurchaseConfirmFragment().setIsdn(isdn).setServiceInfo(serviceInfo).setSearchType(type));
                }
            }
        }, searchType);
        recycleView.setAdapter(isdnAdapter);
        recycleView.addOnScrollListener(scrollListener);

        // heights are read once the layout has been measured
        Handler handler = new Handler();
        // Both heights stay 0 until this task runs half a second later, and the animations use
        // whatever values the fields hold when they start.
        long delay = 500;
        handler.postDelayed(new Runnable() {
            public void run() {
                searchFormHeight = searchForm.getHeight();
                searchBarHeight = searchForm.getResources().getDimensionPixelSize(R.dimen.muaso_02_search_bar_height);
            }
        }, delay);
        searchInputContainer.setOnClickListener(clickListener);

        btnSearchNum = v.findViewById(R.id.btn_search_num);
        btnClearSearch = v.findViewById(R.id.btn_clear_search);
        btnSearchNum.setOnClickListener(clickListener);
        btnClearSearch.setOnClickListener(clickListener);

        updateResultCount();
        return v;
    }

    @Override
    protected boolean hasBackButton() {
        return true;
    }

    @Override
    protected boolean handleBackPressed() {
        // While the summary bar is shown, back brings the form back instead of leaving the screen.
        if (!isCollapsed) {
            collapseSearchBar();
            return true;
        }
        return super.handleBackPressed();
    }

    private void updateResultCount() {
        String pattern = getString(R.string.label_search_result_count);
        int count = isdnAdapter.getDataCount();
        txtSearchResult.setText(String.format(pattern, count));
    }

    /**
     * Reads the inputs, not the stored filters, so the bar shows what is typed even before a
     * Search tap. The maximum appears only after a minimum, and the pattern follows after " - ".
     * For example, a minimum of 50000, a maximum of 100000 and pattern 88 give both formatted
     * amounts joined by " ~ ", then " - 88".
     */
    private void updatePriceSummary() {
        String strMin = inputPriceMin.getText().toString();
        String strMax = inputPriceMax.getText().toString();
        String sdt = inputSdt.getText().toString();

        String filter = "";

        if (strMin.length() > 0) {
            filter += UiUtils.formatMoney(getActivity(), UiUtils.parseMoney(strMin));
            if (strMax.length() > 0) {
                filter += " ~ " + UiUtils.formatMoney(getActivity(), UiUtils.parseMoney(strMax));
            }
        }
        if (sdt.length() > 0) {
            if (filter.length() > 0) {
                filter += " - ";
            }
            filter += sdt;
        }
        inputSearch.setText(filter);
    }

    private boolean loadMore = false;
    /**
     * True while a page request is out, so scrolling does not ask for the same page again.
     */
    private boolean requesting = false;
    private int pageNum = 1;
    /**
     * Bumped by each reset. A reply carries the value from when its request was sent and is
     * dropped if the value no longer matches.
     */
    private int requestGeneration = 0;

    private void resetPaging() {
        requestGeneration++;
        pageNum = 1;
        hasMore = true;
        isdnAdapter.clear();
    }

    /**
     * Only the input texts are cleared; minPrice, maxPrice and isdnPattern keep the last search's
     * values until the next Search tap. In the Clear path resetPaging has already emptied the
     * adapter, so the count drops to 0.
     */
    private void resetFilters() {
        inputPriceMin.setText("");
        inputPriceMax.setText("");
        inputSdt.setText("");
        updateResultCount();
        searchEnabled = true;
    }

    private void loadIsdns() {
        if (isClearing) {
            isClearing = false;
            searchEnabled = true;
            return;
        }
        if (!hasMore) {
            searchEnabled = true;
            return;
        }
        // A scroll-triggered load hides the loading indicator at once, so only a search keeps it
        // on screen. loadMore is set by the scroll listener just before the call and cleared here.
        showLoading();
        if (loadMore) {
            loadMore = false;
            hideLoading();
        }

        HashMap<String, Object> params = new HashMap<>();
        params.put("subType", sessionApi.getSubType());
        params.put("minPrice", minPrice);
        params.put("maxPrice", maxPrice);
        params.put("isdnPattern", isdnPattern);
        // The page size must match the 10 that onPageLoaded uses to detect the last page.
        params.put("pageSize", 10);
        params.put("pageNum", pageNum);
        requesting = true;
        final int generation = requestGeneration;

        requestList("wsFindIsdnToBuy", params, ModelFindIsdn.class,
                new RequestCallback() {
                    @SuppressWarnings("unchecked")
                    @Override
                    public void onRequestFinish(boolean isRequestSuccess,
                                                Object obj) {
                        // For example, a search sends generation 1. A second Search tap resets to
                        // 2 and sends again, and when the first reply arrives, 1 differs from 2,
                        // so it is dropped.
                        if (generation != requestGeneration) return;
                        onPageLoaded(isRequestSuccess, (List<ModelFindIsdn>) obj, null);
                    }
                });
    }

    /**
     * The only caller passes null for strErr. A failed page therefore shows no message from here,
     * but it still re-enables search and clears requesting.
     */
    private void onPageLoaded(boolean isRequestSuccess, List<ModelFindIsdn> lst, String strErr) {
        hideLoading();
        searchEnabled = true;
        requesting = false;
        if (isRequestSuccess) {
            // a short page means there is nothing more to load
            if (lst == null || lst.size() < 10) {
                hasMore = false;
            }
            // pageNum advances even on the last page. With pages of 10, 10 and 4 items, hasMore
            // turns false on the third and pageNum reaches 4, after which loadIsdns returns early.
            pageNum++;
            isdnAdapter.addItems(lst, hasMore);
            updateResultCount();
        } else if (strErr != null) {
            UiUtils.showError(getActivity(), strErr);
        }
    }

    @Override
    public void onNotify(String sender, String key, Object value) {
        switch (key) {
            case "KEY_BUY_ISDN_SUCCESS":
                // The value is cast to String, so a sender must pass the number as text.
                String isdn = (String) value;
                isdnAdapter.markBought(isdn);
                break;
        }
    }

    private View searchInputContainer;
    /**
     * Set when an expand starts and cleared only when a collapse ends. While the summary bar is
     * shown, further scroll-triggered expands do nothing.
     */
    private boolean isAnimating = false;
    /**
     * True while the form is shown. An expand sets it false only when its animation ends, so a tap
     * or back press during that animation is ignored.
     */
    private boolean isCollapsed = true;
    private View searchForm;
    private int searchFormHeight;
    private int searchBarHeight;
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            hideKeyboard();
            switch (v.getId()) {
                case R.id.btn_search_num:
                    // Taps while a search is in progress are ignored; the flag comes back with the
                    // reply or an early return.
                    if (!searchEnabled) return;
                    searchEnabled = false;
                    minPrice = UiUtils.parseMoney(inputPriceMin.getText().toString());
                    maxPrice = UiUtils.parseMoney(inputPriceMax.getText().toString());
                    isdnPattern = inputSdt.getText().toString();
                    resetPaging();
                    loadMore = false;
                    skipNextLoad = true;
                    // Clearing isClearing keeps an earlier, unconsumed Clear from swallowing this
                    // search's request, and loadMore false keeps the loading indicator up.
                    isClearing = false;
                    loadIsdns();
                    break;
                case R.id.btn_clear_search:
                    if (!searchEnabled) return;
                    searchEnabled = false;
                    isClearing = true;
                    // No request follows, and resetFilters gives back searchEnabled at once.
                    resetPaging();
                    resetFilters();
                    break;
                case R.id.input_search_container:
                    collapseSearchBar();
                    break;
            }
        }
    };

    private void expandSearchBar() {
        if (isAnimating) return;
        isAnimating = true;

        final RelativeLayout.LayoutParams searchFormParams =
                (RelativeLayout.LayoutParams) searchForm.getLayoutParams();
        final RelativeLayout.LayoutParams searchBarParams =
                (RelativeLayout.LayoutParams) searchInputContainer.getLayoutParams();

        // Both animators count from 0 up to a height over the same 230 ms. The form shrinks by the
        // count while the bar grows by it. With a 600-pixel form and a 120-pixel bar, halfway
        // through the form is 300 high and the bar 60.
        ValueAnimator heightAnimator = ValueAnimator.ofInt(0, (searchFormHeight));
        heightAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int val = (int) valueAnimator.getAnimatedValue();
                searchFormParams.height = searchFormHeight - val;
                searchForm.setLayoutParams(searchFormParams);
            }
        });
        heightAnimator.setInterpolator(new LinearInterpolator());

        ValueAnimator barParamAnimator = ValueAnimator.ofInt(0, (searchBarHeight));
        barParamAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int val = (int) valueAnimator.getAnimatedValue();
                searchBarParams.height = val;
                searchInputContainer.setLayoutParams(searchBarParams);
            }
        });
        barParamAnimator.setInterpolator(new LinearInterpolator());

        AnimatorSet set = new AnimatorSet();
        set.playTogether(heightAnimator, barParamAnimator);
        set.setDuration(230).start();
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                isCollapsed = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        updatePriceSummary();
    }

    private void collapseSearchBar() {
        if (isCollapsed) return;
        // Set at once, unlike in expandSearchBar, so a second tap or back press during this
        // animation returns early.
        isCollapsed = true;

        final RelativeLayout.LayoutParams searchFormParams =
                (RelativeLayout.LayoutParams) searchForm.getLayoutParams();
        final RelativeLayout.LayoutParams searchBarParams =
                (RelativeLayout.LayoutParams) searchInputContainer.getLayoutParams();

        ValueAnimator heightAnimator = ValueAnimator.ofInt(0, (searchFormHeight));
        heightAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int val = (int) valueAnimator.getAnimatedValue();
                // Mirrors expandSearchBar: the form grows back to its measured height and the bar
                // shrinks to 0.
                searchFormParams.height = val;
                searchForm.setLayoutParams(searchFormParams);
            }
        });
        heightAnimator.setInterpolator(new LinearInterpolator());

        ValueAnimator barParamAnimator = ValueAnimator.ofInt(0, (searchBarHeight));
        barParamAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int val = (int) valueAnimator.getAnimatedValue();
                searchBarParams.height = searchBarHeight - val;
                searchInputContainer.setLayoutParams(searchBarParams);
            }
        });
        barParamAnimator.setInterpolator(new LinearInterpolator());

        AnimatorSet set = new AnimatorSet();
        set.playTogether(heightAnimator, barParamAnimator);
        set.setDuration(230).start();
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                isAnimating = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        int scrolledDistance = 0;
        int loadThreshold = 2;

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            // Only downward motion adds up, and an upward scroll or a call with dy of 0 starts the
            // count over. After 200 pixels of downward scroll the summary bar replaces the form.
            if (dy > 0) {
                scrolledDistance += dy;
                if (scrolledDistance >= 200) {
                    expandSearchBar();
                }
            } else {
                scrolledDistance = 0;
            }

            LinearLayoutManager lm = ((LinearLayoutManager) recyclerView.getLayoutManager());
            int itemCount = lm.getItemCount();
            int lastVisibleItemPosition = lm.findLastVisibleItemPosition();

            // load the next page once the end of the list comes near
            if (itemCount > lastVisibleItemPosition + loadThreshold) {
                // With 10 items this returns while the last visible position is 7 (10 > 9) and
                // lets a load through at position 8 (10 > 10 is false).
                return;
            }
            if (skipNextLoad) {
                skipNextLoad = false;
                return;
            }
            // An outstanding page request blocks another; onPageLoaded clears requesting.
            if (requesting) {
                return;
            }
            loadMore = true;
            loadIsdns();
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // 0: idle, 1: dragging, 2: settling
            if (newState == 0) {
                scrolledDistance = 0;
            }
        }
    };

}
