/*
 * Asks the user to confirm a password request and, on confirmation, switches to TransferFragment
 * and shows a success flash message. onCreateView wires the layout's single button before
 * initHeader builds the header.
 */
package com.mq.zaldevel.fragment.buy;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.mq.zaldevel.base.BaseActivity;
import com.mq.zaldevel.base.BaseFragment;
import com.mq.zaldevel.dialog.FlashDialog;
import com.mq.zaldevel.dialog.MessageDialog;
import com.mq.zaldevel.util.AnalyticsTracker;
import com.vtg.app.mymytel.R;

public class GetPasswordFragment extends BaseFragment {
	private View v;
	private Button btnGetPassword;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.frgmt_chuyen_tien_2, container, false);
		setupButton();
		initHeader(v);
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Tracks this screen under the name "Ishare" on every resume.
		AnalyticsTracker.trackScreen("Ishare");
	}

	private void setupButton() {
		btnGetPassword = (Button) v.findViewById(R.id.btn_lay_mk);
		btnGetPassword.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String messageBodyText = getResources().getString(R.string.dlg_get_password);
				final MessageDialog messageDialog = new MessageDialog(getActivity());
				// Both buttons are given a null handler; the positive press reaches
				// onPositiveClick through setListener.
				messageDialog.setMessage(messageBodyText)
						.setPositiveButton(getResources().getString(R.string.dlg_get_password_y), null)
						.setNegativeButton(getResources().getString(R.string.dlg_get_password_n), null)
						.setListener(new MessageDialog.MessageDialogListener() {
							@Override
							public void onPositiveClick(MessageDialog dialog) {
								messageDialog.dismiss();
								((BaseActivity) getActivity()).showFragment(new TransferFragment());
								FlashDialog flashDialog = new FlashDialog(getActivity());
								flashDialog.setType(FlashDialog.FlashType.Success);
								flashDialog.setMessage(getResources().getString(R.string.noti_get_passord_success));
								flashDialog.show();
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
	protected boolean hasBackButton() {
		return true;
	}

}
