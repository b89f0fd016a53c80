/*
 * Pages through the details of a list of services, one pager page per service, and runs package
 * actions from each page's list. showItems sets the page count and start page. The base class asks
 * shouldLoadPage per page, which requests wsGetServiceDetail for that service's code and feeds the
 * answer to loadPage, and bindInnerView then shows it through a ServiceDetailAdapter. itemName
 * holds the name in the title and is refreshed on every page change.
 */
package com.mq.zaldevel.fragment.service;

import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mq.zaldevel.adapter.ServiceDetailAdapter;
import com.mq.zaldevel.base.BaseFragment;
import com.mq.zaldevel.base.PagedFragment;
import com.zaldevel.fragment.BuyPacksFragment;
import com.mq.zaldevel.model.ModelBasePageData;
import com.mq.zaldevel.model.ModelServiceDetail;
import com.mq.zaldevel.model.ModelServiceDetailSubPackage;
import com.mq.zaldevel.model.ModelServiceItem;
import com.mq.zaldevel.util.Enums;
import com.vtg.app.mymytel.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ServiceDetailFragment extends PagedFragment {
    /**
     * Page i shows the service at index i, so positions from the pager must be valid indexes here.
     */
    private List<ModelServiceItem> items = new ArrayList<>();
    /**
     * Passed to the adapter's setDisplayMode when each page's adapter is created.
     */
    private BuyPacksFragment.ServiceTab category = BuyPacksFragment.ServiceTab.Recommend;
    private String itemName = "";
    /**
     * An empty string selects the plain title, any other text the search title. It must not be
     * null, because getTitle calls equals on it.
     */
    private String searchQuery = "";

    public ServiceDetailFragment setCategory(BuyPacksFragment.ServiceTab category) {
        this.category = category;
        return this;
    }

    public ServiceDetailFragment setSearchQuery(String query) {
        searchQuery = query;
        return this;
    }

    /**
     * Sets up the pager for the list and starts at position, which must be a valid index. Example:
     * five items and position 0 give initPages(5, 0) and a title with the first item's name. With
     * a null list nothing is set up.
     */
    public ServiceDetailFragment showItems(List<ModelServiceItem> items, int position) {
        this.items = items;

        if (this.items != null) {
            this.items = items;
            initPages(items.size(), position);
            itemName = this.items.get(position).name;
        }

        return this;
    }

    @Override
    protected String getTitle() {
        // Example: with no query the title reads "<item name>\n<detail label>"; with "data" it
        // reads the search header built from "data", then a newline and the item name.
        return searchQuery.equals("") ?
                itemName + "\n" + getString(R.string.label_service_detail) :
                getString(R.string.label_header_service_detail_search, searchQuery) + "\n" + itemName;
    }

    @Override
    protected void preloadAdjacent(int position) {
        // The base runs first; the title then switches to the item at the new position.
        super.preloadAdjacent(position);
        itemName = items.get(position).name;
        updateTitle();
    }

    @Override
    protected ViewGroup createInnerView(LayoutInflater inflater, ViewGroup container, int position) {
        // Inflated without attaching (false), since the pager attaches the page.
        ViewGroup pageView = (ViewGroup) inflater.inflate(R.layout.cell_pager_service_detail, container, false);
        // Outline clipping is available only from API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            pageView.setClipToOutline(true);
        }
        return pageView;
    }

    @Override
    protected void bindInnerView(View pageView, ModelBasePageData pageData) {
        RecyclerView recyclerView = null;
        // Handles both a root that is the list and a root that holds it.
        if (pageView instanceof RecyclerView) {
            recyclerView = (RecyclerView) pageView;
        } else {
            recyclerView = (RecyclerView) pageView.findViewById(R.id.recycleview);
        }

        ServiceDetailAdapter adapter = (ServiceDetailAdapter) recyclerView.getAdapter();

        // The adapter is created only on the first bind of a page view; rebinding keeps it and
        // only replaces the detail.
        if (adapter == null) {
            adapter = new ServiceDetailAdapter(new ServiceDetailAdapter.PackageActionListener() {
                @Override
                public void onPackageAction(final View view, final ModelServiceDetailSubPackage subPackage, final Enums.RegisterAction action, String packageCode, String packageName, String packagePrice) {
                    // Confirm titles and the detail runnable, which the list screens supply, are
                    // passed as null here.
                    doAction(new BaseFragment.ActionCallback() {
                        @Override
                        public void onResult(boolean success, Object obj) {
                            if (!success) {
                                return;
                            }

                            // Runs only after a successful action. The button shows the processing
                            // label and is disabled, and the item and the sub-package (none for a
                            // whole-service action) get state 2, the value the list screens mark
                            // as processing.
                            view.setVisibility(View.VISIBLE);

                            if (((Button) view).getText().toString() != null) {
                                ((Button) view).setText(getString(R.string.label_services03_btn_processing));
                                ((Button) view).setEnabled(false);
                            }

                            // Updates the item at the pager's current page at the time the result
                            // comes back.
                            ModelServiceItem item = ServiceDetailFragment.this.items.get(viewPager.getCurrentItem());
                            item.state = 2;
                            if (subPackage != null) {
                                subPackage.state = 2;
                            }
                        }
                    }, action, packageCode, packageName, packagePrice, null, null, null, null);
                }
            }).setDisplayMode(category);

            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
            recyclerView.setAdapter(adapter);
        }

        ModelServiceDetail detail = (ModelServiceDetail) pageData;
        adapter.setDetail(detail);

        // A single-item pager takes its title from the fetched detail name rather than from the
        // list entry.
        if (items.size() == 1) {
            itemName = detail.name;
            updateTitle();
        }
    }

    @Override
    protected boolean shouldLoadPage(final int position) {
        // When the base declines, no request is made and false is returned.
        if (!super.shouldLoadPage(position)) {
            return false;
        }

        ModelServiceItem item = items.get(position);
        HashMap<String, Object> param = new HashMap<>();
        param.put("serviceCode", item.code);

        // The callback runs later; position is captured so loadPage fills the right page. true
        // means a load has been started.
        request("wsGetServiceDetail", param, ModelServiceDetail.class, new BaseFragment.RequestCallback() {
            @Override
            public void onRequestFinish(boolean success, Object result) {
                loadPage(success, position, (ModelBasePageData) result);
            }
        });
        return true;
    }
}
