/*
 * Shows an update prompt with a title, a message and later and update buttons, reporting taps to
 * an UpdateCallback. The constructor inflates the layout at once, so setTitle, setContent and
 * hideLaterButton can be chained right after construction and change the views directly. Later
 * dismisses and then calls onLater, while update only calls onUpdate and leaves the dialog open.
 */
package com.mq.zaldevel.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.vtg.app.mymytel.R;

public class UpdateVersionDialog extends Dialog {

    private UpdateVersionDialog.UpdateCallback callback;
    //create the view
    private Button laterButton;
    private Button updateButton;
    private TextView titleText;
    private TextView contentText;
    private View dividerLine;

    public UpdateVersionDialog(Context context, UpdateVersionDialog.UpdateCallback callback ) {
        super(context);
        this.callback = callback;
        this.bindViews();
    }


    private void bindViews() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // No setCancelable call, so the dialog stays cancelable and the back key closes it without
        // calling either callback method.
        setContentView(R.layout.dlg_update_vesion);

        this.titleText = (TextView)findViewById(R.id.update_version_title);
        this.contentText = (TextView)findViewById(R.id.update_version_content);
        this.laterButton = (Button)findViewById(R.id.button_later);
        this.updateButton = (Button)findViewById(R.id.button_update);
        this.dividerLine = findViewById(R.id.update_version_line2);

        this.laterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                callback.onLater(UpdateVersionDialog.this);
            }
        });

        this.updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onUpdate(UpdateVersionDialog.this);
            }
        });
    }

    /**
     * Overloads Dialog's CharSequence setTitle with a String version; a null or empty title hides
     * the view rather than leaving a blank line.
     */
    public UpdateVersionDialog setTitle(String title) {

        if (title == null || title.length() <= 0) {
            this.titleText.setVisibility(View.GONE);
        } else {
            this.titleText.setText(title);
            this.titleText.setVisibility(View.VISIBLE);
        }
        return this;
    }

    public UpdateVersionDialog setContent(String content) {

        this.contentText.setText(content);
        return this;
    }

    /**
     * Hides the later button and its divider and gives the update button a different background,
     * so the update button is the only choice left.
     */
    public UpdateVersionDialog hideLaterButton() {
        this.laterButton.setVisibility(View.GONE);
        this.dividerLine.setVisibility(View.GONE);
        this.updateButton.setBackgroundResource(R.drawable.btn_custom_dlg_bottom_state);
        return this;
    }

    /**
     * Subclasses must implement onUpdate; overriding onLater is optional.
     */
    public static abstract class UpdateCallback {

        protected void onLater(UpdateVersionDialog dialog) {
            // Does nothing by default.
        }

        /**
         * Receives the dialog so the implementation can dismiss it or keep it open.
         */
        protected abstract void onUpdate(UpdateVersionDialog dialog);
    }
}
