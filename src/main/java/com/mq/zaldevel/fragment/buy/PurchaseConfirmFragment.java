/*
 * Shows what taking a chosen number will cost and carries out the purchase. The caller fills the
 * fields through the chained setters before the fragment is shown. bindView then fills in the
 * number price, the service fee, the total and, for a postpaid number change, the current debt.
 * For a prepaid subscriber it compares the balance with the cost to decide whether the main button
 * buys or tops up. A buy goes out as wsDoBuyIsdn twice, first with an empty OTP and then with the
 * code typed into OtpDialog, and once the second succeeds the button is disabled and
 * KEY_BUY_ISDN_SUCCESS with the number is sent toward the search list.
 */
package com.mq.zaldevel.fragment.buy;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mq.zaldevel.dialog.OtpDialog;
import com.mq.zaldevel.model.ModelFindIsdn;
import com.mq.zaldevel.model.ModelServiceInfo;
import com.mq.zaldevel.util.AppConstants;
import com.mq.zaldevel.util.Enums;
import com.mq.zaldevel.util.UiUtils;
import com.vtg.app.mymytel.R;

import java.util.HashMap;

public class PurchaseConfirmFragment extends RestoreNumberDetailFragment {
	/**
	 * Must be set before the view is created, since onCreateView reads its number and price.
	 */
	private ModelFindIsdn selectedIsdn;
	private ModelServiceInfo serviceInfo;
	/**
	 * Kit serial and phone number from the register screen. When this fragment is opened straight
	 * from the search list they are not set, and they go into the request as null.
	 */
	private String serial;
	private String phoneNo;
	/**
	 * Defaults to a purchase. DoiSo changes the title, the button label, the debt row, the
	 * postpaid button and which fragment hears of success.
	 */
	private Enums.ServiceCommand searchType = Enums.ServiceCommand.MuaSo;

	public PurchaseConfirmFragment setSearchType(Enums.ServiceCommand type) {
		this.searchType = type;
		return this;
	}

	public PurchaseConfirmFragment setIsdn(ModelFindIsdn isdn) {
		this.selectedIsdn = isdn;
		return this;
	}

	public PurchaseConfirmFragment setServiceInfo(ModelServiceInfo serviceInfo) {
		this.serviceInfo = serviceInfo;
		return this;
	}

	public PurchaseConfirmFragment setSerial(String serial) {
		this.serial = serial;
		return this;
	}

	public PurchaseConfirmFragment setPhoneNo(String phoneNo) {
		this.phoneNo = phoneNo;
		return this;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// When rootView is already set it is returned as is, so bindView does not run again and
		// the amounts are not recomputed.
		if (rootView != null)
			return rootView;
		View v = inflater.inflate(R.layout.frgmt_muaso_04, container, false);
		initHeader(v);
		bindView(selectedIsdn.isdn, selectedIsdn.price, v);
		return v;
	}

