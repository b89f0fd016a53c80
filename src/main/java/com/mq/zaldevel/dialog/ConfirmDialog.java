/*
 * Builds a yes/no confirmation dialog. Its views are inflated and wired in the constructor, so the
 * chained setters can be called right after construction and before show. Yes and no each dismiss
 * the dialog and then tell the ConfirmListener, through onConfirm or onCancel. The back key also
 * reports onCancel, while the close icon only dismisses. hideNoButton turns it into a
 * single-button notice.
 */
package com.mq.zaldevel.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.vtg.app.mymytel.R;

public class ConfirmDialog extends Dialog {
    private TextView titleView;
    private TextView yesButton;
    private TextView noButton;
    private TextView contentView;
    private View divider;
    private ImageView closeButton;
    private ConfirmListener listener;

    public ConfirmDialog(Context context, ConfirmListener listener) {
        super(context);
        this.listener = listener;
        initViews();
    }

    private void initViews() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dlg_confirm_yes_no);
        // Not cancelable, so touching outside does nothing, and back closes it only through the
        // onBackPressed override below.
        setCancelable(false);

        titleView = (TextView) findViewById(R.id.title);
        yesButton = (TextView) findViewById(R.id.btn_yes);
        noButton = (TextView) findViewById(R.id.btn_no);

        titleView.setText(R.string.label_xac_nhan);

        // Hiển thị mặc định, nếu muốn ẩn đi sẽ phải gọi hàm set
        yesButton.setText(com.brirodor.R.string.label_ok);
        noButton.setText(R.string.label_cancel);
        contentView = (TextView) findViewById(R.id.content);

        // The close icon dismisses without calling the listener, so neither onConfirm nor onCancel
        // fires.
        closeButton = (ImageView) findViewById(R.id.imgClose);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        divider = findViewById(R.id.line2);

        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed before the callback runs, so the listener receives a dialog that is
                // already closing.
                dismiss();
                if (listener != null) {
                    listener.onConfirm(ConfirmDialog.this);
                }
            }
        });

        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onCancel(ConfirmDialog.this);
                }
            }
        });
    }

    public ConfirmDialog setTitleText(String text) {
        // A null or empty title hides the title view; any other text replaces the default label
        // and makes the view visible again.
        if (text != null && text.length() > 0) {
            titleView.setText(text);
            titleView.setVisibility(View.VISIBLE);
        } else {
            titleView.setVisibility(View.GONE);
        }
        return this;
    }

    public ConfirmDialog setContentText(String content) {
        contentView.setText(content);
        return this;
    }

    public ConfirmDialog setYesText(String text) {
        yesButton.setText(text);
        return this;
    }

    public ConfirmDialog setNoText(String text) {
        noButton.setText(text);
        return this;
    }

    public ConfirmDialog hideNoButton() {
        noButton.setVisibility(View.GONE);
        divider.setVisibility(View.GONE);
        // With the no button and divider gone, the yes button gets a different background drawable
        // because it now occupies the bottom row alone.
        yesButton.setBackgroundResource(R.drawable.btn_custom_dlg_bottom_state);
        return this;
    }

    @Override
    public void onBackPressed() {
        // Because the dialog is not cancelable, the base call does not cancel it; the explicit
        // dismiss closes it, and the listener sees this as a cancel.
        super.onBackPressed();
        dismiss();
        if (listener != null) {
            listener.onCancel(this);
        }
    }

    /**
     * Subclasses must implement onConfirm; onCancel defaults to doing nothing.
     */
    public static abstract class ConfirmListener {
        protected abstract void onConfirm(ConfirmDialog dialog);

        protected void onCancel(ConfirmDialog dialog) {
        }
    }
}
