/*
 * Shows a current and a restored number above an OTP field in a full-width, non-cancelable dialog
 * with caller-supplied positive and negative buttons. The setters only store values; onCreate,
 * which Android runs when the dialog is first created or shown, copies them into the views, so
 * they take effect only if called before that. The two button setters return the dialog for
 * chaining, and each button runs only the listener given, so that listener decides whether the
 * dialog closes.
 */
package com.mq.zaldevel.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.vtg.app.mymytel.R;

/**
 * Dialog showing the current and the restored number with an OTP input.
 */
public class RestoreNumberDialog extends Dialog {
    private String currentNumber;
    private String restoredNumber;

    /**
     * Empty by default, so a button whose setter was never called shows no text and gets a null
     * listener.
     */
    private String positiveText = "";
    private String negativeText = "";

    private View.OnClickListener positiveListener;
    private View.OnClickListener negativeListener;

    private TextView currentNumberView;
    private TextView restoredNumberView;
    private EditText otpInput;

    public RestoreNumberDialog(Context context) {
        super(context);
    }

    /**
     * Called when the dialog is first created.
     *
     * @param savedInstanceState The last saved instance state of the Dialog, or null if this is a
     *                           freshly created Dialog.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Requested before setContentView, since window features cannot be added after content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.restore_number_dialog);
        // Non-cancelable, so outside taps do nothing and the back key is handled in onBackPressed.
        setCancelable(false);
        Window window = getWindow();
        // Width fills the screen and height fits the content.
        window.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        currentNumberView = this.findViewById(R.id.tv_value_current_number);
        currentNumberView.setText(currentNumber);
        restoredNumberView = this.findViewById(R.id.tv_value_restored_number);
        restoredNumberView.setText(restoredNumber);
        otpInput = this.findViewById(R.id.edt_otp_code);

        Button positiveButton = findViewById(R.id.btn_positive);
        positiveButton.setText(positiveText);
        positiveButton.setOnClickListener(positiveListener);

        Button negativeButton = findViewById(R.id.btn_negative);
        negativeButton.setText(negativeText);
        negativeButton.setOnClickListener(negativeListener);

        ImageButton closeButton = findViewById(R.id.btn_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes without calling either button listener.
                dismiss();
            }
        });
    }

    public void setCurrentNumber(String currentNumber) {
        this.currentNumber = currentNumber;
    }

    public void setRestoredNumber(String restoredNumber) {
        this.restoredNumber = restoredNumber;
    }

    public RestoreNumberDialog setPositiveButton(String text, View.OnClickListener callback) {
        this.positiveText = text;
        this.positiveListener = callback;
        return this;
    }

    public RestoreNumberDialog setNegativeButton(String text, View.OnClickListener callback) {
        this.negativeText = text;
        this.negativeListener = callback;
        return this;
    }

    @Override
    public void onBackPressed() {
        // Because the dialog is not cancelable the base call does not close it; dismiss does.
        super.onBackPressed();
        dismiss();
    }
}
