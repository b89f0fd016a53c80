/*
 * Lets the user either register a purchase of the chosen number or go on to buy it with a kit.
 * Register asks for confirmation in a MessageDialog and then sends wsRegisterBuyIsdn with only the
 * number. Purchase checks that the kit phone number and serial are filled, then opens
 * PurchaseConfirmFragment with them and with the number, service info and search type handed over
 * by the search list. The serial can be typed or scanned, and the serial field carries it across
 * pause and resume. A success, here or relayed from the confirm screen through onNotify, disables
 * both buttons and notifies the search list.
 */
package com.mq.zaldevel.fragment.buy;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.mq.zaldevel.base.BaseFragment;
import com.mq.zaldevel.dialog.MessageDialog;
import com.mq.zaldevel.model.ModelFindIsdn;
import com.mq.zaldevel.model.ModelServiceInfo;
import com.mq.zaldevel.util.Enums;
import com.mq.zaldevel.util.InputValidator;
import com.mq.zaldevel.util.UiUtils;
import com.vtg.app.mymytel.R;

import java.util.HashMap;

public class RegisterPurchaseFragment extends BaseFragment {
	private String isdn;
	private String serial;
	private EditText phoneInput;
	private EditText serialInput;
	private ModelServiceInfo serviceInfo;
	private Enums.ServiceCommand searchType = Enums.ServiceCommand.MuaSo;
	private ModelFindIsdn selectedIsdn;

	public RegisterPurchaseFragment setSearchType(Enums.ServiceCommand type) {
		this.searchType = type;
		return this;
	}

	/**
	 * Keeps both the model, which is passed on to the confirm screen, and its number, which is
	 * used in the title, the dialog text, the register request and the success message. A null
	 * argument throws here.
	 */
	public RegisterPurchaseFragment setIsdn(ModelFindIsdn isdn) {
		this.selectedIsdn = isdn;
		this.isdn = isdn.isdn;
		return this;
	}

	public RegisterPurchaseFragment setServiceInfo(ModelServiceInfo serviceInfo) {
		this.serviceInfo = serviceInfo;
		return this;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (rootView != null)
			return rootView;
		View v = inflater.inflate(R.layout.frgmt_muaso_03, container, false);
		initHeader(v);

		phoneInput = v.findViewById(R.id.input_phone_no);
		InputValidator.setMaxLength(phoneInput, 12);
		serialInput = v.findViewById(R.id.input_serial);
		InputValidator.setMaxLength(serialInput, 32);
		serialInput.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				// a tap on the right-hand drawable opens the serial scanner
				Drawable drawableRight = serialInput.getCompoundDrawables()[2];
				if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
					if (motionEvent.getRawX() >= (serialInput.getRight() - drawableRight.getBounds().width())) {
						scanSerial();
						// Returning true consumes the release so it only starts the scanner. Other
						// touches return false and reach the field as usual.
						return true;
					}
				}
				return false;
			}
		});

		registerButton = v.findViewById(R.id.btn_register_purchase);
		registerButton.setOnClickListener(clickListener);
		purchaseButton = v.findViewById(R.id.btn_purchase);
		purchaseButton.setOnClickListener(clickListener);

		RelativeLayout containerRl = v.findViewById(R.id.container_rl);
		// Touches on the background hide the keyboard and, by returning false, still reach the
		// view.
		containerRl.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				hideKeyboard();
				return false;
			}
		});

		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The scanner callback only stores the code, and it appears here when the fragment
		// resumes. Before any scan, serial is null and the field shows empty. Typed text is
		// kept by onPause.
		serialInput.setText(serial);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Keeps the typed serial, so coming back here shows it again.
		serial = serialInput.getText().toString();
	}

	@Override
	protected String getTitle() {
		// The number goes on a second line under the header text.
		return getString(R.string.label_muaso_03_title_header) + "\n" + isdn;
	}

	@Override
	protected boolean hasBackButton() {
		return true;
	}

	private void showRegisterConfirm() {
		String strContent = getString(R.string.msg_confirm_register_purchase);
		// String.format puts the number into the message. Only the positive button has an action
		// here: it closes the dialog and then runs registerIsdn.
		new MessageDialog(getActivity())
				.setMessage(String.format(strContent, isdn))
				.setPositiveButton(getString(R.string.label_btn_register_purchase_yes), null)
				.setNegativeButton(getString(R.string.label_btn_register_purchase_no), null)
				.setListener(new MessageDialog.MessageDialogListener() {
					@Override
					public void onPositiveClick(MessageDialog dialog) {
						dialog.dismiss();
						registerIsdn();
					}
				}).show();
	}

	/**
	 * Shared by both buttons, which are told apart by view id; the keyboard is hidden before
	 * either action.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			hideKeyboard();
			switch (v.getId()) {
				case R.id.btn_register_purchase:
					showRegisterConfirm();
					break;
				case R.id.btn_purchase:
					submitPurchase();
					break;
			}
		}
	};

	private void submitPurchase() {
		// Each check that returns true ends the method, so the serial is looked at only once the
		// phone number passes.
		if (warnIfEmpty(phoneInput, getString(R.string.msg_warning_enter_phone_onkit))) return;
		if (warnIfEmpty(serialInput, getString(R.string.msg_warning_enter_serial_onkit))) return;
		// The confirm screen gets the texts as they stand in the fields now.
		openFragment(new PurchaseConfirmFragment()
				.setIsdn(selectedIsdn)
				.setServiceInfo(serviceInfo)
				.setSerial(serialInput.getText().toString())
				.setPhoneNo(phoneInput.getText().toString())
				.setSearchType(searchType)
		);
	}

	private void registerIsdn() {
		HashMap<String, Object> paramMap = new HashMap<>();
		// Only the number is sent; no kit details go with this request.
		paramMap.put("isdnToBuy", isdn);

		request("wsRegisterBuyIsdn", paramMap, null, new RequestCallback() {
			@Override
			public void onRequestFinish(boolean isRequestSuccess, Object obj) {
				// A failure shows a fixed error message. Success takes the same path as a purchase
				// relayed from the confirm screen.
				if (isRequestSuccess)
					onPurchaseSuccess();
				else
					UiUtils.showError(getActivity(), getString(R.string.msg_register_purchase_error));
			}
		});
	}

	private View registerButton;
	private View purchaseButton;

	/**
	 * Also reached through onNotify from PurchaseConfirmFragment, so a success is relayed from
	 * confirm to register to the search list.
	 */
	private void onPurchaseSuccess() {
		// Both buttons are disabled, so the number can be neither registered nor bought again from
		// here.
		registerButton.setEnabled(false);
		purchaseButton.setEnabled(false);
		sendMessage(SearchIsdnFragment.class.getCanonicalName(), "KEY_BUY_ISDN_SUCCESS", isdn);
	}

	@Override
	public void onNotify(String sender, String key, Object value) {
		// Only KEY_BUY_ISDN_SUCCESS is handled; any other key is ignored.
		switch (key) {
			case "KEY_BUY_ISDN_SUCCESS":
				onPurchaseSuccess();
				break;
		}
	}

	/**
	 * Opens the camera scanner with this screen's title and hint; a scanned code replaces serial.
	 */
	private void scanSerial() {
		openQrScanner(new QrScanFragment.QrScanListener() {
			@Override
			public void onCodeScanned(String qrCode) {
				serial = qrCode;
			}

			@Override
			public String getTitle() {
				return getString(R.string.title_scan_serial);
			}

			@Override
			public String getHint() {
				return getString(R.string.msg_scan_serial_by_camera);
			}
		});
	}
}
