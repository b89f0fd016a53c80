/*
 * Shows the list of data packages the user can switch to. The list is filled first from a
 * per-language cache and then from the "wsGetAllDataPackages" request, and a search box filters
 * the adapter. Tapping a row opens DataPackagePageFragment over the adapter's current items, and a
 * row's action button confirms in a dialog and then registers the package through performAction.
 * Results arrive two ways: the ActionCallback updates the tapped button directly, while
 * onActionResult and the "KEY_CHANGE_DATA_PKG_SUCCESS" notification set the state of
 * selectedPackage and redraw the adapter. The flags changing and searching are shared by these
 * listeners and reset on refresh.
 */
package com.mq.zaldevel.fragment.buy;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brirodor.observer.ObserverManager;
import com.mq.zaldevel.adapter.DataPackageAdapter2;
import com.mq.zaldevel.base.BaseFragment;
import com.mq.zaldevel.base.SwipeRefreshFragment;
import com.mq.zaldevel.config.AppConfigManager;
import com.mq.zaldevel.dialog.MessageDialog;
import com.mq.zaldevel.model.ModelAppConfig;
import com.mq.zaldevel.model.ModelDataPackage;
import com.mq.zaldevel.model.ModelDoAction;
import com.mq.zaldevel.model.cache.ModelCacheExt;
import com.mq.zaldevel.model.cache.ModelListDataPackageCache;
import com.mq.zaldevel.util.AnalyticsTracker;
import com.mq.zaldevel.util.AppHelper;
import com.mq.zaldevel.util.Enums;
import com.vtg.app.mymytel.R;

import java.util.List;

