/*
 * Holds the dialog's settings from the chained setters until show() builds a Dialog from the
 * custom_dialog layout, fills in the title, the message and the two buttons, and wires the close
 * button. Each button picks a handler at click time: its own listener first, then the shared
 * OnButtonClickListener, then dismiss(). The shared listener is handed the builder itself, so it
 * can call dismiss(). Nothing is shown before show() is called.
 */
package com.mq.zaldevel.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.vtg.app.mymytel.R;

/**
 * Chained builder for a message dialog in the custom_dialog layout. A button given its own click
 * listener runs that; otherwise a click goes to the OnButtonClickListener, or closes the dialog
 * when there is none.
 */
public class AlertDialogBuilder {

    private final Context context;
    /**
     * Stays null until show() runs; each show() call puts a new Dialog here, and dismiss() acts on
     * that one.
     */
    private Dialog dialog;
    private CharSequence title;
    private CharSequence message;
    private String positiveLabel;
    private String negativeLabel;
    /**
     * A null listener means a click falls back to buttonClickListener or dismiss().
     */
    private View.OnClickListener positiveListener;
    private View.OnClickListener negativeListener;
    /**
     * Used by both buttons; it gets the builder, not the clicked view.
     */
    private OnButtonClickListener buttonClickListener;

    public AlertDialogBuilder(Context context) {
        this.context = context;
    }

    public AlertDialogBuilder setTitle(CharSequence title) {
        this.title = title;
        return this;
    }

    public AlertDialogBuilder setMessage(CharSequence message) {
        this.message = message;
        return this;
    }

    /**
     * The label decides whether the button appears: with a null label the button is hidden even
     * when a listener is given.
     */
    public AlertDialogBuilder setPositiveButton(String label, View.OnClickListener listener) {
        this.positiveLabel = label;
        this.positiveListener = listener;
        return this;
    }

    public AlertDialogBuilder setNegativeButton(String label, View.OnClickListener listener) {
        this.negativeLabel = label;
        this.negativeListener = listener;
        return this;
    }

    public AlertDialogBuilder setOnButtonClickListener(OnButtonClickListener listener) {
        this.buttonClickListener = listener;
        return this;
    }

    /**
     * A button without a label is hidden.
     */
    public AlertDialogBuilder show() {
        // A new Dialog is built on every call, from the values set so far.
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_dialog);
        // Width fills the screen and height fits the content; this is set after setContentView so
        // the window has its content by then.
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        TextView titleText = (TextView) dialog.findViewById(R.id.title);
        // Without a title, the title view keeps the text the layout gives it.
        if (title != null) titleText.setText(title);
        ((TextView) dialog.findViewById(R.id.tv_message)).setText(message);
        bindButton((Button) dialog.findViewById(R.id.btn_positive), positiveLabel, positiveListener);
        bindButton((Button) dialog.findViewById(R.id.btn_negative), negativeLabel, negativeListener);
        // The close button always dismisses, whatever listeners are set.
        dialog.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        dialog.show();
        return this;
    }

    /**
     * The label is checked once here, so changing it after show() has no effect on this dialog.
     */
    private void bindButton(Button button, String label, final View.OnClickListener listener) {
        if (label == null) {
            button.setVisibility(View.GONE);
            return;
        }
        button.setText(label);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An own listener replaces the default close, so the dialog stays open unless that
                // listener closes it.
                if (listener != null) {
                    listener.onClick(v);
                } else if (buttonClickListener != null) {
                    buttonClickListener.onClick(AlertDialogBuilder.this);
                } else {
                    dismiss();
                }
            }
        });
    }

    public void dismiss() {
        // The null check makes dismiss() before show() a no-op.
        if (dialog != null) dialog.dismiss();
    }

    public interface OnButtonClickListener {
        void onClick(AlertDialogBuilder alertDialogBuilder);
    }
}
