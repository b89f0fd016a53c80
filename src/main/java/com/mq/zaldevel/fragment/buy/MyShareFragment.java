/*
 * Transfers money from the signed-in number to another number. The user types or picks a receiver
 * and types an amount or taps one of the preset amounts in a four-column grid. InputWatcher keeps
 * the clear icons, the adapter's selected amount and the phone error state in step with the
 * fields, and updateSendButton enables sending only when both fields are filled and the phone
 * field shows no error. Sending asks for confirmation and then calls wsTransferMoney twice: first
 * with an empty otp, and after that succeeds, again with the code the user types into OtpDialog.
 * Hint text and typeface depend on the SDK level and the user_font preference.
 */
package com.mq.zaldevel.fragment.buy;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.mq.detectzawgyi.DetectZawgyi;
import com.mq.zaldevel.adapter.AmountAdapter;
import com.mq.zaldevel.base.BaseFragment;
import com.mq.zaldevel.dialog.MessageDialog;
import com.mq.zaldevel.dialog.OtpDialog;
import com.mq.zaldevel.ui.unicode.Rabbit;
import com.mq.zaldevel.util.AnalyticsTracker;
import com.mq.zaldevel.util.AppHelper;
import com.mq.zaldevel.util.PrefsHelper;
import com.mq.zaldevel.util.ServiceInfo;
import com.mq.zaldevel.util.TypefaceCache;
import com.mq.zaldevel.util.UiUtils;
import com.vtg.app.mymytel.R;

import java.util.HashMap;
import java.util.regex.Pattern;

public class MyShareFragment extends BaseFragment implements View.OnClickListener {

