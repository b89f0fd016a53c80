/*
 * Builds a confirmation dialog in two phases. The chained setters only store text, handlers and
 * flags in fields and return this. onCreate, which Dialog runs once on first show, then copies
 * those values into the custom_dialog_sdk views, so values set after the dialog is shown never
 * reach the screen. Each of the two buttons uses its own View.OnClickListener first, then falls
 * back to the Listener, and otherwise only logs. The close button and Back both dismiss first and
 * then report onClose.
 */
package com.brirodor.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.brirodor.R;
import com.brirodor.util.LogUtil;

public class CustomDialog  extends Dialog {
    private static final String TAG = "CustomDialog";

    private String buttonPositiveText = "";
    private String buttonNegativeText = "";
    private boolean isHideButtonNegative = false;
    private Listener listener;
    private String title;
    private String mess;
    private View.OnClickListener buttonNegativeOnclick;
    private View.OnClickListener buttonPositiveOnclick;

    public CustomDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView; Android rejects window feature requests once content
        // has been set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.custom_dialog_sdk);
        // Touches outside the dialog and default Back handling cannot cancel it. onBackPressed
        // below is overridden, though, and dismisses anyway.
        setCancelable(false);

        TextView messageTV = (TextView) findViewById(R.id.tv_message);
        messageTV.setText(mess);

        // A null or empty title leaves the title view as the layout defines it. Only a non-empty
        // title widens the window to full width.
        if (title != null && title.length() > 0) {
            TextView titleTV = (TextView) findViewById(R.id.title);
            titleTV.setText(title);
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        Button positiveButton = (Button) findViewById(R.id.btn_positive);

        positiveButton.setText(buttonPositiveText);
        // Neither path dismisses by itself: an explicit handler, or an overridden Listener.onOK,
        // must call dismiss, because the base onOK is empty.
        positiveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (buttonPositiveOnclick != null) {
                    buttonPositiveOnclick.onClick(v);
                } else if (listener != null) {
                    listener.onOK(CustomDialog.this);
                }else {
                    LogUtil.w(TAG, "Positive button is clicked but there is no listener");
                }
            }
        });

        Button negativeButton = (Button) findViewById(R.id.btn_negative);

        // The hidden button still gets its text and click handler; GONE only removes it from view
        // and layout.
        if(isHideButtonNegative) {
            negativeButton.setVisibility(View.GONE);
        }

        negativeButton.setText(buttonNegativeText);
        negativeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (buttonNegativeOnclick != null) {
                    buttonNegativeOnclick.onClick(v);
                }else if (listener != null) {
                    listener.onCancel(CustomDialog.this);
                }else {
                    LogUtil.w(TAG, "Negative button is clicked but there is no listener");
                }
            }
        });

        ImageButton closeButton = (ImageButton) findViewById(R.id.btn_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onClose(CustomDialog.this);
                }
            }
        });

    }

    public CustomDialog hideButtonNegative() {
        isHideButtonNegative = true;
        return this;
    }

    public CustomDialog setButtonPositive(String buttonPositive, View.OnClickListener buttonPositiveOnclick) {
        this.buttonPositiveText = buttonPositive;
        this.buttonPositiveOnclick = buttonPositiveOnclick;
        return this;
    }

    public CustomDialog setMess(String mess) {
        this.mess = mess;
        return this;
    }
    public CustomDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public CustomDialog setButtonNegative(String buttonNegative, View.OnClickListener buttonNegativeOnclick) {
        this.buttonNegativeText = buttonNegative;
        this.buttonNegativeOnclick = buttonNegativeOnclick;
        return this;
    }


    public CustomDialog setListener(Listener listener) {
        this.listener = listener;
        return this;
    }


    @Override
    public void onBackPressed() {
        dismiss();
        if (listener != null) {
            listener.onClose(CustomDialog.this);
        }
    }

    /**
     * Base class with overridable defaults: onCancel dismisses the dialog, while onOK and onClose
     * do nothing.
     */
    public static class Listener {
        public void onOK(CustomDialog dialog) {
        }

        public void onCancel(CustomDialog dialog) {
            dialog.dismiss();
        }

        public void onClose(CustomDialog dialog) {
        }
    }

}
