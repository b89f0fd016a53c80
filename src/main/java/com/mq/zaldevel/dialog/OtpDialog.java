/*
 * Asks the user for an OTP of up to six characters. onCreate picks the input font and the form of
 * the hint from the API level and the user_font preference, limits the input length and wires the
 * buttons. OK passes the typed code to OtpDialogListener.onPositiveClick only when the field is
 * not empty, and otherwise shows a warning. The negative button goes to onNegativeClick, while the
 * close button and the back key just dismiss. setTitleText must be called before the dialog is
 * first shown, because the title is applied in onCreate.
 */
package com.mq.zaldevel.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.mq.detectzawgyi.DetectZawgyi;
import com.mq.zaldevel.ui.unicode.Rabbit;
import com.mq.zaldevel.util.InputValidator;
import com.mq.zaldevel.util.Logger;
import com.mq.zaldevel.util.PrefsHelper;
import com.mq.zaldevel.util.TypefaceCache;
import com.mq.zaldevel.util.UiUtils;
import com.vtg.app.mymytel.R;

public class OtpDialog extends Dialog {
    private static final String tag = OtpDialog.class.getCanonicalName();

    private EditText otpInput;
    private OtpDialogListener listener;
    private String title = "";
    private TextView titleText;

    public OtpDialog(Context context, OtpDialogListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dlg_confirm_otp);

        setCancelable(false);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        otpInput = (EditText) findViewById(R.id.input_otp_code);
        otpInput.setText("");
        // The hint is read as a String so it can be checked with DetectZawgyi.isZawgyi and
        // rewritten below; the layout must give the field a hint, or toString throws on null.
        String hint = otpInput.getHint().toString();
        // Below API 15 the Phetsarath_OT.ttf face is used and the hint is left as is.
        if (Build.VERSION.SDK_INT < 15) {
            Typeface font = TypefaceCache.getInstance().getTypeface(getContext(), "Phetsarath_OT.ttf");
            otpInput.setTypeface(font);
        } else {
            // With user_font enabled, a hint detected as Zawgyi is passed through Rabbit.zg2uni
            // and the Pyidaungsu face is set. Otherwise a hint not detected as Zawgyi goes through
            // Rabbit.uni2zg and the zawgyi-one face is set, so hint and font follow the same
            // choice.
            if (PrefsHelper.isFontEnabled(getContext(), "user_font")) {
                if (DetectZawgyi.isZawgyi(hint)) {
                    otpInput.setHint(Rabbit.zg2uni(hint));
                }
                Typeface font = TypefaceCache.getInstance()
                        .getTypeface(getContext(), "Pyidaungsu-2.5.2_Regular.ttf");
                otpInput.setTypeface(font);
            } else {
                if (!DetectZawgyi.isZawgyi(hint)) {
                    otpInput.setHint(Rabbit.uni2zg(hint));
                }
                Typeface font = TypefaceCache.getInstance()
                        .getTypeface(getContext(), "zawgyi-one-Regular.ttf");
                otpInput.setTypeface(font);
            }
        }

        // Limit input text to 6 char
        InputValidator.setMaxLength(otpInput, 6);

        Button positiveButton = (Button) findViewById(R.id.btn_positive);
        positiveButton.setText(com.brirodor.R.string.label_ok);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an empty field is rejected here; a code shorter than six characters is
                // still passed on.
                if (otpInput.getText().length() == 0) {
                    UiUtils.showWarning(getContext(), getContext().getString(R.string.msg_warning_enter_otp));
                } else {
                    if (listener != null) {
                        // The dialog stays open after this call unless the listener dismisses it.
                        listener.onPositiveClick(OtpDialog.this, otpInput.getText().toString());
                    } else {
                        Logger.warn(tag, "Positive button is clicked but there is no listener");
                    }
                }
            }
        });

        Button negativeButton = (Button) findViewById(R.id.btn_negative);
        negativeButton.setText(com.brirodor.R.string.label_close);
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onNegativeClick(OtpDialog.this);
                } else {
                    Logger.warn(tag, "Negative button is clicked but there is no listener");
                }
            }
        });

        titleText = (TextView) findViewById(R.id.title);
        titleText.setText(R.string.label_xac_nhan_otp);

        // An empty title keeps the default title string.
        if (!title.equals("")) {
            titleText.setText(title);
        }


        ImageButton closeBtn = (ImageButton) findViewById(R.id.btn_close);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses without calling the listener, unlike the negative button.
                dismiss();
            }
        });
    }

    public OtpDialog setTitleText(String title) {
        this.title = title;
        return this;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        dismiss();
    }

    /**
     * onPositiveClick must be implemented; onNegativeClick dismisses by default.
     */
    public static abstract class OtpDialogListener {
        public abstract void onPositiveClick(OtpDialog dlg, String otp);

        public void onNegativeClick(OtpDialog dlg) {
            dlg.dismiss();
        }
    }
}