    /**
     * This fragment's own inflated view, assigned in onCreateView and read by initViews, so
     * initViews must run after inflation.
     */
    private View rootView;
    private EditText edt_phone_number, edt_amount;
    private TextView tv_main_balance;
    private Button btn_send;
    private TextInputLayout layout_phone;
    private ImageView img_clear_phone, img_clear_amount, img_contact;
    /**
     * An optional +95, 0 or 95 prefix followed by exactly ten digits. For example, "0912345678"
     * matches with no prefix, "09123456789" matches with prefix 0, and "912345678" fails.
     */
    private final Pattern PHONE_PATTERN = Pattern
            .compile("^(\\+95|0|95)?[0-9]{10}$");
    private ScrollView scroll_myshare;
    private AmountAdapter adapter;
    private RecyclerView recycler_amount;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frgmt_my_share, container, false);
        initHeader(rootView);
        initViews();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsTracker.trackScreen("MyShare");
    }

    private void initViews() {
        layout_phone = rootView.findViewById(R.id.layout_recv_number);
        edt_amount = rootView.findViewById(R.id.edt_amount);
        edt_phone_number = rootView.findViewById(R.id.edt_phone_number);
        // The field is cleared before its watcher is attached, so this runs no validatePhone and
        // the form opens without a phone error.
        edt_phone_number.setText("");
        edt_phone_number.addTextChangedListener(new InputWatcher(edt_phone_number));

        // The hints are read before the font branch because they may be converted and written
        // back.
        String hint = layout_phone.getHint().toString();
        String amount_hint = edt_amount.getHint().toString();
        // Below SDK 15 both fields get the Phetsarath font and the hints are left as they are.
        if (android.os.Build.VERSION.SDK_INT < 15) {
            Typeface font =  TypefaceCache.getInstance().getTypeface(getContext(), "Phetsarath_OT.ttf");
            layout_phone.setTypeface(font);
            edt_amount.setTypeface(font);
        } else {
            // With user_font enabled, hints detected as Zawgyi go through zg2uni and the
            // Pyidaungsu font is used. Otherwise, hints not detected as Zawgyi go through uni2zg
            // and the Zawgyi font is used, so the hint encoding follows the chosen font.
            if (PrefsHelper.isFontEnabled(getContext(), "user_font")) {
                if (DetectZawgyi.isZawgyi(hint)) {
                    layout_phone.setHint(Rabbit.zg2uni(hint));
                }
                if (DetectZawgyi.isZawgyi(amount_hint)) {
                    edt_amount.setHint(Rabbit.zg2uni(amount_hint));
                }
                Typeface font =  TypefaceCache.getInstance().getTypeface(getContext(), "Pyidaungsu-2.5.2_Regular.ttf");
                layout_phone.setTypeface(font);
                edt_amount.setTypeface(font);
            } else {
                if (!DetectZawgyi.isZawgyi(hint)) {
                    layout_phone.setHint(Rabbit.uni2zg(hint));
                }
                if (!DetectZawgyi.isZawgyi(amount_hint)) {
                    edt_amount.setHint(Rabbit.uni2zg(amount_hint));
                }
                Typeface font =  TypefaceCache.getInstance().getTypeface(getContext(), "zawgyi-one-Regular.ttf");
                layout_phone.setTypeface(font);
                edt_amount.setTypeface(font);
            }
        }

        TextView txt_select_amount = rootView.findViewById(R.id.txt_select_amount);
        txt_select_amount.setText(getString(R.string.label_myshare_enter_amount));
        TextView tv = rootView.findViewById(R.id.txt_policy);
        tv.setText(getString(R.string.label_myshare_intro));
        recycler_amount = rootView.findViewById(R.id.recycler_amount);
        // Preset amounts are laid out four to a row.
        recycler_amount.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        adapter = new AmountAdapter(getActivity());
        adapter.loadAmounts();
        recycler_amount.setAdapter(adapter);
        // A tapped preset puts its first space-separated token into the amount field, so "1000
        // abc" becomes "1000"; that edit then runs the amount watcher.
        adapter.setListener(new AmountAdapter.OnAmountSelectedListener() {
            @Override
            public void onAmountSelected(int position, String amount) {
                edt_amount.setText(amount.split(" ")[0]);
            }
        });

        img_clear_phone = rootView.findViewById(R.id.img_clear_phone);
        img_clear_phone.setOnClickListener(this);
        img_clear_amount = rootView.findViewById(R.id.img_clear_amount);
        img_clear_amount.setOnClickListener(this);
        img_contact = rootView.findViewById(R.id.img_contact);
        img_contact.setOnClickListener(this);

        // Attached only after the adapter exists, since the amount watcher calls
        // adapter.selectAmount.
        edt_amount.addTextChangedListener(new InputWatcher(edt_amount));

        tv_main_balance = rootView.findViewById(R.id.tv_main_balance);
        // The balance text is built once, from sessionApi.getBalance at the time the view is
        // created.
        String mainBalance = String.valueOf(sessionApi.getBalance());
        tv_main_balance.setText(getString(R.string.myshare_main_balance, mainBalance));

        btn_send = rootView.findViewById(R.id.btn_send);
        btn_send.setText(R.string.text_send);
        btn_send.setOnClickListener(this);

        scroll_myshare = rootView.findViewById(R.id.scroll_myshare);
        // Touches on the scroll area hide the keyboard; returning false lets scrolling continue.
        scroll_myshare.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                hideKeyboard();
                return false;
            }
        });

        // Runs last so that btn_send and both fields are assigned; with both fields empty, sending
        // starts disabled.
        updateSendButton();
    }

    /**
     * Sends one wsTransferMoney request. otp is empty on the first call, made from the confirm
     * dialog, and holds the user's code on the second. Spaces are removed from the receiver, and
     * ',' and '.' from the amount, so "1,000" is sent as "1000".
     */
    private void submitTransfer(final String otp) {
        HashMap<String, Object> param = new HashMap<>();
        param.put("isdn", sessionApi.getIsdn());
        param.put("receiveIsdn", edt_phone_number.getText().toString().replace(" ", ""));
        param.put("transferMoney",
                edt_amount.getText().toString().replace(",", "").replace(".", ""));
        param.put("language", sessionApi.language);
        param.put("otp", otp);

        request("wsTransferMoney", param, null, new RequestCallback() {
            @Override
            public void onRequestFinish(boolean success, Object data) {
                // On success with an empty otp, the OTP dialog opens after 300 ms; its positive
                // button dismisses it and calls this method again with the entered code. A
                // successful call with a code clears both fields. Nothing is done in this callback
                // when success is false.
                if (success) {
                    if (otp.equals("")) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                OtpDialog dlg = new OtpDialog(getActivity(), new OtpDialog.OtpDialogListener() {
                                    @Override
                                    public void onPositiveClick(OtpDialog dialog, String otp) {
                                        if (dialog != null) dialog.dismiss();
                                        submitTransfer(otp);
                                    }
                                });
                                dlg.setTitleText(getString(R.string.label_xac_nhan)).show();
                            }
                        }, 300);
                    } else {
                        edt_amount.setText("");
                        edt_phone_number.setText("");
                    }
                }
            }
        });
    }

    @Override
    protected String getTitle() {
        return getString(R.string.label_util_item_myshare);
    }

    /**
     * The send button first shows a confirmation naming the amount and receiver as typed; only the
     * positive button starts the transfer, with an empty otp.
     */
    @SuppressLint("StringFormatInvalid")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_send: {
                new MessageDialog(getActivity(), sessionApi.language, null)
                        .setMessage(getString(R.string.msg_confirm_share,
                                edt_amount.getText().toString(),
                                edt_phone_number.getText().toString()))
                        .setPositiveButton(getString(com.brirodor.R.string.label_ok), null)
                        .setNegativeButton(getString(R.string.label_cancel), null)
                        .setListener(new MessageDialog.MessageDialogListener() {
                            @Override
                            public void onPositiveClick(MessageDialog dialog) {
                                dialog.dismiss();
                                submitTransfer("");
                            }

                            @Override
                            public void onNegativeClick(MessageDialog dialog) {
                                dialog.dismiss();
                            }
                        }).show();
                break;
            }

            // Clearing a field also runs its watcher, which hides the clear icon and rechecks the
            // send button.
            case R.id.img_clear_phone: {
                edt_phone_number.setText("");
                break;
            }

            case R.id.img_clear_amount: {
                edt_amount.setText("");
                break;
            }

            case R.id.img_contact:
                pickContact();
                break;

            default:
                break;
        }
    }

    /**
     * Sets an error on the phone layout and focuses the field when the number fails PHONE_PATTERN,
     * and otherwise turns the error off. updateSendButton reads this error state; the only caller
     * ignores the return value.
     */
    private boolean validatePhone(CharSequence phone) {
        if (!PHONE_PATTERN.matcher(phone).matches()) {
            layout_phone.setError(getString(R.string.invalid_phone_number));
            focusView(edt_phone_number);
            return false;
        } else {
            layout_phone.setErrorEnabled(false);
        }
        return false;
    }

    /**
     * Forces the soft keyboard visible only when the field actually took focus.
     */
    private void focusView(View v) {
        if (v.requestFocus()) {
            getActivity()
                    .getWindow()
                    .setSoftInputMode(
                            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Runs the contact picker after runWithPermissions for READ_CONTACTS; request code 1 ties the
     * result to onActivityResult.
     */
    private void pickContact() {
        String permission = Manifest.permission.READ_CONTACTS;
        runWithPermissions(new String[]{permission}, new Runnable() {
            @Override
            public void run() {
                Intent contactPickerIntent = new Intent(Intent.ACTION_PICK,
                        ContactsContract.Contacts.CONTENT_URI);
                startActivityForResult(contactPickerIntent, 1);
            }
        }, null);
    }

    /**
     * For a picked contact with a description, that description with spaces removed becomes the
     * receiver, which runs the phone watcher and its validation. Otherwise the error message adds
     * the contact's title when there is one.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // check whether the result is ok
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            ServiceInfo info = AppHelper.getContactInfo(data.getData(),
                    getActivity());
            if (info != null && info.description != null) {
                edt_phone_number.setText(info.description.replace(" ", ""));
            } else {
                String msg = getString(R.string.msg_not_found_phone_number)
                        + " "
                        + ((info != null && info.title != null) ? info.title
                        : "");
                UiUtils.showError(getActivity(), msg);
            }
        }
    }

    /**
     * One watcher is created per field, and the two are told apart by the view id given at
     * construction.
     */
    private class InputWatcher implements TextWatcher {
        private View v;

        private InputWatcher(View v) {
            this.v = v;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            // Shows or hides the field's clear icon depending on whether it has text. For the
            // amount field, the text is also passed to adapter.selectAmount with ',' and '.'
            // removed, so "1,000" is passed as "1000".
            switch (v.getId()) {
                case R.id.edt_amount:
                    if (charSequence.length() > 0) {
                        img_clear_amount.setVisibility(View.VISIBLE);
                    } else {
                        img_clear_amount.setVisibility(View.GONE);
                    }
                    adapter.selectAmount(charSequence.toString().replace(",", "").replace(".", ""));
                    break;
                case R.id.edt_phone_number:
                    if (charSequence.length() > 0) {
                        img_clear_phone.setVisibility(View.VISIBLE);
                    } else {
                        img_clear_phone.setVisibility(View.GONE);
                    }
                    break;
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Only the phone field is validated, with spaces removed, so an emptied phone field
            // fails the pattern and shows the error. Every edit of either field then refreshes the
            // send button.
            if (v.getId() == R.id.edt_phone_number) {
                CharSequence phone = editable.toString().replace(" ", "");
                validatePhone(phone);
            }
            updateSendButton();
        }
    }

    /**
     * Enables sending only when the amount and phone are non-empty and layout_phone has no error
     * enabled, and returns the same result. The setError call in validatePhone turns that error
     * state on, and setErrorEnabled(false) turns it off.
     */
    private boolean updateSendButton() {
        if (edt_amount.getText().toString().equals("")) {
            btn_send.setEnabled(false);
            return false;
        }

        if (edt_phone_number.getText().toString().equals("")) {
            btn_send.setEnabled(false);
            return false;
        }

        if (layout_phone.isErrorEnabled()) {
            btn_send.setEnabled(false);
            return false;
        }

        btn_send.setEnabled(true);
        return true;
    }

    @Override
    protected boolean hasBackButton() {
        return true;
    }
}
