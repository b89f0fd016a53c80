/*
 * Shows a subscriber's charge totals for a chosen date range and opens a detail list for a tapped
 * category. A date range must be searched first: the date dialog opens on creation and reopens on
 * close until then. Each search or swipe refresh sends two wsGetPostageInfo requests. Type default
 * returns the monthly, call, SMS and data figures, and type others returns the other fees. Both
 * replies add into one running total. chargeGeneration ties both replies to the latest load so
 * that older replies are dropped, and the stored replies feed the detail screens opened from
 * itemClickListener.
 */
package com.mq.zaldevel.fragment.buy;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mq.zaldevel.base.BaseFragment;
import com.mq.zaldevel.dialog.DateRangeSearchDialog;
import com.mq.zaldevel.model.ModelTraCuoc;
import com.mq.zaldevel.util.AppConstants;
import com.mq.zaldevel.util.DateUtils;
import com.mq.zaldevel.util.UiUtils;
import com.vtg.app.mymytel.R;

import java.util.Date;
import java.util.HashMap;

public class ChargeSummaryFragment extends BaseFragment {

	/**
	 * Set only in onSearch; onCreateView and onClosed read it.
	 */
	private boolean dateSelected = false;
	private DateRangeSearchDialog dateDialog;

	private LinearLayout contentLayout;

	private ImageView imgLoading;
	private AnimationDrawable loadingAnim;
	private ImageView imgLoadingOtherFee;
	private AnimationDrawable otherFeeAnim;

	private Date startDate;
	private Date endDate;
	private TextView callTitle;
	private TextView smsTitle;
	private TextView otherTitle;
	private TextView dataTitle;
	private ModelTraCuoc latestCharge;
	private ModelTraCuoc otherCharge;
	/**
	 * Sum of both replies of the current load. Each reply adds its part, so arrival order does not
	 * matter: default fees 50 + 20 + 5 + 25 and an others fee of 10 give 110 either way.
	 */
	private Double totalAmount = 0.0;
	/** Raised each time the total is reset, so responses from an older load are ignored. */
	private int chargeGeneration = 0;

	private SwipeRefreshLayout swipeRefresh;

	private TextView totalLabel;
	private TextView totalPrice;
	private TextView mainBalancePrice;
	private TextView promoBalancePrice;
	private TextView monthlyPrice;
	private TextView callPrice;
	private TextView smsPrice;
	private TextView otherPrice;
	private TextView dataPrice;

	/**
	 * Title texts captured on the first result, so each load writes the base plus " (12)" instead
	 * of stacking counts onto the previous suffix.
	 */
	private String callTitleBase = "";
	private String smsTitleBase = "";
	private String otherTitleBase = "";
	private String dataTitleBase = "";

	/**
	 * Tracks resumed state, flipped in onResume and onPause, for the delayed dialog in
	 * onCreateView.
	 */
	private boolean visible = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (rootView != null) {
			return rootView;
		}
		View view = inflater.inflate(R.layout.frgmt_tra_cuoc, container, false);

