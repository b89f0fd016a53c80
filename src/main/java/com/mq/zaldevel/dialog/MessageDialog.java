/*
 * Builds a confirmation dialog whose message, title, button labels and handlers come from chained
 * setters and are applied in onCreate, so they must be set before the dialog is first shown. Each
 * button tries its own View.OnClickListener first, then the shared MessageDialogListener, and
 * otherwise only logs a warning. The close button and the back key dismiss and report onCancel.
 * When a language is given, a policy line appears for registration or when no mode is given, and
 * opens the policy page when tapped.
 */
package com.mq.zaldevel.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.mq.zaldevel.util.AppHelper;
import com.mq.zaldevel.util.Enums;
import com.mq.zaldevel.util.Logger;
import com.vtg.app.mymytel.R;

public class MessageDialog extends Dialog {
    private static final String tag = MessageDialog.class.getCanonicalName();

    public static boolean isShowing = false;

    private String message;
    private String title;
    /**
     * Labels default to empty strings, so a button without a set label shows no text.
     */
    private String positiveLabel = "";
    private String negativeLabel = "";
    private boolean negativeHidden = false;
    private MessageDialogListener listener;

    private View.OnClickListener positiveListener;
    private View.OnClickListener negativeListener;
    private Button positiveButton;
    private Button negativeButton;
    private TextView policyText;

    /**
     * language and mode come only from the three-argument constructor; with language null, the
     * policy line is left as the layout defines it.
     */
    private String language = null;
    private Enums.RegisterAction mode = null;

    public MessageDialog(Context context) {
        super(context);
    }

    public MessageDialog(Context context, String language, Enums.RegisterAction mode) {
        super(context);
        this.language = language;
        this.mode = mode;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.custom_dialog);
        // setCancelable(false) blocks outside touches and the default back handling; back is
        // handled instead by the onBackPressed override, which dismisses and reports onCancel.
        setCancelable(false);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        setupPolicyText();

        TextView messageText = (TextView) findViewById(R.id.tv_message);
        messageText.setText(this.message);

        TextView titleText = (TextView) findViewById(R.id.title);
        // Falls back to the default title string when no title, or an empty one, was set.
        titleText.setText(R.string.label_xac_nhan);
        if (title != null && title.length() > 0) {
            titleText.setText(title);
        }

        positiveButton = (Button) findViewById(R.id.btn_positive);
        positiveButton.setText(positiveLabel);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The per-button listener wins over the shared listener; e.g.
                // setPositiveButton("OK", l) together with setListener(m) runs only l,
                // m.onPositiveClick is not called, and the dialog stays open unless l dismisses
                // it.
                if (positiveListener != null) {
                    positiveListener.onClick(v);
                } else if (listener != null) {
                    listener.onPositiveClick(MessageDialog.this);
                } else {
                    Logger.warn(tag, "Positive button is clicked but there is no listener");
                }
            }
        });

        negativeButton = (Button) findViewById(R.id.btn_negative);

        if (negativeHidden) {
            negativeButton.setVisibility(View.GONE);
        }
        negativeButton.setText(negativeLabel);
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (negativeListener != null) {
                    negativeListener.onClick(v);
                } else if (listener != null) {
                    listener.onNegativeClick(MessageDialog.this);
                } else {
                    Logger.warn(tag, "Negative button is clicked but there is no listener");
                }
            }
        });

        ImageButton closeButton = (ImageButton) findViewById(R.id.btn_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismiss happens before onCancel, so the listener sees the dialog already
                // closing.
                dismiss();
                if (listener != null) {
                    listener.onCancel(MessageDialog.this);
                }
            }
        });

    }

    private void setupPolicyText() {
        policyText = (TextView) findViewById(R.id.tv_policy);
        if (language != null) {
            policyText.setVisibility(View.VISIBLE);
            // A non-null mode other than Register hides the policy line, and a null mode is
            // treated like Register; e.g. language "en" with mode null shows the English text.
            if (mode != null && mode != Enums.RegisterAction.Register) {
                policyText.setVisibility(View.GONE);
            } else {
                // An exact match on "en" picks the English text; any other language string gets
                // the other built-in text.
                if (language.equals("en")) {
                    policyText.setText(Html.fromHtml("If you agree "
                            + "<font color = '#2159f3'><u>Terms & Conditions</u></font> "
                            + "to use service, please click ok"));
                } else {
                    policyText.setText(Html.fromHtml("\u101d\u1014\u1039\u1031\u1006\u102c\u1004\u1039\u1019\u1088\u1000\u102d\u102f\u1021\u101e\u1036\u102f\u1038\u103b\u1015\u1033\u101b\u1014\u1039 <font color = '#2159f3'><u>\u1005\u100a\u1039\u1038\u1000\u1019\u1039\u1038\u1001\u103a\u1000\u1039\u1019\u103a\u102c\u1038</u></font>\u1000\u102d\u102f"
                            + "\u101c\u1000\u1039\u1001\u1036\u1015\u102b\u1000 Ok \u1000\u102d\u102f\u108f\u103d\u102d\u1015\u1039\u1015\u102b\u104b"));
                }
                policyText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The target address comes from the R.string.url_policy resource and is
                        // opened through AppHelper.openUrl.
                        AppHelper.openUrl(getContext(), getContext().getString(R.string.url_policy));
                    }
                });
            }
        }
    }

    public MessageDialog hideNegativeButton() {
        this.negativeHidden = true;
        return this;
    }

    public MessageDialog setPositiveButton(String label, View.OnClickListener listener) {
        this.positiveLabel = label;
        this.positiveListener = listener;
        return this;
    }

    public MessageDialog setMessage(String message) {
        this.message = message;
        return this;
    }

    public MessageDialog setDialogTitle(String title) {
        this.title = title;
        return this;
    }

    public MessageDialog setNegativeButton(String label, View.OnClickListener listener) {
        this.negativeLabel = label;
        this.negativeListener = listener;
        return this;
    }

    public MessageDialog setListener(MessageDialogListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void onBackPressed() {
        dismiss();
        if (listener != null) {
            listener.onCancel(this);
        }
    }

    /**
     * Every hook is optional. onCancel, onShow and onDismiss do nothing by default; onPositiveClick
     * and onNegativeClick dismiss.
     */
    public static abstract class MessageDialogListener {
        public void onCancel(MessageDialog dlg) {
            // do nothing
        }

        /**
         * Called when positive button is clicked
         *
         * @param dlg dialog
         */
        public void onPositiveClick(MessageDialog dlg) {
            // The default dismisses; an override that does not dismiss leaves the dialog open
            // until it is closed another way, since it is not cancelable.
            dlg.dismiss();
        }

        public void onShow(MessageDialog dlg) {
        }

        public void onDismiss(MessageDialog dlg) {
        }

        public void onNegativeClick(MessageDialog dlg) {
            dlg.dismiss();
        }
    }
}
