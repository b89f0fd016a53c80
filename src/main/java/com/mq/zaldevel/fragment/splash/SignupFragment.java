/*
 * Collects a phone number, a password and a password confirmation for a new account, gives live
 * hints through three labels, and on submit asks the server to send a code. Text watchers on the
 * three fields show or hide the labels as the user types. The password watcher also empties the
 * confirmation field, so the two must be entered in that order. submit checks the fields, locks
 * the form and calls sessionApi.register with an empty code; on success it replaces itself with an
 * OtpFragment that carries the phone and password.
 */
package com.mq.zaldevel.fragment.splash;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mq.zaldevel.api.VoidResponseParser;
import com.mq.zaldevel.base.BaseFragment;
import com.mq.zaldevel.util.AppHelper;
import com.mq.zaldevel.util.InputValidator;
import com.mq.zaldevel.util.Logger;
import com.mq.zaldevel.util.UiUtils;
import com.vtg.app.mymytel.R;

public class SignupFragment extends BaseFragment {

    private View rootView;
    private ImageView loadingImage;
    private EditText phoneInput;
    private EditText passwordInput;
    private EditText confirmPasswordInput;
    private Button signupButton;

    /**
     * Hint labels shown next to the inputs; their visibility and text are the only feedback the
     * form gives before submit.
     */
    private TextView phoneLabel;
    private TextView passwordLabel;
    private TextView confirmLabel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // This is to keep on old view of a fragment when user
        // has been to other screen
        if (rootView != null)
            return rootView;

        // Everything from here on runs only on first creation, because later calls return the
        // cached rootView above, so each listener is attached only once.
        rootView = inflater.inflate(R.layout.frgmt_signup_01, container, false);
        phoneLabel = (TextView) rootView.findViewById(R.id.label_enter_phone_number);
        passwordLabel = (TextView) rootView.findViewById(R.id.label_enter_password);
        confirmLabel = (TextView) rootView.findViewById(R.id.label_confirm);
        loadingImage = (ImageView) rootView.findViewById(R.id.img_loading);

