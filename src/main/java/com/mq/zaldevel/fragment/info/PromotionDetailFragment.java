/*
 * Pages through a list of promotions, one page each, and fetches each page's details with
 * wsGetPromotionInfo. A caller sets it up with the chained setters. setPromotions copies the list
 * and tells the paging base how many pages there are and where to start, setShowRecharge relabels
 * the buy button, and setSearchText adds the query to the title. When the base asks for a page
 * through shouldLoadPage, the promotion at that index supplies the package code. The response
 * returns to the base through loadPage and is drawn by bindInnerView.
 */
package com.mq.zaldevel.fragment.info;

import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.mq.zaldevel.base.PagedFragment;
import com.mq.zaldevel.base.RequestCallback;
import com.mq.zaldevel.fragment.buy.CardTopUpFragment;
import com.mq.zaldevel.model.ModelBasePageData;
import com.mq.zaldevel.model.ModelPromotion;
import com.mq.zaldevel.model.ModelPromotionInfo;
import com.mq.zaldevel.util.AnalyticsTracker;
import com.mq.zaldevel.util.AppConstants;
import com.mq.zaldevel.util.UiUtils;
import com.vtg.app.mymytel.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PromotionDetailFragment extends PagedFragment {
    // Data
    private List<ModelPromotion> promotions = new ArrayList<>();
    private boolean showRecharge = false;
    private String searchText = "";

    public PromotionDetailFragment setPromotions(List<ModelPromotion> promotions, int curPos) {
        // A null list is ignored, and the current list and page setup stay as they are.
        if(promotions != null) {
            if(this.promotions == null) {
                this.promotions = new ArrayList<>();
            }
            // The items are copied into this fragment's own list, so the caller's list object is
            // not kept.
            this.promotions.clear();
            this.promotions.addAll(promotions);
            // Tapping the third of five filtered promotions gives initPages(5, 2): five pages,
            // opened at index 2.
            initPages(promotions.size(), curPos);
        }
        return this;
    }

    public PromotionDetailFragment setShowRecharge(boolean showRecharge) {
        this.showRecharge = showRecharge;
        return this;
    }

    public PromotionDetailFragment setSearchText(String searchText) {
        this.searchText = searchText;
        return this;
    }

    @Override
    protected ViewGroup createInnerView(LayoutInflater inflater, ViewGroup container, int pageIndex) {
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.cell_pager_offer_detail, container, false);

        // Outline clipping exists only from API 21, so older devices skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            view.setClipToOutline(true);
        }

        return view;
    }

    @Override
    protected void bindInnerView(View rootView, ModelBasePageData data) {
        ModelPromotionInfo info = (ModelPromotionInfo) data;
        // A null page result leaves that page's views unbound.
        if(info == null)
            return;

        TextView titleText = rootView.findViewById(R.id.tv_ten_km);
        WebView detailText = rootView.findViewById(R.id.tv_chi_tiet_km);
        UiUtils.setupWebView(detailText);
        ImageView imageView = rootView.findViewById(R.id.iv_img_goi_data);
        Button buyBtn = rootView.findViewById(R.id.btn_dk_km);
        buyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // AppConstants.useRechargeDialog chooses between the recharge dialog and the card top-up
                // screen. OffersFragment.onBuyClick uses the same rule.
                if(AppConstants.useRechargeDialog) {
                    showRechargeDialog(null);
                } else {
                    openFragment(new CardTopUpFragment());
                }
            }
        });

        // The button text changes only when showRecharge is set; otherwise the layout's text
        // stays. The click action is the same either way.
        if(showRecharge) {
            // Set recharge text instead of register
            buyBtn.setText(getString(R.string.label_btn_offer_recharge));
        }

        titleText.setText(info.name);
        UiUtils.loadHtml(info.fullDes, detailText);
        UiUtils.loadImage(getActivity(), imageView, info.imgDesUrl, R.drawable.img_introduce);
        // Whether the button shows depends only on the promotion's canBuy().
        buyBtn.setVisibility(info.canBuy() ? View.VISIBLE : View.GONE);
    }

    @Override
    protected boolean shouldLoadPage(int pageIndex) {
        // The base decides first; when it returns false, no request is sent.
        if(!super.shouldLoadPage(pageIndex))
            return false;

        // pageIndex indexes the promotions list, whose size was given to initPages.
        ModelPromotion promotion = promotions.get(pageIndex);

        HashMap<String, Object> params = new HashMap<>();
        // For a null promotion no request is sent, yet the method still returns true.
        if(promotion != null) {
            params.put("packageCode", promotion.code);
            request("wsGetPromotionInfo", params, ModelPromotionInfo.class, new RequestCallback() {
                @Override
                public void onRequestFinish(boolean status, Object data) {
                    // The captured pageIndex tells the base which page this response belongs to.
                    loadPage(status, pageIndex, (ModelBasePageData) data);
                }
            });
        }

        return true;
    }

    @Override
    protected void preloadAdjacent(int fromIndex) {
        super.preloadAdjacent(fromIndex);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The screen is tracked only when showRecharge is set.
        if(showRecharge)
            AnalyticsTracker.trackScreen("PromotionsDetail");
    }

    @Override
    protected String getTitle() {
        String title = getString(R.string.label_offer_detail);
        // A non-empty search adds a second line to the title. Searching "data" gives the detail
        // label, a newline, then label_header_detail_search formatted with "data".
        if(!searchText.equals("")) {
            title += "\n" + getString(R.string.label_header_detail_search, searchText);
        }
        return title;
    }

    @Override
    protected boolean isPagingEnabled() {
        return false;
    }
}
