/*
 * Shows one service group as a refreshable, searchable list and leads from it to the detail pager.
 * The first load starts when the view is created; each refresh asks wsGetServicesByGroup for
 * groupId and hands the answer to handleResult, which replaces the adapter's rows. Typed text
 * filters the rows and is stored in searchText, so it survives reloads and reaches the detail
 * title. A row tap opens ServiceDetailFragment, and a subscribe tap starts a register action whose
 * dialog can also open those details.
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

import com.mq.zaldevel.adapter.ServiceItemAdapter2;
import com.mq.zaldevel.base.BaseFragment;
import com.mq.zaldevel.base.SwipeRefreshFragment;
import com.zaldevel.fragment.BuyPacksFragment;
import com.mq.zaldevel.model.ModelDoAction;
import com.mq.zaldevel.model.ModelServiceItem;
import com.mq.zaldevel.util.AnalyticsTracker;
import com.mq.zaldevel.util.Enums;
import com.vtg.app.mymytel.R;

import java.util.HashMap;
import java.util.List;

public class ServiceListFragment extends SwipeRefreshFragment {
    /**
     * Given to the adapter and to each detail screen this list opens.
     */
    private BuyPacksFragment.ServiceTab category = BuyPacksFragment.ServiceTab.Recommend;
    private String title;
    /**
     * Sent as serviceGroupId. It must be set before the view is built, since building the view
     * triggers the first request.
     */
    private String groupId;
    private boolean searchPending = false;
    /**
     * Holds the search text; a refresh that closes the search resets it to empty.
     */
    private String searchText = "";

    private ServiceItemAdapter2 adapter;

    public ServiceListFragment setCategory(BuyPacksFragment.ServiceTab category) {
        this.category = category;
        return this;
    }

    public ServiceListFragment setGroupId(String groupId) {
        this.groupId = groupId;
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        // Reuses an existing root so that going back to this screen keeps its rows and does not
        // fetch again.
        if (rootView != null) {
            return rootView;
        }

        return createView(R.layout.frgmt_service_02, inflater, container);
    }

    private View createView(int layoutId, LayoutInflater inflater, final ViewGroup container) {
        View rootView = inflater.inflate(layoutId, container, false);
        initHeader(rootView);

        adapter = new ServiceItemAdapter2(new ServiceItemAdapter2.ServiceItemListener() {
            @Override
            public void onItemClick(ModelServiceItem item, int position) {
                // Opens the pager over the adapter's items starting at the tapped index, with the
                // search text for the title.
                openFragment(new ServiceDetailFragment().showItems(adapter.getItems(), position).setCategory(category).setSearchQuery(searchText));
            }

            @Override
            public void onSubscribeClick(final View view, final ModelServiceItem item, final int position) {
                BaseFragment.ActionCallback callback = new BaseFragment.ActionCallback() {
                    @Override
                    public void onResult(boolean success, Object obj) {
                        // Nothing happens on failure. On success the row and its button are put
                        // into the processing state, so the button cannot be used again.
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
                        // Used by the dialog's detail button. It passes no search query, so the
                        // detail title has the plain form.
                        openFragment(new ServiceDetailFragment().showItems(adapter.getItems(), position).setCategory(category));
                    }
                };

                // A whole-service registration sent with price "0"; the dialog shows the agree
                // title and a detail button that runs the runnable.
                doAction(callback, Enums.RegisterAction.Register, item.code, item.name, "0", null, title, leftTitle, runnable);
            }
        }, category);

        RecyclerView recycleview = (RecyclerView) rootView.findViewById(R.id.recycleview);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recycleview.setLayoutManager(linearLayoutManager);

        recycleview.setAdapter(adapter);
        // Hides the keyboard on touch but returns false, so scrolling and taps are not consumed.
        recycleview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyboard();
                return false;
            }
        });


        setupSwipeRefresh(rootView);

        // The first fetch begins once the view is ready.
        refreshData();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        AnalyticsTracker.trackScreen("ServicesSeeAllRecommend");
        refreshScreen();

        // Guarded because the adapter exists only after the view is built.
        if (adapter != null) {
            adapter.restoreRegistrationState();
        }
    }

    @Override
    protected String getTitle() {
        return title;
    }

    public ServiceListFragment setTitle(String title) {
        this.title = title;
        return this;
    }

    @Override
    protected void resetSearch() {
        // Reset before the base clears the search.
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
                // Each keystroke refilters the rows and records the text.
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
        // The base setup runs first, then the group request is sent.
        super.refreshData();

        HashMap<String, Object> param = new HashMap<>();
        param.put("serviceGroupId", groupId);

        requestList("wsGetServicesByGroup", param, ModelServiceItem.class, new BaseFragment.RequestCallback() {
            @Override
            public void onRequestFinish(boolean success, Object result) {
                // Passes null as the result code.
                handleResult(success, result, null);
            }
        });
    }

    @Override
    protected void onRefreshStart() {
        super.onRefreshStart();

        try {
            // Refreshing closes an open search and clears its text. Exceptions from this step are
            // swallowed, so the refresh is not stopped.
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
        // With a search open and rows already present, the loading and refresh indicators are
        // stopped first.
        if (isSearchActive() && adapter != null && adapter.getAllItems().size() > 0) {
            hideLoading();
            stopRefreshing();
        }

        // When the base reports true it has handled the result, and the rows stay as they were.
        if (super.handleResult(success, result, code)) {
            return true;
        }

        // Only the first result after a refresh clears the old rows; the flag is reset so later
        // results add nothing twice.
        if (refreshing) {
            refreshing = false;
            if (adapter != null) {
                adapter.clearItems();
            }
        }

        adapter.setItems((List<ModelServiceItem>) result);

        // Keeps the reloaded rows filtered by the open search. For example, with "call" typed, the
        // new rows are filtered by "call".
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