public class ChangeDataPackageFragment extends SwipeRefreshFragment implements
		BaseFragment.BaseContractView {

	private DataPackageAdapter2 adapter;
	private RecyclerView recyclerView;

	/**
	 * Blocks a second confirmation dialog while one is open. It is set in onActionClick and
	 * cleared by the dialog buttons, by search typing and by refresh start.
	 */
	private boolean	changing = false;
	/**
	 * The package a later result applies to. It is set on row tap and on confirm, read by
	 * onActionResult and onNotify, and cleared at the end of onActionResult.
	 */
	private ModelDataPackage selectedPackage;
	private ModelAppConfig		appConfig;
	private ImageView emptyImage;
	private LinearLayout emptyLayout;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		appConfig = AppConfigManager.getInstance().getConfig();
		// Reusing rootView keeps the adapter and list when the fragment returns from the back
		// stack, so inflateView and its loadData run once per view.
		if (rootView != null)
			return rootView;
		return inflateView(R.layout.frgmt_doi_goi, inflater, container);
	}

	/**
	 * The last text typed in the search box, passed to the detail page as its title text.
	 */
	private String	searchKeyword = "";
	private boolean	searching = false;
	@SuppressLint("WrongConstant")
	private View inflateView(int resource, LayoutInflater inflater,
			ViewGroup container) {
		View root = inflater.inflate(resource, container, false);
		initHeader(root);
		setupSwipeRefresh(root);
		attachView(this);
		emptyLayout = root.findViewById(R.id.empty_page_data_plans_layout);
		emptyImage = emptyLayout.findViewById(R.id.empty_page_data_plans_img);

		recyclerView = root.findViewById(R.id.recycleview_doi_goi);
		recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
		adapter = new DataPackageAdapter2(new DataPackageAdapter2.DataPackageListener() {
			@Override
			public void onItemClick(ModelDataPackage mdp, int position) {
				selectedPackage = mdp;
				boolean searchActive = isSearchActive();
				// The search title is used only when text was typed and the panel is still open;
				// resetSearch clears searching, so a closed panel gives the plain title.
				if (searching && searchActive) {
					// Passing adapter.getItems() makes the pager pages match the visible, filtered
					// rows, so position indexes the same list.
					openFragment(new DataPackagePageFragment()
							.withSearchText(searchKeyword)
							.showPackages(adapter.getItems(), position));
				} else {
					openFragment(new DataPackagePageFragment()
							.showPackages(adapter.getItems(), position));
				}
			}
			@Override
			public void onActionClick(Button buttonView, final ModelDataPackage mdp, int position) {
				if (changing)
					return;
				changing = true;
				// Handle change button click.
				String desc = getString(R.string.msg_confirm_change_data_package, mdp.name);
				new MessageDialog(getActivity())
						.setMessage(desc)
						.setNegativeButton(getString(R.string.label_btn_close), null)
						.setPositiveButton(getString(R.string.text_doi_goi), null)
						.setListener(new MessageDialog.MessageDialogListener() {
							@Override
							public void onPositiveClick(MessageDialog dialog) {
								if (dialog != null)
									dialog.dismiss();
								AnalyticsTracker.trackEventWithLabel("Click","PackageName",mdp.name);
								selectedPackage = mdp;
								// Registers by package code; the callback below updates this row's
								// button, and onActionResult updates selectedPackage.
								performAction(Enums.RegisterAction.Register, mdp.code, null, new BaseFragment.ActionCallback() {
									@Override
									public void onResult(boolean done, Object result) {
										if(result!=null){
											ModelDoAction doAction = (ModelDoAction) result;
											// errorCode 1000 shows subscribed and disables the
											// button, errorCode 0 marks state 2 and shows
											// processing, and any other code leaves the button as
											// it was.
											if(doAction.errorCode == 1000 ){
												buttonView.setText(R.string.label_btn_services_subscribed);
												buttonView.setEnabled(false);
											}else if(doAction.errorCode == 0){
												mdp.state = 2;
												if(mdp.state == 2){
													buttonView.setText(R.string.label_services03_btn_processing);
													buttonView.setEnabled(false);
												}else{
													buttonView.setText(R.string.label_btn_doigoi);
													buttonView.setEnabled(true);
												}
											}
										}
									}
								});
								// Cleared as soon as the request is sent rather than when its
								// result arrives, so another row can be confirmed meanwhile.
								changing = false;
							}

							@Override
							public void onNegativeClick(MessageDialog dialog) {
								super.onNegativeClick(dialog);
								changing = false;
							}
							@Override
							public void onCancel(MessageDialog dialog) {
								super.onCancel(dialog);
								changing = false;
							}
						}).show();
			}

		});
		recyclerView.setAdapter(adapter);
		recyclerView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideKeyboard();
				// Returning false lets the list still scroll after the keyboard is hidden.
				return false;
			}
		});
		// While cacheLoaded is false this only reads the cache; onCacheLoaded then starts the
		// network refresh.
		loadData();
		return root;
	}

	@Override
	public void onResume() {
		super.onResume();
		AnalyticsTracker.trackScreen("ChangeDataPackage");
		updateTitle();
	}

	@Override
	protected String getTitle() {
		return getString(R.string.label_doigoi);
	}

	@Override
	protected int getIconRes() {
		return R.drawable.bg_btn_state_search;
	}

	@Override
	protected boolean hasBackButton() {
		return true;
	}

	@Override
	protected void resetSearch() {
		searching = false;
		super.resetSearch();
	}

	@Override
	protected TextWatcher createSearchWatcher() {
		return new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				adapter.getFilter().filter(s.toString());
				searching = true;
				searchKeyword = s.toString();
				// Typing also clears the dialog guard.
				changing = false;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {}

			@Override
			public void afterTextChanged(Editable s) {}
		};
	}

	//---------------------------list---------------------------------------
	
	public void loadData() {
		// Once the cache has been handled, refreshing is set so the next result replaces the list
		// instead of being appended.
		if (cacheLoaded) {
			refreshing = true;
			if (swipeRefresh != null)
				swipeRefresh.setRefreshing(true);
			refreshData();
		} else {
			loadCache(ModelListDataPackageCache.class);
		}
	}
	
	@Override
	public void onCacheLoaded(ModelCacheExt cache) {
		if (cache != null) {
			// A cache saved for another language is cleared and not shown.
			if (cache.isCacheValid(AppHelper.getCurrentLanguage(getActivity()))) {
				ModelListDataPackageCache listCache = (ModelListDataPackageCache) cache;
				List<ModelDataPackage> listCachedData = listCache.getListPackage(AppHelper.getCurrentLanguage(getActivity()));
				if (listCachedData != null)
					handleResult(true, listCachedData, null);
			}else{
				ModelCacheExt.clearCache(getActivity(), ModelListDataPackageCache.class);
			}
		}
		cacheLoaded = true;
		if (isReady()) {
			// When cached rows are already on screen, refreshing makes the network result replace
			// them.
			if (cache != null && adapter != null && adapter.getDataCount() > 0){
				refreshing = true;
				if (swipeRefresh != null)
					swipeRefresh.setRefreshing(true);
			}
			refreshData();
		}
	}
	
	@Override
	protected void refreshData() {
		super.refreshData();
		if (adapter != null && adapter.getDataCount() > 0)
			hideLoading();
		requestList("wsGetAllDataPackages", null, ModelDataPackage.class, new BaseFragment.RequestCallback() {
			@Override
			public void onRequestFinish(boolean success, Object result) {
				handleResult(success, result, null);
				if (result != null) {
					ModelListDataPackageCache listCache = new ModelListDataPackageCache();
					List<ModelDataPackage> listData = (List<ModelDataPackage>) result;
					if (listData != null) {
						// Saved under the current language, so the next visit can show it before
						// the request returns.
						listCache.setListPackage(listData, AppHelper.getCurrentLanguage(getActivity()));
						saveCache(listCache, ModelListDataPackageCache.class);
					}
				}
			}
		});
	}
	@Override
	protected void onRefreshStart() {
		super.onRefreshStart();
		// Exceptions from the search panel calls are swallowed, so the reset of changing below
		// always runs.
		try {
			if (isSearchActive()) {
				hideSearchPanel();
				this.searching = false;
				this.searchKeyword = "";
			}
		}catch (Exception e){}
		changing = false;
	}
	@SuppressWarnings("unchecked")
	@Override
	protected boolean handleResult(boolean success, Object data, String message) {
		// While a search is active and the adapter holds items, any incoming list is dropped so
		// the filtered view stays as typed.
		if (isSearchActive() && adapter != null && adapter.getAllItems().size() > 0) {
			hideLoading();
			return true;
		}
		if (super.handleResult(success, data, message)) {
			return true;
		} else {
			// Replace or append: with 5 cached rows and refreshing set, a 6-row reply clears and
			// gives 6 rows; without refreshing it would give 11.
			if (refreshing) {
				refreshing = false;
				if (adapter != null)
					adapter.clearItems();
			}
			if (adapter != null) {
				adapter.addItems((List<ModelDataPackage>) data);
			}
		}
		return false;
	}
	@Override
	protected void onActionResult(boolean success, ModelDoAction model,
			String message) {
		super.onActionResult(success, model, message);
		if (success) {
			if (selectedPackage != null) {
				// errorCode 1000 marks the package as state 1, and any other successful result
				// marks it as state 2.
				if (model != null && model.errorCode == 1000) {
					selectedPackage.state = 1;
				} else {
					selectedPackage.state = 2;
				}
				if (adapter != null)
					adapter.refreshItems();
			}

			ObserverManager.notifyOne("ACTIVITY_HOME", new Object[]{6, 0});
		}
		// Cleared even on failure, so a later notification without a new tap changes nothing.
		selectedPackage = null;
	}
	@Override
	public void onNotify(String source, String key, Object data) {
		// Sent by DataPackagePageFragment after a successful register; it marks the package tapped
		// in the list as processing.
		if (key.equals("KEY_CHANGE_DATA_PKG_SUCCESS")) {
			if (selectedPackage != null) {
				selectedPackage.state = 2;
				if (adapter != null)
					adapter.refreshItems();
			}
		}
	}

}
