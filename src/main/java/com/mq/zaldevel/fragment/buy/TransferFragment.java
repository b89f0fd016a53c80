/*
 * Lets the user pick a transfer amount with a seek bar and enter a recipient number, then confirms
 * the transfer in a dialog. setupViews reformats the layout's amount, minimum and maximum texts as
 * money and wires the seek bar to this fragment, which rewrites the amount on every change. The
 * transfer button validates the number and builds the confirmation message from the shown amount.
 * On confirmation it shows a success flash message.
 */
package com.mq.zaldevel.fragment.buy;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mq.zaldevel.base.BaseFragment;
import com.mq.zaldevel.dialog.FlashDialog;
import com.mq.zaldevel.dialog.MessageDialog;
import com.mq.zaldevel.util.UiUtils;
import com.vtg.app.mymytel.R;

public class TransferFragment extends BaseFragment implements SeekBar.OnSeekBarChangeListener {

	private View v;
	private SeekBar skAmount;
	private EditText edtPhone;
	private Button btnTransfer;

	private TextView txtAmount;
	private TextView txtMin;
	private TextView txtMax;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.frgmt_chuyen_tien_detail, container, false);
		setupViews();
		initHeader(v);
		return v;
	}

	private void setupViews() {
		skAmount = (SeekBar) v.findViewById(R.id.sb_tien_ung);
		skAmount.setOnSeekBarChangeListener(this);
		txtAmount = (TextView) v.findViewById(R.id.tv_so_tien_can_chuyen);
		// The layout text must be a plain integer, since Integer.parseInt throws on anything else,
		// including an already formatted amount; this runs once per created view.
		txtAmount.setText(UiUtils.formatMoney(getActivity(), (double) Integer.parseInt(txtAmount.getText().toString())));
		txtMin = (TextView) v.findViewById(R.id.tv_min);
		txtMin.setText(UiUtils.formatMoney(getActivity(), (double) Integer.parseInt(txtMin.getText().toString())));
		txtMax = (TextView) v.findViewById(R.id.tv_max);
		txtMax.setText(UiUtils.formatMoney(getActivity(), (double) Integer.parseInt(txtMax.getText().toString())));

		edtPhone = (EditText) v.findViewById(R.id.edt_number);

		btnTransfer = (Button) v.findViewById(R.id.btn_chuyen_tien);
		btnTransfer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String phone = edtPhone.getText().toString();

				// An empty field gets its own message before the format checks run.
				if (phone.equals("")) {
					Toast.makeText(getActivity(), "Nhập số thuê bao chuyển tiền!", Toast.LENGTH_SHORT).show();
					return;
				}
				try {
					// Accepts 9 to 11 characters that start with a digit, so no sign; parseLong
					// then rejects anything that is not a number.
					if (phone.length() < 9 || phone.length() > 11 || !Character.isDigit(phone.charAt(0))) {
						throw new NumberFormatException();
					}
					// up to 11 digits may exceed the int range
					Long.parseLong(phone);
				} catch (NumberFormatException ex) {
					Toast.makeText(getActivity(), "Số thuê bao không hợp lệ!", Toast.LENGTH_SHORT).show();
					return;
				}
				// The amount shown in the message is the formatted text, not the seek bar value.
				String amount = (txtAmount.getText()).toString();

				// Show dialog message
				String messageBodyText = getResources().getString(R.string.dlg_transfer01) + " " + amount + " "
						+ getResources().getString(R.string.dlg_transfer02) + " " + phone + "?";
				final MessageDialog messageDialog = new MessageDialog(getActivity());
				messageDialog.setMessage(messageBodyText)
						.setPositiveButton(getResources().getString(R.string.dlg_transfer_y), null)
						.setNegativeButton(getResources().getString(R.string.dlg_transfer_n), null)
						.setListener(new MessageDialog.MessageDialogListener() {
							@Override
							public void onPositiveClick(MessageDialog arg0) {
								// Confirming dismisses the dialog first, then shows the success
								// flash message.
								messageDialog.dismiss();
								FlashDialog flashLoginDialog = new FlashDialog(getActivity());
								flashLoginDialog.setType(FlashDialog.FlashType.Success);
								flashLoginDialog.setMessage(getResources().getString(R.string.noti_transfer_success));
								flashLoginDialog.show();
							}
						})
						.show();
			}
		});
	}

	@Override
	protected String getTitle() {
		return getString(R.string.label_chuyentien_detail);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Each seek bar step is 1000: progress 25 shows 25000 formatted as money.
		txtAmount.setText(UiUtils.formatMoney(getActivity(), (double) (progress * 1000)));
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	@Override
	protected boolean hasBackButton() {
		return true;
	}
}
