/*
 * Pages through data package details opened from the list. It takes a copy of the list and a start
 * position, loads each page's details from "wsGetDataPackageInfo" keyed by package code, and binds
 * each page's button to confirm and register that package. On success it sends
 * "KEY_CHANGE_DATA_PKG_SUCCESS" to ChangeDataPackageFragment and notifies the home activity.
 */
package com.mq.zaldevel.fragment.buy;

import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.brirodor.observer.ObserverManager;
import com.mq.zaldevel.base.BaseFragment;
import com.mq.zaldevel.base.PagedFragment;
import com.mq.zaldevel.dialog.MessageDialog;
import com.mq.zaldevel.model.ModelBasePageData;
import com.mq.zaldevel.model.ModelDataPackage;
import com.mq.zaldevel.model.ModelDataPackageInfo;
import com.mq.zaldevel.model.ModelDoAction;
import com.mq.zaldevel.util.AnalyticsTracker;
import com.mq.zaldevel.util.Enums;
import com.mq.zaldevel.util.UiUtils;
import com.vtg.app.mymytel.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataPackagePageFragment extends PagedFragment {
	private View lastClickedView;
	private List<ModelDataPackage>	packages = new ArrayList<>();
	private String searchText = "";
	
	@Override
	protected boolean isPagingEnabled() {
		return false;
	}
	
	/**
	 * Called before the view is shown; the list is copied into packages so page index i maps to
	 * packages.get(i). For example, 8 items at position 3 give 8 pages starting on the fourth, and
	 * a null list leaves pages uninitialised.
	 */
	public DataPackagePageFragment showPackages(List<ModelDataPackage> listPackages, int position) {
		if (listPackages != null) {
			if (packages == null) {
				packages = new ArrayList<>();
			}
			packages.clear();
			packages.addAll(listPackages);
			initPages(listPackages.size(), position);			
		}
		return this;
	}
	/**
	 * A non-empty text switches the title to the search form.
	 */
	public DataPackagePageFragment withSearchText(String text) {
		searchText = text;
		return this;
	}
	@Override
	protected ViewGroup createInnerView(LayoutInflater inflater,
			ViewGroup container, int position) {
		ViewGroup group= (ViewGroup) inflater.inflate(R.layout.cell_pager_doi_goi_detail, container, false);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			group.setClipToOutline(true);
		}
		return  group;
	}
	@Override
	protected void bindInnerView(View root, ModelBasePageData pageData) {
		final ModelDataPackageInfo info = (ModelDataPackageInfo) pageData;
		// A page whose load gave no data keeps its inflated layout unbound.
		if(info == null) {
			return;
		}
		ImageView alvatar = (ImageView) root.findViewById(R.id.iv_img_goi_data);
		TextView tvName = (TextView) root.findViewById(R.id.tv_chi_tiet_ten_goi);
		WebView wvInfo = (WebView) root.findViewById(R.id.webview);
		UiUtils.setupWebView(wvInfo);

		final Button btnDoiGoi = root.findViewById(R.id.btn_doi_goi) ;
		btnDoiGoi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				lastClickedView = v;
				// The package is taken from the pager's current item, which is the page whose
				// button was tapped.
				String message = getString(R.string.msg_confirm_change_data_package,
						packages.get(viewPager.getCurrentItem()).name);
				new MessageDialog(getActivity())
						.setMessage(message)
						.setNegativeButton(getString(R.string.label_btn_close), null)
						.setPositiveButton(getString(R.string.text_doi_goi), null)
						.setListener(new MessageDialog.MessageDialogListener() {
							@Override
							public void onPositiveClick(MessageDialog dialog) {
								dialog.dismiss();
								AnalyticsTracker.trackEventWithValue("Click",
										"ChangeDataPackage",
										"PackageName",
										viewPager.getCurrentItem());
								performAction(Enums.RegisterAction.Register,
										packages.get(viewPager.getCurrentItem()).code,
										null, new BaseFragment.ActionCallback() {
									// On success the button switches to processing and the page
									// data keeps state 2, so a rebind shows the same.
									@Override
									public void onResult(boolean success, Object data) {
										if (!success)
											return;
										btnDoiGoi.setEnabled(false);
										btnDoiGoi.setText(R.string.label_services03_btn_processing);
										info.state = 2;
									}
								});
							}

						}).show();

			}
		});

		// R.drawable.img_introduce is the fallback image when none loads.
		UiUtils.loadImage(getActivity(), alvatar, info.imgDesUrl, R.drawable.img_introduce);
		
		tvName.setText(info.name);

		if (info.fullDes != null) {
			UiUtils.loadHtml(info.fullDes, wvInfo);
		}
		if (info.state == 2) {// 2: change request is being processed
			btnDoiGoi.setVisibility(View.VISIBLE);
			btnDoiGoi.setText(R.string.label_services03_btn_processing);
			btnDoiGoi.setEnabled(false);
		} else {
			btnDoiGoi.setText(R.string.label_btn_doigoi);
			btnDoiGoi.setEnabled(true);
		}

		// A registered package hides the button whatever its state, and INVISIBLE keeps its space
		// in the layout.
		if (info.isRegistered()) {
			btnDoiGoi.setVisibility(View.INVISIBLE);
		}else {
			btnDoiGoi.setVisibility(View.VISIBLE);
		}

	}

	@Override
	protected boolean shouldLoadPage(final int position) {
		// The base class decides whether the page needs loading; the reply is handed to loadPage
		// with the same position.
		if (!super.shouldLoadPage(position))
			return false;
		
		String code = packages.get(position).code;
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("packageCode", code);
		request("wsGetDataPackageInfo", params, ModelDataPackageInfo.class, new BaseFragment.RequestCallback() {
			@Override
			public void onRequestFinish(boolean success, Object result) {
				loadPage(success, position, (ModelBasePageData) result);
			}
		});
		return true;
	}

	@Override
	protected void preloadAdjacent(int position) {
		super.preloadAdjacent(position);
	}
	
	@Override
	protected String getTitle() {
		// Empty search text gives the plain title.
		if (searchText.equals(""))
			return getString(R.string.label_doigoi);
		return getString(R.string.label_doigoi_detail_search, searchText);
	}
	
	@Override
	protected void onActionResult(boolean success, ModelDoAction model,
			String message) {
		super.onActionResult(success, model, message);
		if (success) {
			// This triggers ChangeDataPackageFragment.onNotify, which marks its selectedPackage as
			// processing.
			sendMessage(ChangeDataPackageFragment.class.getCanonicalName(), "KEY_CHANGE_DATA_PKG_SUCCESS",null);
			ObserverManager.notifyOne("ACTIVITY_HOME", new Object[]{6, 0});
		}
	}
}