		initHeader(view);
		initViews(view);
		// The dialog is posted 300 ms later and only opened if the fragment is still resumed by
		// then.
		if (!dateSelected) {
			//show calendar
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if (visible) {
						onHeaderButtonClick();
					}
				}
			}, 300);
		}
		contentLayout = view.findViewById(R.id.ll_layout);
		// Kept hidden until the first reply, or until the dialog closes with no load running.
		contentLayout.setVisibility(View.GONE);

		totalPrice = view.findViewById(R.id.price_tongcuoc);
		mainBalancePrice = view.findViewById(R.id.price_tk_chinh);
		promoBalancePrice = view.findViewById(R.id.price_tk_km);
		monthlyPrice = view.findViewById(R.id.price_thuebaothang);
		callPrice = view.findViewById(R.id.price_goidien);
		smsPrice = view.findViewById(R.id.price_sms);
		otherPrice = view.findViewById(R.id.price_khac);
		dataPrice = view.findViewById(R.id.price_data);

		callTitle = view.findViewById(R.id.titleCallingCharge);
		smsTitle = view.findViewById(R.id.titleSmsCharge);
		otherTitle = view.findViewById(R.id.titleOtherCharge);
		dataTitle = view.findViewById(R.id.titleDataCharge);

		imgLoading = view.findViewById(R.id.img_loading);
		imgLoadingOtherFee = view.findViewById(R.id.imageLoadingOtherFee);

		loadingAnim = (AnimationDrawable) imgLoading.getDrawable();
		otherFeeAnim = (AnimationDrawable) imgLoadingOtherFee.getDrawable();
		swipeRefresh = view.findViewById(R.id.swipe_refresh_layout);
		swipeRefresh.setColorSchemeResources(com.brirodor.R.color.colorPrimary);
		// loadCharge has to run before loadOtherCharge: it resets the total and raises
		// chargeGeneration, which loadOtherCharge then captures. In the other order the others
		// reply would carry the old generation and be dropped.
		swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				swipeRefresh.setRefreshing(true);
				loadCharge();
				loadOtherCharge();
			}
		});
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false leaves the touch unconsumed, so only the keyboard is hidden.
				hideKeyboard();
				return false;
			}
		});
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		visible = true;
	}

	@Override
	public void onPause() {
		super.onPause();
		visible = false;
	}

	@Override
	protected String getTitle() {
		// The trailing newline gives the header title a second line before any range is chosen.
		return getString(R.string.screen_title_tra_cuoc) + "\n ";
	}

	@Override
	protected void onHeaderButtonClick() {
		// The dialog is built once and reused on later clicks.
		if(dateDialog != null){
			dateDialog.show();
		}else {
			dateDialog = new DateRangeSearchDialog(getActivity(), new DateRangeSearchDialog.SearchCallback() {
				@Override
				public void onSearch(Date from, Date to, String typeString) {
					// Hides the old figures behind the main spinner; showCharge or the failure
					// branch of loadCharge undoes this.
					contentLayout.setVisibility(View.GONE);
					imgLoading.setVisibility(View.VISIBLE);
					loadingAnim.start();

					// The header's second line becomes the two dates as dd/MM/yyyy joined by " -
					// ", prefixed by typeString and a space when the dialog supplies one.
					String time = DateUtils.formatDate(from, "dd/MM/yyyy") + " - " + DateUtils.formatDate(to, "dd/MM/yyyy");

					if (typeString != null) {
						time = typeString + " " + time;
					}

					String title = getString(R.string.screen_title_tra_cuoc) +
							"\n" + time;

					setHeaderTitle(headerView, title);
					startDate = from;
					endDate = to;

					loadCharge();
					loadOtherCharge();

					// Once set, onClosed stops reopening the dialog and onCreateView no longer
					// schedules it.
					dateSelected = true;
				}

				@Override
				public void onClosed() {
					// While a load is running, the spinner stays and the content waits for the
					// reply.
					if (imgLoading.getVisibility() != View.VISIBLE) {
						contentLayout.setVisibility(View.VISIBLE);
					}
					// With no range searched yet, closing reopens the dialog.
					if (!dateSelected) {
						onHeaderButtonClick();
					}
				}
			});
			dateDialog.show();
		}
	}

	private void applyPrepaidLayout(View view) {
		// The prepaid layout hides the item_thuebaothang row and line1; the null check skips ids
		// not found in this view.
		totalLabel.setText(R.string.label_tracuoc_tong_cuoc_tratruoc);
		int[] prepaidHiddenIds = new int[]{
				R.id.item_thuebaothang,
				com.brirodor.R.id.line1,
		};
		for (int id : prepaidHiddenIds) {
			View hiddenView = view.findViewById(id);
			if (hiddenView != null) {
				hiddenView.setVisibility(View.GONE);
			}
		}
	}

	private void applyPostpaidLayout(View view) {
		// The postpaid layout hides the item_tk_chinh and item_tk_km rows instead.
		totalLabel.setText(R.string.label_tracuoc_tong_cuoc_trasau);
		int[] postpaidHiddenIds = new int[]{
				R.id.item_tk_chinh,
				R.id.item_tk_km,
		};
		for (int id : postpaidHiddenIds) {
			View hiddenView = view.findViewById(id);
			if (hiddenView != null) {
				hiddenView.setVisibility(View.GONE);
			}
		}
	}

	private void initViews(final View view) {
		TextView mainBalanceTitle = view.findViewById(R.id.main_balance);
		mainBalanceTitle.setText(R.string.label_tracuoc_tk_chinh);

		TextView promoBalanceTitle = view.findViewById(R.id.promotion_balance);
		promoBalanceTitle.setText(R.string.label_tracuoc_tk_km);

		totalLabel = view.findViewById(R.id.label_tongcuoc);

		if (sessionApi.isPrepaid()) {
			applyPrepaidLayout(view);
		} else {
			applyPostpaidLayout(view);
		}
		int[] tappableItemIds = new int[]{
				R.id.item_thuebaothang,
				R.id.item_goidien,
				R.id.item_sms,
				R.id.item_data,
				R.id.item_khac,
		};
		// itemClickListener is a field initialised when the fragment is constructed, so it is
		// already set here.
		for (int id : tappableItemIds) {
			View item = view.findViewById(id);
			item.setOnClickListener(itemClickListener);
		}
	}

	private String getFirstText(ViewGroup vg) {
		// Looks at direct children only and returns the first TextView's text, or an empty string
		// when there is none.
		for (int i = 0; i < vg.getChildCount(); i++) {
			View view = vg.getChildAt(i);
			if (view instanceof TextView) {
				return ((TextView) view).getText().toString();
			}
		}
		return "";
	}

	private String getSubtitle() {
		// Detail titles become the row label, a newline and this header line; an empty string is
		// used when the header has no such view.
		TextView subtitle = headerView.findViewById(R.id.title_line2);
		if (subtitle != null) {
			return subtitle.getText().toString();
		} else {
			return "";
		}
	}

	private void loadCharge() {
		// The reset happens before the date check, so replies to any earlier load are dropped even
		// when no new request follows.
		totalAmount = 0.0;
		chargeGeneration++;

		if (startDate == null || endDate == null) {
			return;
		}

		HashMap<String, Object> request = new HashMap<>();
		request.put("subType", sessionApi.getSubType());
		// Dates go as epoch milliseconds in string form.
		request.put("startDate", startDate.getTime() + "");
		request.put("endDate", endDate.getTime() + "");
		request.put("type", "default");
		final int generation = chargeGeneration;

		request("wsGetPostageInfo", request, ModelTraCuoc.class, new RequestCallback() {
			@Override
			public void onRequestFinish(boolean success, Object result) {
				// A newer load has started since this request; that load's replies own the views
				// and the total.
				if (generation != chargeGeneration) {
					return;
				}
				if (success) {
					showCharge((ModelTraCuoc) result, null);
				} else {
					// On failure the spinner stops and the content shows whatever figures it held
					// before.
					swipeRefresh.setRefreshing(false);
					contentLayout.setVisibility(View.VISIBLE);
					imgLoading.setVisibility(View.GONE);
					loadingAnim.stop();
				}
			}
		});
	}

	private void loadOtherCharge() {
		if (startDate == null || endDate == null) {
			return;
		}

		HashMap<String, Object> request = new HashMap<>();
		request.put("subType", sessionApi.getSubType());
		request.put("startDate", startDate.getTime() + "");
		request.put("endDate", endDate.getTime() + "");
		request.put("type", "others");
		// Captures the generation set by the loadCharge call just before; both request callbacks
		// compare against it.
		final int generation = chargeGeneration;

		// Other and data prices are hidden while this runs; the click handler treats INVISIBLE on
		// these as a load in progress.
		otherPrice.setVisibility(View.INVISIBLE);
		dataPrice.setVisibility(View.INVISIBLE);
		imgLoadingOtherFee.setVisibility(View.VISIBLE);
		otherFeeAnim.start();

		request("wsGetPostageInfo", request, ModelTraCuoc.class, new RequestCallback() {
			@Override
			public void onRequestFinish(boolean success, Object result) {
				if (generation != chargeGeneration) {
					return;
				}
				// A failed or empty reply leaves the other figures unchanged, but the code below
				// still restores visibility and stops the spinner.
				if (success && result != null) {
					otherCharge = (ModelTraCuoc) result;
					otherPrice.setText(UiUtils.formatMoney(getActivity(), otherCharge.otherFee));
					if (otherTitleBase.equals("")) {
						otherTitleBase = otherTitle.getText().toString();
					}
					otherTitle.setText(otherTitleBase + " (" + otherCharge.otherRecords + ")");
					totalAmount += otherCharge.otherFee;
					totalPrice.setText(UiUtils.formatMoney(getActivity(), totalAmount));
				}
				otherPrice.setVisibility(View.VISIBLE);
				dataPrice.setVisibility(View.VISIBLE);
				otherFeeAnim.stop();
				imgLoadingOtherFee.setVisibility(View.GONE);
			}
		});
	}

	private void showCharge(ModelTraCuoc charge, String errorMessage) {
		// The spinner and content are reset for any call, including a null charge, which keeps the
		// previous figures.
		swipeRefresh.setRefreshing(false);
		contentLayout.setVisibility(View.VISIBLE);
		imgLoading.setVisibility(View.GONE);
		loadingAnim.stop();

		if (errorMessage != null) {
			UiUtils.showError(getActivity(), errorMessage);
		} else if (charge != null) {
			// Stored for the call, SMS and data rows, whose detail screens take fee and record
			// count from it.
			latestCharge = charge;
			monthlyPrice.setText(UiUtils.formatMoney(getActivity(), charge.monthlyFee));
			mainBalancePrice.setText(UiUtils.formatMoney(getActivity(), charge.basic));
			promoBalancePrice.setText(UiUtils.formatMoney(getActivity(), charge.prom));
			callPrice.setText(UiUtils.formatMoney(getActivity(), charge.callFee));
			smsPrice.setText(UiUtils.formatMoney(getActivity(), charge.smsFee));
			if (callTitleBase.equals("")) {
				callTitleBase = callTitle.getText().toString();
			}
			callTitle.setText(callTitleBase + " (" + charge.callRecords + ")");
			if (smsTitleBase.equals("")) {
				smsTitleBase = smsTitle.getText().toString();
			}
			smsTitle.setText(smsTitleBase + " (" + charge.smsRecords + ")");
			dataPrice.setText(UiUtils.formatMoney(getActivity(), charge.dataFee));
			if (dataTitleBase.equals("")) {
				dataTitleBase = dataTitle.getText().toString();
			}
			dataTitle.setText(dataTitleBase + " (" + charge.dataRecords + ")");

			// Adds the four default fees to whatever the others reply may already have put in the
			// total.
			totalAmount += (charge.monthlyFee + charge.callFee + charge.smsFee + charge.dataFee);
			totalPrice.setText(UiUtils.formatMoney(getActivity(), totalAmount));
		}
	}

	private int getPostType(int id) {
		// The returned number becomes postType in the detail request: calls 0, SMS 1, others 2,
		// data 3, and any other id 0.
		switch (id) {
			case R.id.item_data:
				return 3;
			case R.id.item_goidien:
				return 0;
			case R.id.item_khac:
				return 2;
			case R.id.item_sms:
				return 1;
			default:
				return 0;
		}
	}

	@Override
	protected boolean hasBackButton() {
		return true;
	}

	@Override
	protected int getIconRes() {
		return R.drawable.bg_btn_state_search;
	}

	/**
	 * Opens a ChargeDetailFragment for the tapped row with its fee, record count, post type, date
	 * range and a two-line title. A row whose reply has not arrived returns without opening
	 * anything, as does the item_thuebaothang row, which falls to default.
	 */
	private View.OnClickListener itemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ChargeDetailFragment fragment;
			String title;
			switch (v.getId()) {
				case R.id.item_goidien:
					if (latestCharge == null) {
						return;
					}
					title = getFirstText((ViewGroup) v) + "\n" + getSubtitle();
					fragment = new ChargeDetailFragment().setFee(latestCharge.callFee).setRecordCount(latestCharge.callRecords)
							.setPostType(getPostType(v.getId())).setDateRange(startDate, endDate).setTitle(title);
					break;
				case R.id.item_sms:
					if (latestCharge == null) {
						return;
					}
					title = getFirstText((ViewGroup) v) + "\n" + getSubtitle();
					fragment = new ChargeDetailFragment().setFee(latestCharge.smsFee).setRecordCount(latestCharge.smsRecords)
							.setPostType(getPostType(v.getId())).setDateRange(startDate, endDate).setTitle(title);
					break;
				case R.id.item_khac:
					// Needs the others reply and no others load in progress; the typeOthers
					// summary reaches the detail adapter through setType.
					if (otherCharge != null && otherPrice.getVisibility() != View.INVISIBLE) {
						title = getFirstText((ViewGroup) v) + "\n" + getSubtitle();
						fragment = new ChargeDetailFragment().setFee(otherCharge.otherFee).setRecordCount(otherCharge.otherRecords)
								.setPostType(getPostType(v.getId())).setDateRange(startDate, endDate).setTitle(title).setSummary(AppConstants.typeOthers);
					} else {
						return;
					}
					break;
				case R.id.item_data:
					// Data figures come from the default reply, yet dataPrice is hidden during the
					// others load, so both must be done.
					if (latestCharge != null && dataPrice.getVisibility() != View.INVISIBLE) {
						title = getFirstText((ViewGroup) v) + "\n" + getSubtitle();
						fragment = new ChargeDetailFragment().setFee(latestCharge.dataFee).setRecordCount(latestCharge.dataRecords)
								.setPostType(getPostType(v.getId())).setDateRange(startDate, endDate).setTitle(title).setSummary(AppConstants.typeData);
					} else {
						return;
					}
					break;
				default:
					return;
			}
			openFragment(fragment);
		}
	};
}
