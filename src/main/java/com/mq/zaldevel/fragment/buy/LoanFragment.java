/*
 * Shows the credit loan screen: an intro text, a note chosen by the session language, and a button
 * that asks for confirmation before sending a loan request for the current number. The request
 * goes to wsLoanMoney with the subscriber's number and language, and the callback given to request
 * does nothing with the outcome.
 */
package com.mq.zaldevel.fragment.buy;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.mq.zaldevel.base.BaseFragment;
import com.mq.zaldevel.dialog.MessageDialog;
import com.vtg.app.mymytel.R;

import java.util.HashMap;

public class LoanFragment extends BaseFragment {

    private View view;
    private Button btnGetLoan;
    private TextView tvNote;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // A new view is inflated on every call; unlike the buy screens, this one does not reuse a
        // cached root view.
        view = inflater.inflate(R.layout.frgmt_mycredit, container, false);

        initHeader(view);

        ((TextView) view.findViewById(R.id.txt_policy)).setText(R.string.mycredit_intro);
        btnGetLoan = (Button) view.findViewById(R.id.btn_mycredit);

        btnGetLoan.setText(R.string.button_get_mycredit);
        // The confirmation dialog is built with the session language. The positive button
        // dismisses the dialog and then calls requestLoan, and the negative button only dismisses
        // it.
        btnGetLoan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String msg = getString(R.string.confirm_get_loan);
                new MessageDialog(getActivity(), sessionApi.language, null).setMessage(msg)
                        .setPositiveButton(getString(com.brirodor.R.string.label_ok), null)
                        .setNegativeButton(getString(R.string.label_cancel), null)
                        .setListener(new MessageDialog.MessageDialogListener() {
                            @Override
                            public void onPositiveClick(MessageDialog dialog) {
                                dialog.dismiss();
                                requestLoan();
                            }

                            @Override
                            public void onNegativeClick(MessageDialog dialog) {
                                dialog.dismiss();
                            }

                        }).show();

            }
        });

        tvNote = (TextView) view.findViewById(R.id.tv_note);
        // Language "my" selects the note in Burmese script, and any other value selects English.
        // sessionApi.language must not be null, because equals is called on it.
        if (sessionApi.language.equals("my")) {
            tvNote.setText(Html.fromHtml("<b> <u>\u1019\u103d\u1010\u1039\u1001\u103a\u1000\u1039:</u> </b><br>- Service \u1019\u103d \u1048\u1045\u1040\u1000\u103a\u1015\u1039\u1000\u102d\u102f\u1016\u102f\u1014\u1039\u1038\u1031\u1004\u103c\u103b\u1015\u1014\u1039\u103b\u1016\u100a\u1039\u1094\u1001\u103a\u102d\u1014\u1039\u1042\u1044\u1014\u102c\u101b\u102e\u1021\u1010\u103c\u1004\u1039\u1038\u108f\u103d\u1033\u1010\u1039\u101a\u1030\u1015\u102b\u1019\u100a\u1039\u104b<br>- \u101a\u1001\u1004\u1039\u101a\u1030\u1011\u102c\u1038\u1040\u1014\u1039\u1031\u1006\u102c\u1004\u1039\u1019\u103d\u1033\u1000\u102d\u102f\u1019\u1031\u1015\u1038\u1031\u1001\u103a\u101b\u1031\u101e\u1038\u1015\u102b\u1000\u1031\u1001\u103a\u1038\u1031\u1004\u103c\u1031\u1010\u102c\u1004\u1039\u1038\u1006\u102d\u102f\u1019\u103d\u1033\u1019\u1031\u1021\u102c\u1004\u1039\u103b\u1019\u1004\u1039\u1015\u102b\u104b<br>- \u1015\u1004\u1039\u1019\u1031\u1004\u103c\u1021\u1014\u100a\u1039\u1038\u1006\u102f\u1036\u1038\u1043\u1040\u1040\u1040\u1000\u103a\u1015\u1039\u1021\u101e\u102f\u1036\u1038\u103b\u1015\u1033\u1011\u102c\u1038\u1019\u103d\u101e\u102c\u1031\u1001\u103a\u1038\u1031\u1004\u103c\u1031\u1010\u102c\u1004\u1039\u1038\u1006\u102d\u102f\u108f\u102d\u102f\u1004\u1039\u1015\u102b\u101e\u100a\u1039\u104b"));
        } else {
            // The English note is a fixed HTML string; Html.fromHtml turns its bold, underline and
            // line-break tags into styled text.
            tvNote.setText(Html.fromHtml("<b> <u>Note:</u> </b><br>- Service will deduct 850ks, from main balance within 24 hr next time top-up.<br>- Subscriber's request will not success if their previous loan is not pay back yet.<br>- Have to top up at least 3,000 MMK before loan."));
        }
        return view;
    }

    @Override
    protected String getTitle() {
        return getString(R.string.label_mycredit);
    }

    /**
     * Sends the subscriber's number and language to wsLoanMoney. No result class is given, so the
     * reply is not parsed into a model, and the empty callback ignores both the success flag and
     * the returned object.
     */
    private void requestLoan() {
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("isdn", sessionApi.getIsdn());
        param.put("language", sessionApi.language);
        request("wsLoanMoney", param, null, new RequestCallback() {
            @Override
            public void onRequestFinish(boolean isSuccess, Object obj) {
            }
        });
    }
}