	private void bindView(String isdn, int price, View view) {
		TextView tvCurrentNumber = view.findViewById(R.id.tv_current_number);
		TextView tvTotalDeal = view.findViewById(R.id.tv_total_deal);
		TextView tvServiceFee = view.findViewById(R.id.tv_service_fee);
		TextView tvNumPrice = view.findViewById(R.id.tv_num_price);
		TextView tvWarning = view.findViewById(R.id.tv_warning);

		RelativeLayout debitLayout = view.findViewById(R.id.debit_container);

		// The debt row shows only for a postpaid number change. With no subAccountInfo the debt
		// reads 0.
		if (searchType == Enums.ServiceCommand.DoiSo && !sessionApi.isPrepaid()) {
			debitLayout.setVisibility(View.VISIBLE);
			TextView tvDebit = view.findViewById(R.id.tv_num_debit);
			tvDebit.setText(UiUtils.formatMoney(getActivity(),
					(sessionApi.subAccountInfo != null ? sessionApi.subAccountInfo.debPost.doubleValue() : 0)));
		} else {
			debitLayout.setVisibility(View.GONE);
		}

		tvWarning.setText(R.string.label_muaso_04_warning1);

		tvCurrentNumber.setText(isdn);
		// Without serviceInfo the fee and total fields keep the layout's text. For example, a
		// price of 20000 and a fee of 5000 give a total of 25000, and a postpaid number change
		// with a debt of 3000 raises it to 28000.
		if (serviceInfo != null) {
			tvServiceFee.setText(UiUtils.formatMoney(getActivity(), (double) serviceInfo.price));
			tvTotalDeal.setText(UiUtils.formatMoney(getActivity(), (double) (serviceInfo.price + price)));
			// a number change for a postpaid subscriber also settles the current debt
			if (searchType == Enums.ServiceCommand.DoiSo && !sessionApi.isPrepaid()) {
				tvTotalDeal.setText(UiUtils.formatMoney(getActivity(),
						(sessionApi.subAccountInfo != null ? sessionApi.subAccountInfo.debPost.doubleValue() : 0) +
								price + serviceInfo.price));
			}
		}
		tvNumPrice.setText(UiUtils.formatMoney(getActivity(), (double) price));

		View notEnoughLayout = view.findViewById(R.id.layout_not_enough);
		View closeButton = view.findViewById(R.id.btn_close);
		// The button is enabled and the shortage block hidden first, and the checks below then
		// decide what to show.
		rechargeButton = (Button) view.findViewById(R.id.btn_recharge);
		rechargeButton.setEnabled(true);
		notEnoughLayout.setVisibility(View.GONE);

		// The balance is compared with the number price plus the service fee. A null accountInfo
		// counts as a zero balance, and an exact balance counts as enough. For example, 15000
		// against a price of 20000 and no fee shows 5000 more needed and turns the button into
		// top-up.
		if (sessionApi.isPrepaid()) {
			rechargeButton.setVisibility(View.VISIBLE);

			double currentAmount = (sessionApi.subAccountInfo != null ? sessionApi.subAccountInfo.mainAcc : 0);
			double remaining = currentAmount - (double) price - (serviceInfo != null ? serviceInfo.price : 0);
			if (!(remaining < 0)) {
				if (searchType == Enums.ServiceCommand.DoiSo) {
					rechargeButton.setText(getString(R.string.label_btn_change));
				} else {
					rechargeButton.setText(getString(R.string.label_btn_purchase));
				}
				notEnoughBalance = false;
			} else {
				notEnoughLayout.setVisibility(View.VISIBLE);
				TextView tvCurrAmount = view.findViewById(R.id.tv_balance);
				TextView tvNeedMore = view.findViewById(R.id.tv_need_more);

				tvCurrAmount.setText(UiUtils.formatMoney(getActivity(), currentAmount));
				tvNeedMore.setText(UiUtils.formatMoney(getActivity(), Math.abs(remaining)));
				tvWarning.setText(R.string.label_muaso_04_warning2);
				notEnoughBalance = true;
				rechargeButton.setText(getString(R.string.label_btn_napcuoc));
			}
		} else {
			// A postpaid subscriber is not checked against a balance. INVISIBLE keeps the button's
			// space. For a plain purchase the button stays hidden, so nothing can be bought from
			// here, while a number change shows it with the change label.
			rechargeButton.setVisibility(View.INVISIBLE);
			if (searchType == Enums.ServiceCommand.DoiSo) {
				notEnoughBalance = false;
				rechargeButton.setVisibility(View.VISIBLE);
				rechargeButton.setText(getString(R.string.label_btn_change));
			}
		}

		rechargeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// notEnoughBalance, set in bindView, picks the action: a shortage leads to a
				// top-up dialog or screen, otherwise the purchase request starts.
				if (notEnoughBalance) {
					if (AppConstants.useRechargeDialog)
						showRechargeDialog(null);
					else
						openFragment(new CardTopUpFragment());
				} else {
					getBalance();
				}
			}
		});
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				goBack();
			}
		});
	}

	@Override
	protected String getTitle() {
		if (searchType == Enums.ServiceCommand.DoiSo) {
			return getString(R.string.title_number_change);
		}
		return getString(R.string.label_muaso_04_title);
	}

	@Override
	protected int getBackButtonBackground() {
		return super.getBackButtonBackground();
	}

	/**
	 * Sends the first wsDoBuyIsdn with an empty OTP. Only a successful reply opens the OTP dialog,
	 * and a failed one ends here without further action.
	 */
	private void getBalance() {
		HashMap<String, Object> reqParam = initViews();
		sessionApi.addOtpParam(reqParam, "");

		// the first request triggers an OTP, the purchase is confirmed with it
		request("wsDoBuyIsdn", reqParam, null, new RequestCallback() {
			@Override
			public void onRequestFinish(boolean isRequestSuccess, Object obj) {
				if (isRequestSuccess) {
					new OtpDialog(getActivity(), new OtpDialog.OtpDialogListener() {
						@Override
						public void onPositiveClick(OtpDialog dialog, String otp) {
							dialog.dismiss();
							purchaseWithOtp(otp);
						}
					}).show();
				}
			}
		});
	}

	/**
	 * A fresh map is built for each request. The first request and the OTP request therefore carry
	 * the same purchase fields and differ only in what addOtpParam adds.
	 */
	private HashMap<String, Object> initViews() {
		HashMap<String, Object> reqParam = new HashMap<>();
		reqParam.put("sub_id", sessionApi.mainInfo.subId);
		reqParam.put("isdnToBuy", selectedIsdn.isdn);
		reqParam.put("serialOfKit", serial);
		reqParam.put("isdnOfKit", phoneNo);
		reqParam.put("price", selectedIsdn.price);
		return reqParam;
	}

	/**
	 * Repeats the purchase with the typed code; only a successful reply reaches onPurchaseSuccess.
	 */
	private void purchaseWithOtp(String otp) {
		HashMap<String, Object> otpReqParam = initViews();
		sessionApi.addOtpParam(otpReqParam, otp);
		request("wsDoBuyIsdn", otpReqParam, null, new RequestCallback() {
			@Override
			public void onRequestFinish(boolean isRequestSuccess, Object obj) {
				if (isRequestSuccess) {
					onPurchaseSuccess();
				}
			}
		});
	}

	/**
	 * Kept as a field so onPurchaseSuccess can disable the button after the view is built.
	 */
	private Button rechargeButton;
	private boolean notEnoughBalance = false;

	private void onPurchaseSuccess() {
		// Disabling the button keeps the same number from being bought again from this screen.
		rechargeButton.setEnabled(false);
		// A number change has no RegisterPurchaseFragment on the stack, so the search list is told directly.
		sendMessage((searchType == Enums.ServiceCommand.DoiSo ? SearchIsdnFragment.class : RegisterPurchaseFragment.class).getCanonicalName(), "KEY_BUY_ISDN_SUCCESS", selectedIsdn.isdn);
	}
}
