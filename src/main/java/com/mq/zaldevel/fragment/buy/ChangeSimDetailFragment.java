/*
 * Runs a SIM change. The user enters a number and a SIM serial, typed or scanned from a QR code,
 * and confirms in a dialog. "wsDoChangeSIM" is then sent twice: first with an empty OTP, then,
 * after that succeeds, again with the OTP typed into an OtpDialog. The flag otpRequired records
 * which pass a response belongs to, and handleResult branches on it. The serial is kept in a field
 * across pause and resume, which is also how a scanned code reaches the input.
 */
package com.mq.zaldevel.fragment.buy;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.mq.zaldevel.base.BaseFragment;
import com.mq.zaldevel.dialog.MessageDialog;
import com.mq.zaldevel.dialog.OtpDialog;
import com.mq.zaldevel.model.ModelDoAction;
import com.mq.zaldevel.util.InputValidator;
import com.mq.zaldevel.util.UiUtils;
import com.vtg.app.mymytel.R;

import java.util.HashMap;

public class ChangeSimDetailFragment extends BaseFragment {
	private EditText numberInput;
	private EditText serialInput;
	private Button submitButton;
	private String	isdn;
	private String	serial;
	/**
	 * False for the first pass with an empty OTP and true once an OTP is sent; it is set before
	 * each request.
	 */
	private boolean otpRequired = false;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (rootView != null)
			return rootView;
		return inflateView(R.layout.frgmt_doi_sim_detail, inflater, container);
	}

	private View inflateView(int resource, LayoutInflater inflater,
			ViewGroup container) {
		View root = inflater.inflate(resource, container, false);
		initHeader(root);
		submitButton = (Button) root.findViewById(R.id.btn_doi_sim_detail);
		numberInput = (EditText) root.findViewById(R.id.edt_number);
		// Number input is capped at 12 characters and serial at 32.
		InputValidator.setMaxLength(numberInput, 12);
		serialInput = (EditText) root.findViewById(R.id.edt_serial);
		InputValidator.setMaxLength(serialInput, 32);

		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmChange();
			}
		});

		root.findViewById(R.id.btn_scan_qr).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				scanSerial();
			}
		});
		root.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideKeyboard();
				return false;
			}
		});
		return root;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Writes back the saved serial; after the scanner closes, this is where the scanned code
		// appears.
		serialInput.setText(serial);
		updateTitle();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Keeps the typed serial, so coming back here shows it again.
		serial = serialInput.getText().toString();
	}
	@Override
	protected String getTitle() {
		return getString(R.string.label_util_item_doisim);
	}

	private void scanSerial() {
		openQrScanner(new QrScanFragment.QrScanListener() {
			@Override
			public void onCodeScanned(String code) {
				// Only stored here; onResume puts it into the input.
				serial = code;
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
	
	private void confirmChange() {
		isdn = numberInput.getText().toString();
		serial = serialInput.getText().toString();
		// An empty serial stops with a hint, while the number is not checked here.
		if (serial.length() == 0) {
			UiUtils.showMessage(getActivity(), getString(R.string.hint_nhap_serial_sim));
			return;
		}
		String desc = getString(R.string.msg_confirm_change_sim, serial);
		new MessageDialog(getActivity())
				.setMessage(desc)
				.setNegativeButton(getString(R.string.label_btn_close), null)
				.setPositiveButton(getString(R.string.label_btn_confirm_agree),
						null)
				.setListener(new MessageDialog.MessageDialogListener() {
					@Override
					public void onPositiveClick(MessageDialog dialog) {
						if (dialog != null)
							dialog.dismiss();
						UiUtils.showLoading(getActivity());
						// First pass: the empty OTP makes handleResult ask for an OTP on success.
						doChangeSim("");
					}

				}).show();

	}

	private void doChangeSim(String otp) {
		HashMap<String, Object> otpParams = new HashMap<String, Object>();
		sessionApi.addOtpParam(otpParams, otp);

		HashMap<String, Object> params = new HashMap<String, Object>();
		// Values are read fresh from the inputs and trimmed, not taken from the isdn and serial
		// fields.
		params.put("isdnOfKit", numberInput.getText().toString().trim());
		params.put("serialOfKit", serialInput.getText().toString().trim());
		params.put("subType", sessionApi.getSubType());
		params.put("OtpOutside", otp);
		UiUtils.showLoading(getActivity());
		// For example, doChangeSim("") sets false, and doChangeSim with a typed code sets true.
		if (otp.equals(""))
			otpRequired = false;
		else
			otpRequired = true;
		request("wsDoChangeSIM", params, null, new BaseFragment.RequestCallback() {
			@Override
			public void onRequestFinish(boolean success, Object result) {
				UiUtils.hideLoading();
				if(result != null){
					ModelDoAction info = (ModelDoAction) result;
					// The server's userMsg is passed on so it is the text shown for both error and
					// success.
					String msg = info.userMsg;
					handleResult(success, result, msg);
				}else{
					handleResult(success, result, null);
				}

			}
		});
	}

	protected boolean handleResult(boolean success, Object data, String message) {
		// Second pass: failure shows the error and stays on the form, while success goes back and
		// shows the server message.
		if (otpRequired) {
			if (!success) {
				showError(message);
				return true;
			} else {
				goBack();
				UiUtils.showMessage(getActivity(), message);
				return true;
			}
		} else {
			if (!success) {
				// A first-pass failure shows a message only when the server sent one.
				if (message != null)
					UiUtils.showError(getActivity(), message);
			} else {
				// Ask for the OTP, then send the request again with it
				new OtpDialog(getActivity(), new OtpDialog.OtpDialogListener() {
					@Override
					public void onPositiveClick(OtpDialog dialog, String otp) {
						if (dialog != null)
							dialog.dismiss();
						doChangeSim(otp);
					}
				}).show();
			}
		}
		return false;
	}

	@Override
	protected boolean hasBackButton() {
		return true;
	}
}
