/*
 * Lets the user top up a phone number with a scratch card. The phone field is prefilled with the
 * signed-in user's number or filled from the contact picker, and the card code can be typed or
 * scanned as a QR code. On submit, both fields are checked for emptiness and sent as desIsdn and
 * serial to the wsTopUp call on sessionApi. Its parser callback shows the result, notifies the
 * home screen and clears the form. The card code is kept across pause and resume in savedCardCode,
 * which is also where a scanned code is stored until onResume copies it into the field, and
 * retryCount limits how often a failed request is resent.
 */
package com.mq.zaldevel.fragment.buy;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.brirodor.observer.ObserverManager;
import com.mq.zaldevel.api.ModelDoActionParser;
import com.mq.zaldevel.base.BaseFragment;
import com.mq.zaldevel.model.ModelDoAction;
import com.mq.zaldevel.util.AnalyticsTracker;
import com.mq.zaldevel.util.AppHelper;
import com.mq.zaldevel.util.InputValidator;
import com.mq.zaldevel.util.Logger;
import com.mq.zaldevel.util.ServiceInfo;
import com.mq.zaldevel.util.UiUtils;
import com.vtg.app.mymytel.R;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CardTopUpFragment extends BaseFragment implements View.OnClickListener {
    private EditText edt_phone_number, edt_card_code;
    /**
     * Card code kept across pause and resume; the QR callback writes here rather than to the
     * field, so a scanned code appears when onResume next runs.
     */
    private String savedCardCode = "";
    /**
     * Number of resends made by shouldRetry for the current submission; reset to 0 whenever a
     * submission ends in success, a non-401 error or an invalid session.
     */
    private int retryCount = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A non-null rootView is returned as it is, skipping inflation, the prefill and the label
        // setup below.
        if (rootView != null) return rootView;
        View v = inflater.inflate(R.layout.frgmt_nap_cuoc_detail, container, false);
        initHeader(v);
        bindViews(v);
        String input = AppHelper.getCurrentUserName(getActivity());
        // Only when a user name exists is it cleaned by stripPrefixes and written to the phone
        // field, with the cursor moved to its end so typing appends.
        if (input != null) {
            input = InputValidator.stripPrefixes(input);
            edt_phone_number.setText(input);
            edt_phone_number.setSelection(edt_phone_number.getText().length());
        }
        // set labels
        ((TextView) v.findViewById(R.id.phone_number)).setText(R.string.label_phone_number);
        ((TextView) v.findViewById(R.id.card_code)).setText(R.string.label_scratch_card_code);
        ((TextView) v.findViewById(R.id.scan_code)).setText(R.string.label_scan_scratch_card_code);
        ((Button) v.findViewById(R.id.btn_nap_cuoc)).setText(R.string.label_nap_cuoc);
        ((Button) v.findViewById(R.id.btn_nap_cuoc_close)).setText(com.brirodor.R.string.label_close);
        // Touching any blank part of the form hides the keyboard; returning false leaves the event
        // to normal touch handling.
        v.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                hideKeyboard();
                return false;
            }
        });
        return v;
    }

    /**
     * Caps the phone field at 12 characters and the card code at 32, and routes the close, submit,
     * contact and QR buttons to onClick; the QR button and its split line are always made visible.
     */
    protected void bindViews(View view) {
        edt_phone_number = view.findViewById(R.id.edt_phone_number);
        InputValidator.setMaxLength(edt_phone_number, 12);
        edt_card_code = view.findViewById(R.id.edt_card_code);
        InputValidator.setMaxLength(edt_card_code, 32);

        //set click event
        view.findViewById(R.id.btn_nap_cuoc_close).setOnClickListener(this);
        view.findViewById(R.id.btn_nap_cuoc).setOnClickListener(this);
        view.findViewById(R.id.btn_open_contact).setOnClickListener(this);

        View btn_scan_qr = view.findViewById(R.id.btn_scan_qr);
        View splitLine = view.findViewById(R.id.splitLine);
        btn_scan_qr.setVisibility(View.VISIBLE);
        btn_scan_qr.setOnClickListener(this);
        splitLine.setVisibility(View.VISIBLE);
    }

    /**
     * Restores the saved card code, including a parsed QR result written by the scan callback.
     */
    @Override
    public void onResume() {
        super.onResume();
        edt_card_code.setText(savedCardCode);
    }

    /**
     * Saves the typed card code so that onResume can put it back.
     */
    @Override
    public void onPause() {
        super.onPause();
        savedCardCode = edt_card_code.getText().toString();
    }

    @Override
    protected String getTitle() {
        return getString(R.string.label_napcuoc_thecao);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_nap_cuoc: {
                AnalyticsTracker.trackEvent("Click", "NapTheCao");
                submitTopUp();
                break;
            }

            case R.id.btn_nap_cuoc_close: {
                goBack();
                break;
            }

            case R.id.btn_open_contact: {
                pickContact();
                break;
            }

            case R.id.btn_scan_qr:
                // The listener gives the scanner its title and hint and receives the decoded text,
                // which parseCardCode reduces before it is stored.
                openQrScanner(new QrScanFragment.QrScanListener() {
                    @Override
                    public void onCodeScanned(String code) {
                        savedCardCode = parseCardCode(code);
                    }

                    @Override
                    public String getTitle() {
                        return getString(R.string.label_scratch_card_code);
                    }

                    @Override
                    public String getHint() {
                        return getString(R.string.label_scan_scratch_card_code);
                    }
                });
                break;

            default:
                break;
        }

    }

    /**
     * Returns the word characters between the first '*' that is followed by word characters and
     * then '#', or the input unchanged when there is no such match. For example, "*100*123456#"
     * gives "123456": no match starts at the first '*', because '*' rather than '#' follows 100.
     * "ABC" stays "ABC". The loop reads only the first match.
     */
    private String parseCardCode(String rawCode) {
        Pattern pattern = Pattern.compile("(\\*)(\\w+)(\\#)");
        Matcher m = pattern.matcher(rawCode);
        while (m.find()) {
            rawCode = m.group(2);
            break;
        }
        return rawCode;
    }

    /**
     * Asks for READ_CONTACTS through runWithPermissions, then opens the system contact picker with
     * request code 1, which onActivityResult checks.
     */
    private void pickContact() {
        String permission = Manifest.permission.READ_CONTACTS;
        runWithPermissions(new String[]{permission}, new Runnable() {
            @Override
            public void run() {
                Intent contactPickerIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                startActivityForResult(contactPickerIntent, 1);
            }
        }, null);
    }

    /**
     * Handles only request code 1 with RESULT_OK. When the contact has a description, it is
     * cleaned by stripPrefixes and written to the phone field; otherwise the error message adds
     * the contact's title if there is one.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // check whether the result is ok
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            ServiceInfo info = AppHelper.getContactInfo(data.getData(), getActivity());
            if (info != null && info.description != null) {
                String number = InputValidator.stripPrefixes(info.description);
                edt_phone_number.setText(number);
            } else {
                String msg = getString(R.string.msg_not_found_phone_number) + " " + ((info != null && info.title != null) ? info.title : "");
                UiUtils.showError(getActivity(), msg);
            }
        }
    }

    /**
     * Validates and sends the top-up. shouldRetry also calls it again, and each call rereads both
     * fields, so a resend uses whatever the fields hold at that moment.
     */
    private void submitTopUp() {
        // An invalid session stops here with errorMessage and ends any retry sequence.
        if (!isSessionValid()) {
            UiUtils.showError(getActivity(), errorMessage);
            retryCount = 0;
            return;
        }

        String desIsdn = edt_phone_number.getText().toString();
        String serial = edt_card_code.getText().toString();

        // Only emptiness is checked here; the phone length cap comes from bindViews.
        if (desIsdn.length() == 0) {
            UiUtils.showError(getActivity(), getString(R.string.msg_validate_phone_no));
            return;
        }

        if (serial.length() == 0) {
            UiUtils.showError(getActivity(), getString(R.string.msg_validate_card_code));
            return;
        }

        HashMap<String, Object> mapParameter = new HashMap<String, Object>();
        mapParameter.put("desIsdn", desIsdn);
        mapParameter.put("serial", serial);
        // call service
        UiUtils.showLoading(getActivity());
        sessionApi.request(getActivity(), "wsTopUp", mapParameter, new ModelDoActionParser() {
            @Override
            protected void onSuccess(Object data) {
                // A finished request ends the retry sequence.
                retryCount = 0;
                ModelDoAction model = (ModelDoAction) data;
                if (model != null) {
                    model.showUserMsg(getActivity());
                    // The home tab reads the new balance when it shows again.
                    ObserverManager.notifyOne("ACTIVITY_HOME", new Object[]{6, 0});
                    // Both fields are cleared only when the parser returned a model; a null model
                    // is reported as a failed recharge.
                    edt_phone_number.setText("");
                    edt_card_code.setText("");
                } else {
                    UiUtils.showError(getActivity(), getString(R.string.msg_recharge_fail));
                }
                UiUtils.hideLoading();
            }

            @Override
            protected void onError(String errorCode, String errorMsg, int httpCode) {
                Logger.error(tag, "WS_DO_RECHARGE failed. " + errorCode);
                // A 401 is passed to handleUnauthorized; unlike other errors, this branch neither
                // resets retryCount nor hides the loading indicator.
                if (httpCode == 401) {
                    handleUnauthorized();
                } else {
                    retryCount = 0;
                    UiUtils.showError(getActivity(), getString(R.string.msg_recharge_fail_hard_code));
                    UiUtils.hideLoading();
                }
            }

            @Override
            public boolean shouldRetry() {
                if (retryCount >= 3)
                    return false;
                retryCount++;
                submitTopUp();
                return true;
            }
        });
    }

    @Override
    protected boolean hasBackButton() {
        return true;
    }

    @Override
    protected int getBackButtonBackground() {
        return R.drawable.bg_btn_state_close;
    }
}
