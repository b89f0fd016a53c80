/*
 * Shows the intro screen for buying or changing a phone number. It fetches the service description
 * for the chosen command, fills in its name, HTML text and image, and then hands off to the number
 * search screen. setServiceCode must be called before the view is built, because the button label,
 * title, analytics name and request parameter all read serviceCode. The ModelServiceInfo that
 * comes back is kept in info and passed on when the user presses the button.
 */
package com.mq.zaldevel.fragment.buy;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.mq.zaldevel.base.BaseFragment;
import com.mq.zaldevel.model.ModelServiceInfo;
import com.mq.zaldevel.util.AnalyticsTracker;
import com.mq.zaldevel.util.Enums;
import com.mq.zaldevel.util.UiUtils;
import com.vtg.app.mymytel.R;

import java.util.HashMap;

public class BuyNumberFragment extends BaseFragment {
    private ImageView imgIntro;
    private TextView txtTitle;
    private WebView webContent;
    private View contentView;

    private ModelServiceInfo info;

    /**
     * Defaults to MuaSo, so a fragment created without setServiceCode behaves as the purchase
     * flow.
     */
    private Enums.ServiceCommand serviceCode = Enums.ServiceCommand.MuaSo;

    /**
     * Returns this so it can be chained right after the constructor.
     */
    public BuyNumberFragment setServiceCode(Enums.ServiceCommand serviceCode) {
        this.serviceCode = serviceCode;
        return this;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only MuaSo and DoiSo report a screen name; any other command tracks nothing.
        if (serviceCode == Enums.ServiceCommand.MuaSo)
            AnalyticsTracker.trackScreen("BuyIsdn");
        else if (serviceCode == Enums.ServiceCommand.DoiSo)
            AnalyticsTracker.trackScreen("ChangeIsdn");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses a view that was already built, so the request and listeners are not set up a
        // second time when the view is asked for again.
        if (this.rootView != null)
            return this.rootView;

        View rootView = inflater.inflate(R.layout.frgmt_muaso_01, container, false);
        initHeader(rootView);

        Button btnBuy = (Button) rootView.findViewById(R.id.btn_muaso);
        btnBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // info stays null until the service info request succeeds, so a press before then
                // hands a null service info to the search screen.
                openFragment(new SearchIsdnFragment()
                        .setServiceInfo(info)
                        .setSearchType(serviceCode)
                );
            }
        });
        // DoiSo gets the change-number label; every other command, including the default MuaSo,
        // gets the purchase label.
        btnBuy.setText(getString(serviceCode == Enums.ServiceCommand.DoiSo ? R.string.label_btn_number_change : R.string.label_number_purchase));

        imgIntro = (ImageView) rootView.findViewById(R.id.img_intro);
        txtTitle = (TextView) rootView.findViewById(R.id.txt_title);
        webContent = (WebView) rootView.findViewById(R.id.txt_content);
        UiUtils.setupWebView(webContent);

        contentView = rootView.findViewById(R.id.content);
        // Hidden until loadServiceInfo succeeds; if the request fails it stays hidden.
        contentView.setVisibility(View.GONE);

        loadServiceInfo();
        return rootView;
    }

    @Override
    protected String getTitle() {
        return getString(serviceCode == Enums.ServiceCommand.DoiSo ? R.string.label_number_change : R.string.label_number_purchase);
    }

    private void loadServiceInfo() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        // The request is keyed by the command's code plus the session's subscriber type, so MuaSo
        // and DoiSo fetch different descriptions.
        params.put("serviceCode", serviceCode.getCode());
        params.put("subType", sessionApi.getSubType());
        showLoading();
        request("wsGetServiceInfo", params, ModelServiceInfo.class, new BaseFragment.RequestCallback() {
            @Override
            public void onRequestFinish(boolean success, Object object) {
                hideLoading();
                // On failure the loading indicator is cleared but nothing else on screen changes.
                if (success) {
                    contentView.setVisibility(View.VISIBLE);
                    info = (ModelServiceInfo) object;

                    txtTitle.setText(info.name);
                    UiUtils.loadHtml(info.fullDes, webContent);
                    UiUtils.loadImage(getActivity(), imgIntro, info.imgDesUrl, R.drawable.img_introduce);
                }
            }
        });
    }

    @Override
    protected boolean hasBackButton() {
        return true;
    }
}
