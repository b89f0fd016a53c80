/*
 * Introduces the SIM change service. It requests "wsGetServiceInfo" for the DoiSim service code
 * and the subscriber type, shows the name, HTML description and banner, and opens
 * ChangeSimDetailFragment from its button. Swipe refresh runs the same request again.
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
import com.mq.zaldevel.base.SwipeRefreshFragment;
import com.mq.zaldevel.model.ModelServiceInfo;
import com.mq.zaldevel.util.AnalyticsTracker;
import com.mq.zaldevel.util.Enums;
import com.mq.zaldevel.util.UiUtils;
import com.vtg.app.mymytel.R;

import java.util.HashMap;

public class ChangeSimFragment extends SwipeRefreshFragment {
	private ImageView bannerView;
	private TextView nameText;
	private WebView descriptionView;
	private Button changeButton;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Reusing rootView keeps the loaded info and skips a new request when returning from the
		// detail screen.
		if (rootView != null)
			return rootView;
		return inflateView(R.layout.frgmt_doi_sim, inflater, container);
	}

	private View inflateView(int resource, LayoutInflater inflater, ViewGroup container) {
		View root = inflater.inflate(resource, container, false);
		setupSwipeRefresh(root);
		initHeader(root);

		changeButton = (Button) root.findViewById(R.id.btn_doi_sim);
		nameText = (TextView) root.findViewById(R.id.tv_name);
		descriptionView = (WebView) root.findViewById(R.id.tv_description);
		UiUtils.setupWebView(descriptionView);
		bannerView = (ImageView) root.findViewById(R.id.img_banner);
		changeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openFragment(new ChangeSimDetailFragment());
			}
		});

		refreshData();
		return root;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		AnalyticsTracker.trackScreen("ChangeSIM");
	}
	
	@Override
	protected String getTitle() {
		return getString(R.string.label_util_item_doisim);
	}
	
	@Override
	protected void refreshData() {
		super.refreshData();
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("serviceCode", Enums.ServiceCommand.DoiSim.getCode());
		params.put("subType", sessionApi.getSubType());
		request("wsGetServiceInfo", params, ModelServiceInfo.class, new BaseFragment.RequestCallback() {
			@Override
			public void onRequestFinish(boolean success, Object result) {
				handleResult(success, result, null);
			}
		});
	}
	
	@Override
	protected void onRefreshStart() {
		super.onRefreshStart();
	}

	@Override
	protected boolean hasBackButton() {
		return true;
	}

	@Override
	protected boolean handleResult(boolean success, Object data, String message) {
		// When the base class handles the result itself, nothing here is touched.
		if (super.handleResult(success, data, message)) {
			return true;
		}
		ModelServiceInfo info= (ModelServiceInfo) data;
		// Each field is set only when present, so a missing one keeps its previous content; the
		// button appears only after info arrives.
		if(info!=null){
			if(info.name != null){
				nameText.setText(info.name);
			}
			if(info.fullDes != null){
				UiUtils.loadHtml(info.fullDes, descriptionView);
			}
			if(info.imgDesUrl!=null){
				UiUtils.loadImage(getActivity(),bannerView, info.imgDesUrl,R.drawable.place_hole_image);
			}
			changeButton.setVisibility(View.VISIBLE);
		}
		return false;
	}
}