        phoneInput = (EditText) rootView.findViewById(R.id.input_phone_no);
        phoneInput.setHint(getString(R.string.phone_number_hint));
        // Phone numbers are capped at 12 characters.
        InputValidator.setMaxLength(phoneInput, 12);
        phoneInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The phone hint is hidden whenever the field holds any text and shown again when
                // it becomes empty; this also fires when the prefill below sets the text.
                if(s.length() > 0) {
                    phoneLabel.setVisibility(View.INVISIBLE);
                } else {
                    phoneLabel.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        passwordInput = (EditText) rootView.findViewById(R.id.input_pwd);
        passwordInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // The password label is hidden only when the length is exactly 8, the maximum set
                // below. For example, 5 characters leave it as it was, the eighth character hides
                // it, and clearing the field brings back the enter-password text.
                if(s.length() > 0) {
                    if(s.length() == 8) {
                        passwordLabel.setVisibility(View.INVISIBLE);
                    }
                } else {
                    passwordLabel.setVisibility(View.VISIBLE);
                    passwordLabel.setText(getString(R.string.label_enter_password));
                }

                // Any change to the password clears the confirmation and resets its label, so a
                // confirmation typed earlier cannot stay matched to a changed password.
                // confirmPasswordInput is assigned further down in this method, before the user
                // can type.
                confirmPasswordInput.setText("");
                confirmLabel.setText(getString(R.string.label_enter_confirm_password));
                confirmLabel.setVisibility(View.VISIBLE);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        confirmPasswordInput = (EditText) rootView.findViewById(R.id.input_confirm_pwd);
        confirmPasswordInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(s.length() > 0) {
                    // Compares the whole confirmation with the current password on every
                    // keystroke. With password "abcd1234", typing "abcd" shows the
                    // wrong-confirmation text until all eight characters match.
                    if(confirmPasswordInput.getText().toString().equals(passwordInput.getText().toString())) {
                        confirmLabel.setVisibility(View.INVISIBLE);
                    } else {
                        confirmLabel.setText(getString(R.string.label_wrong_confirm_password));
                        confirmLabel.setVisibility(View.VISIBLE);
                    }
                } else {
                    confirmLabel.setText(getString(R.string.label_enter_confirm_password));
                    confirmLabel.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Both password fields are capped at 8 characters, which is what makes the length-8 check
        // in the password watcher mean a full-length password.
        InputValidator.setMaxLength(passwordInput, 8);
        InputValidator.setMaxLength(confirmPasswordInput, 8);

        signupButton = (Button) rootView.findViewById(R.id.btn_signup);
        signupButton.setText(R.string.label_signup);


        signupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               submit();
            }
        });

        initHeader(rootView);

        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyboard();
                return false;
            }
        });

        // Prefill the phone number with the stored user name
        String userName = AppHelper.getCurrentUserName(getActivity());
        // If a user name is stored, its prefixes are stripped before it goes into the phone field;
        // selecting all lets the first keystroke replace it.
        if(userName!=null) {
            phoneInput.setText(InputValidator.stripPrefixes(userName));
            phoneInput.selectAll();
        }

        ((TextView) rootView.findViewById(R.id.label_phone_no)).setText(R.string.label_phone_number);
        ((TextView) rootView.findViewById(R.id.label_password)).setText(R.string.label_password);
        ((TextView) rootView.findViewById(R.id.label_confirm_password)).setText(R.string.label_confirm_password);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshScreen();
        needsRefresh = false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            UiUtils.setFullscreen(getActivity().getWindow(), true);
        } catch (Exception e) {
            // Just for safe
        }
    }

    @Override
    protected String getTitle() {
        return getString(R.string.label_signup);
    }

    @Override
    protected boolean hasBackButton() {
        return true;
    }

    /**
     * Runs in three stages: all three fields must be non-empty, the two passwords must match, and
     * the network must be available. Only when all three pass is the form locked and the request
     * sent; a missing network shows an error without locking anything.
     */
    private void submit() {
    	// Emptiness here is an exact comparison with "", so a phone made of spaces passes this
    	// check and becomes empty only when trimmed for the request.
    	if(!phoneInput.getText().toString().equals("") && !passwordInput.getText().toString().equals("") && !confirmPasswordInput.getText().toString().equals("")) {
			if(passwordInput.getText().toString().equals(confirmPasswordInput.getText().toString())) {
                if (isNetworkAvailable()) {

                    // The button stays hidden and the inputs disabled until a callback restores
                    // them, so a second request cannot be sent while one is running.
                    signupButton.setVisibility(View.INVISIBLE);
                    loadingImage.setVisibility(View.VISIBLE);
                    AnimationDrawable loadingImageAnimation = (AnimationDrawable) loadingImage.getDrawable();
				    loadingImageAnimation.start();
                    phoneInput.setEnabled(false);
                    passwordInput.setEnabled(false);
                    confirmPasswordInput.setEnabled(false);

                     // Passes an empty code to register, so the server gets phone and password
                     // only. The confirmation text is sent as the password, and it equals the
                     // password field at this point.
                     sessionApi.register(getActivity(), phoneInput.getText().toString().trim(), confirmPasswordInput.getText().toString(), "", new VoidResponseParser() {
                     @Override
                     protected void onSuccess(Object json) {
                         try {
                             // The OtpFragment receives the trimmed phone with prefixes stripped,
                             // plus the password. Controls are restored after the replace because
                             // this fragment's cached view is shown again if the user navigates
                             // back. Any exception thrown inside this callback is caught and
                             // dropped.
                             SignupFragment.this.replaceFragment(new OtpFragment().setPhone(InputValidator.stripPrefixes(phoneInput.getText().toString().trim())).setPassword(confirmPasswordInput.getText().toString()));
                             loadingImage.setVisibility(View.GONE);
                             signupButton.setVisibility(View.VISIBLE);
                             phoneInput.setEnabled(true);
                             passwordInput.setEnabled(true);
                             confirmPasswordInput.setEnabled(true);
                         } catch (Exception e) {
                         }
                     }

                     @Override
                     protected void onError(String errorTitle, String errorMessage, int requestCode) {
                         try {
                             Logger.error(tag, "call register first time to get OTP error. "+errorTitle);
                             // A null message skips the popup; the form is unlocked either way.
                             if(errorMessage!=null) {
                                 UiUtils.showMessage(getActivity(), errorMessage);
                             }

                             loadingImage.setVisibility(View.GONE);
                             signupButton.setVisibility(View.VISIBLE);
                             phoneInput.setEnabled(true);
                             passwordInput.setEnabled(true);
                             confirmPasswordInput.setEnabled(true);
                         } catch (Exception e) {
                         }
                     }
                 });
                } else {
                    UiUtils.showError(getActivity(), networkErrorMessage);
                }
    		}
    	} else {
    		// Reached when at least one field is empty. Each empty field gets its hint shown, and
    		// the labels of the other fields are left as they are.
    		if(phoneInput.getText().toString().equals("")) {
    			phoneLabel.setVisibility(View.VISIBLE);
    		}
    		
    		if(passwordInput.getText().toString().equals("")) {
    			passwordLabel.setVisibility(View.VISIBLE);
    			passwordLabel.setText(getString(R.string.label_enter_password));
    		}
    		
    		// The confirmation label picks one of two texts: an empty confirmation gets the enter
    		// prompt, otherwise a mismatch gets the wrong-confirmation text. For example, a filled
    		// phone, password "abcd1234" and an empty confirmation show only the confirmation
    		// prompt.
    		if(confirmPasswordInput.getText().toString().equals("")) {
    			confirmLabel.setText(getString(R.string.label_enter_confirm_password));
    			confirmLabel.setVisibility(View.VISIBLE);
    		} else if(!confirmPasswordInput.getText().toString().equals(passwordInput.getText().toString())) {
                confirmLabel.setText(getString(R.string.label_wrong_confirm_password));
    			confirmLabel.setVisibility(View.VISIBLE);
    		}
    	}
    }
}
