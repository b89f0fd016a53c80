/*
 * Checks the three password fields in order, then sends the old and new passwords under
 * WS_CHANGE_PASSWORD through BaseFragment.request, with a loading indicator while it waits. No
 * model class is given, so only the success flag matters. On success it shows a success message
 * and leaves the screen; on failure it only hides the loading indicator.
 */
package com.mq.zaldevel.fragment.info;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.mq.zaldevel.base.BaseFragment;
import com.mq.zaldevel.util.UiUtils;
import com.vtg.app.mymytel.R;

import java.util.HashMap;

/**
 * The More tab's change password: the current password, the new one and its confirmation, sent to
 * the gateway; on success the screen closes.
 */
public class ChangePasswordFragment extends BaseFragment {

    /**
     * {oldPassword, newPassword}.
     */
    public static final String WS_CHANGE_PASSWORD = "wsChangePassword";

    private EditText oldPasswordInput;
    private EditText newPasswordInput;
    private EditText confirmPasswordInput;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view already kept in rootView is returned unchanged, so the inputs and the click
        // listener bound earlier stay in place.
        if (rootView != null) return rootView;
        View view = inflater.inflate(R.layout.frgmt_change_password, container, false);
        initHeader(view);
        oldPasswordInput = (EditText) view.findViewById(R.id.edt_old_password);
        newPasswordInput = (EditText) view.findViewById(R.id.edt_new_password);
        confirmPasswordInput = (EditText) view.findViewById(R.id.edt_confirm_password);
        view.findViewById(R.id.btn_update).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changePassword();
            }
        });
        return view;
    }

    @Override
    protected String getTitle() {
        return getString(R.string.label_more_pwd);
    }

    @Override
    protected boolean hasBackButton() {
        return true;
    }

    private void changePassword() {
        // The || chain stops at the first empty field, so only one warning shows, in the order
        // current, new, confirm.
        if (warnIfEmpty(oldPasswordInput, getString(R.string.label_password))
                || warnIfEmpty(newPasswordInput, getString(R.string.label_password_new))
                || warnIfEmpty(confirmPasswordInput, getString(R.string.label_enter_confirm_password))) {
            return;
        }
        String newPassword = newPasswordInput.getText().toString();
        // The comparison is exact, with no trimming: "abc" against "abc " counts as a mismatch,
        // and focus moves to the confirmation field.
        if (!newPassword.equals(confirmPasswordInput.getText().toString())) {
            UiUtils.showWarning(getActivity(), getString(R.string.label_wrong_confirm_password));
            confirmPasswordInput.requestFocus();
            return;
        }
        // The keyboard is hidden only once every check has passed.
        hideKeyboard();
        HashMap<String, Object> params = new HashMap<>();
        params.put("oldPassword", oldPasswordInput.getText().toString());
        params.put("newPassword", newPassword);
        UiUtils.showLoading(getActivity());
        request(WS_CHANGE_PASSWORD, params, null, new RequestCallback() {
            @Override
            public void onRequestFinish(boolean success, Object result) {
                // The loading indicator is hidden on both outcomes; nothing else happens on
                // failure.
                UiUtils.hideLoading();
                if (success) {
                    UiUtils.showSuccess(getActivity(), getString(R.string.msg_change_password_success));
                    goBack();
                }
            }
        });
    }
}
