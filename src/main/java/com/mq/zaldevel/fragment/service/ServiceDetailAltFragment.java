/*
 * Shows a swipeable pager of service detail pages, one page per service in the list given to
 * showItems, and lets the user run register-type actions from each page. showItems sizes the pager
 * and picks the start page. The base class then calls shouldLoadPage for each page, which fetches
 * that service's detail and passes it to loadPage, after which bindInnerView fills the page's
 * list. The title is kept in itemName and rebuilt through getTitle whenever the current page
 * changes.
 */
package com.mq.zaldevel.fragment.service;

import android.annotation.SuppressLint;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mq.zaldevel.adapter.ServiceDetailAdapter2;
import com.mq.zaldevel.base.BaseFragment;
import com.mq.zaldevel.base.PagedFragment;
import com.zaldevel.fragment.ServicesFragment;
import com.mq.zaldevel.model.ModelBasePageData;
import com.mq.zaldevel.model.ModelServiceDetail;
import com.mq.zaldevel.model.ModelServiceDetailSubPackage;
import com.mq.zaldevel.model.ModelServiceItem;
import com.mq.zaldevel.util.Enums;
import com.vtg.app.mymytel.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ServiceDetailAltFragment extends PagedFragment {
    /**
     * Services behind the pages; the page index equals the list index, so every position the pager
     * passes in must lie inside this list.
     */
    private List<ModelServiceItem> items = new ArrayList<>();
    /**
     * Passed to the detail adapter's setTab when a page's adapter is first built.
     */
    private ServicesFragment.ServiceTab category = ServicesFragment.ServiceTab.Recommend;
    private String itemName = "";
    /**
     * Empty gives the plain detail title; any other text switches getTitle to the search header.
     * Must not be null, since getTitle calls equals on it.
     */
    private String searchQuery = "";

    public ServiceDetailAltFragment setCategory(ServicesFragment.ServiceTab category) {
        this.category = category;
        return this;
    }

    public ServiceDetailAltFragment setSearchQuery(String query) {
        searchQuery = query;
        return this;
    }

    /**
     * Sets the pages and the start page, and names the title after the start item; position must
     * lie inside the list. Example: three items and position 1 give initPages(3, 1) and the second
     * item's name. A null list leaves the pager uninitialised.
     */
    public ServiceDetailAltFragment showItems(List<ModelServiceItem> items, int position) {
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
        // Example: an empty query gives "<item name>\n<detail label>"; the query "sms" gives the
        // search header built from "sms", then a newline and the item name.
        return searchQuery.equals("") ?
                itemName + "\n" + getString(R.string.label_service_detail) :
                getString(R.string.label_header_service_detail_search, searchQuery) + "\n" + itemName;
    }

    @Override
    protected void preloadAdjacent(int position) {
        // Called with the page that becomes current, so the title follows swipes.
        super.preloadAdjacent(position);
        itemName = items.get(position).name;
        updateTitle();
    }

    @Override
    protected ViewGroup createInnerView(LayoutInflater inflater, ViewGroup container, int position) {
        // Not attached here (false), because the pager adds the page itself.
        ViewGroup pageView = (ViewGroup) inflater.inflate(R.layout.cell_pager_service_detail, container, false);
        // setClipToOutline exists only from API 21, so older devices skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            pageView.setClipToOutline(true);
        }
        return pageView;
    }

    @SuppressLint("WrongConstant")
    @Override
    protected void bindInnerView(View pageView, ModelBasePageData pageData) {
        RecyclerView recyclerView = null;
        // The page root may itself be the list, or it may contain it.
        if (pageView instanceof RecyclerView) {
            recyclerView = (RecyclerView) pageView;
        } else {
            recyclerView = (RecyclerView) pageView.findViewById(R.id.recycleview);
        }

        ServiceDetailAdapter2 adapter = (ServiceDetailAdapter2) recyclerView.getAdapter();

        // The adapter is built once per page view and kept; later binds of the same view only swap
        // in new detail.
        if (adapter == null) {
            adapter = new ServiceDetailAdapter2(new ServiceDetailAdapter2.ServiceActionListener() {
                @Override
                public void onAction(final View view, final ModelServiceDetailSubPackage subPackage, final Enums.RegisterAction action, String packageCode, String packageName, String packagePrice) {
                    // The last four arguments stay null, where the list screens pass confirm
                    // titles and a runnable that opens details.
                    doAction(new BaseFragment.ActionCallback() {
                        @Override
                        public void onResult(boolean success, Object obj) {
                            if (!success) {
                                return;
                            }

                            // Runs only on success. The button switches to the processing label
                            // and is disabled, and state 2 is set on the item and on the
                            // sub-package (none for a whole-service action).
                            view.setVisibility(View.VISIBLE);

                            if (((Button) view).getText().toString() != null) {
                                ((Button) view).setText(getString(R.string.label_services03_btn_processing));
                                ((Button) view).setEnabled(false);
                            }

                            // Marks the item at the pager's current position, which is the page
                            // shown when the result arrives.
                            ModelServiceItem item = ServiceDetailAltFragment.this.items.get(viewPager.getCurrentItem());
                            item.state = 2;
                            if (subPackage != null) {
                                subPackage.state = 2;
                            }
                        }
                    }, action, packageCode, packageName, packagePrice, null, null, null, null);
                }
            }).setTab(category);

            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
            recyclerView.setAdapter(adapter);
        }

        ModelServiceDetail detail = (ModelServiceDetail) pageData;
        adapter.setDetail(detail);

        // With a single item, the title uses the name from the loaded detail instead of the list
        // entry.
        if (items.size() == 1) {
            itemName = detail.name;
            updateTitle();
        }
    }

    @Override
    protected boolean shouldLoadPage(final int position) {
        // The base decides whether this page still needs loading; false means nothing is
        // requested.
        if (!super.shouldLoadPage(position)) {
            return false;
        }

        ModelServiceItem item = items.get(position);
        HashMap<String, Object> param = new HashMap<>();
        param.put("serviceCode", item.code);

        // Asynchronous. The position is captured so the result fills the page that asked for it,
        // and returning true reports that a load has started.
        request("wsGetServiceDetail", param, ModelServiceDetail.class, new BaseFragment.RequestCallback() {
            @Override
            public void onRequestFinish(boolean success, Object result) {
                loadPage(success, position, (ModelBasePageData) result);
            }
        });
        return true;
    }
}
