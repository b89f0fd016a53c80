/*
 * Lists the services of one group, fetched from wsGetServicesByGroup with pull-to-refresh and a
 * text filter, and opens the detail pager for a tapped row. A subscribe tap runs a register action
 * through doAction with a confirm dialog whose second button opens the details instead. Text typed
 * into the search box filters the adapter and is kept in searchText, which is reapplied after each
 * reload and passed to the detail screen for its title. The setters return this so callers can
 * chain them before opening the fragment.
 */
package com.mq.zaldevel.fragment.service;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mq.zaldevel.adapter.ServicesAdapter;
import com.mq.zaldevel.base.BaseFragment;
import com.mq.zaldevel.base.SwipeRefreshFragment;
import com.zaldevel.fragment.ServicesFragment;
import com.mq.zaldevel.model.ModelDoAction;
import com.mq.zaldevel.model.ModelServiceItem;
import com.mq.zaldevel.util.AnalyticsTracker;
import com.mq.zaldevel.util.Enums;
import com.vtg.app.mymytel.R;

import java.util.HashMap;
import java.util.List;

public class ServiceListAltFragment extends SwipeRefreshFragment {
    /**
     * Passed to the adapter and to each detail screen opened from here.
     */
    private ServicesFragment.ServiceTab category = ServicesFragment.ServiceTab.Recommend;
    private String title;
    /**
     * Sent as serviceGroupId on each list request. Set it before the view is created, because
     * creating the view starts the first load.
     */
    private String groupId;
    private boolean searchPending = false;
    /**
     * Last text typed into search; it becomes empty again when a refresh closes the search.
     */
    private String searchText = "";

    private ServicesAdapter adapter;

    public ServiceListAltFragment setCategory(ServicesFragment.ServiceTab category) {
        this.category = category;
        return this;
    }

    public ServiceListAltFragment setGroupId(String groupId) {
        this.groupId = groupId;
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        // A view that is already built is reused, so returning to this screen does not rebuild the
        // adapter or reload.
        if (rootView != null) {
            return rootView;
        }

        return createView(R.layout.frgmt_service_02, inflater, container);
    }

    private View createView(int layoutId, LayoutInflater inflater, final ViewGroup container) {
        View rootView = inflater.inflate(layoutId, container, false);
        initHeader(rootView);

        adapter = new ServicesAdapter(new ServicesAdapter.ServiceClickListener() {

            @Override
            public void onItemClick(ModelServiceItem item, int position) {
                // Passes the adapter's visible rows and the tapped index, so swiping in the pager
                // follows the rows shown here. The search text goes along for the title.
                openFragment(new ServiceDetailAltFragment().showItems(adapter.getVisibleItems(), position).setCategory(category).setSearchQuery(searchText));
            }

            @Override
            public void onSubscribeClick(final View view, final ModelServiceItem item, final int position) {
                BaseFragment.ActionCallback callback = new BaseFragment.ActionCallback() {
                    @Override
                    public void onResult(boolean success, Object obj) {
                        // A failed action changes nothing. On success the row is marked and its
                        // button is locked, so the same row is not submitted again from that
                        // button.
                        if (!success) {
                            return;
                        }

                        item.state = 2; // processing
                        ((Button) view).setText(getString(R.string.label_services03_btn_processing));
                        ((Button) view).setEnabled(false);
                    }
                };

                String title = getString(R.string.label_btn_confirm_agree);
                String leftTitle = getString(R.string.label_services03_btn_detail);
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        // Run from the dialog's detail button. No search query is passed, so the
                        // detail screen shows its plain title.
                        openFragment(new ServiceDetailAltFragment().showItems(adapter.getVisibleItems(), position).setCategory(category));
                    }
                };

                // Registers the whole service with the price sent as "0". The dialog gets the
                // agree title, plus a detail button that runs the runnable above.
                doAction(callback, Enums.RegisterAction.Register, item.code, item.name, "0", null, title, leftTitle, runnable);
            }
        }, category);

        RecyclerView recycleview = (RecyclerView) rootView.findViewById(R.id.recycleview);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recycleview.setLayoutManager(linearLayoutManager);

        recycleview.setAdapter(adapter);
        // Returning false lets the list still scroll and take taps after the keyboard is hidden.
        recycleview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyboard();
                return false;
            }
        });

        setupSwipeRefresh(rootView);

        // Starts the first load as soon as the view exists.
        refreshData();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        AnalyticsTracker.trackScreen("ServicesSeeAllRecommend");
        refreshScreen();

        // adapter is null until the view has been created, hence the check.
        if (adapter != null) {
            adapter.mergeRegistrations();
        }
    }

    @Override
    protected String getTitle() {
        return title;
    }

    public ServiceListAltFragment setTitle(String title) {
        this.title = title;
        return this;
    }

    @Override
    protected void resetSearch() {
        // The flag is cleared before the base reset runs.
        searchPending = false;
        super.resetSearch();
    }

    @Override
    protected TextWatcher createSearchWatcher() {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
            }

            @Override
            public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
                // Filters on every change, so the list follows the text one keystroke at a time.
                adapter.getFilter().filter(cs.toString());
                searchPending = true;
                searchText = cs.toString();
            }

            @Override
            public void afterTextChanged(Editable arg0) {
            }
        };
    }

    @Override
    protected void onActionResult(boolean success, ModelDoAction action, String message) {
        super.onActionResult(success, action, message);
    }

    @Override
    protected void refreshData() {
        // The base preparation runs before the new request is sent.
        super.refreshData();

        HashMap<String, Object> param = new HashMap<>();
        param.put("serviceGroupId", groupId);

        requestList("wsGetServicesByGroup", param, ModelServiceItem.class, new BaseFragment.RequestCallback() {
            @Override
            public void onRequestFinish(boolean success, Object result) {
                // No result code is passed on.
                handleResult(success, result, null);
            }
        });
    }

    @Override
    protected void onRefreshStart() {
        super.onRefreshStart();

        try {
            // A pull to refresh closes an open search and forgets its text. Any exception thrown
            // here is ignored, so the refresh still goes ahead.
            if (isSearchActive()) {
                hideSearchPanel();
                searchPending = false;
                searchText = "";
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected boolean handleResult(boolean success, Object result, String code) {
        // When the search is open and rows are already shown, the loading indicators are stopped
        // before the base handling runs.
        if (isSearchActive() && adapter != null && adapter.getAllItems().size() > 0) {
            hideLoading();
            stopRefreshing();
        }

        // true from the base means it has dealt with this result, so the list is left unchanged.
        if (super.handleResult(success, result, code)) {
            return true;
        }

        // A refresh clears the old rows once, then resets the flag so that later results are not
        // cleared again.
        if (refreshing) {
            refreshing = false;
            if (adapter != null) {
                adapter.clearItems();
            }
        }

        adapter.replaceItems((List<ModelServiceItem>) result);

        // Reapplies the current text so that a reload during a search stays filtered. For example,
        // with "sms" typed, the new rows are filtered by "sms".
        if (isSearchActive()) {
            adapter.getFilter().filter(searchText);
        }

        return false;
    }

    @Override
    protected boolean hasBackButton() {
        return true;
    }
}
