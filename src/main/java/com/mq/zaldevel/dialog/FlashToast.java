/*
 * Builds a toast styled like the FlashDialog banner, so a typed message can be shown without a
 * dialog window. Callers chain setContext, setType and setMessage, then call build, which inflates
 * and styles the view and creates the Toast. show may be called only after build, since toast is
 * null until then. dismiss can safely be called before build.
 */
package com.mq.zaldevel.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.vtg.app.mymytel.R;

public class FlashToast {
    private Context context;
    private String message;
    private FlashDialog.FlashType type = FlashDialog.FlashType.Success;
    private Toast toast;
    private View toastView;

    public void show() {
        toast.show();
    }

    public void dismiss() {
        if (toast != null) {
            toast.cancel();
        }
    }

    public FlashToast setContext(Context context) {
        this.context = context;
        return this;
    }

    public FlashToast setType(FlashDialog.FlashType type) {
        this.type = type;
        return this;
    }

    public FlashToast setMessage(String msg) {
        this.message = msg;
        return this;
    }

    public FlashToast build() {
        toastView = LayoutInflater.from(context).inflate(R.layout.dlg_flash_msg_toast, null, false);

        View root = toastView.findViewById(R.id.container);
        View contentView = toastView.findViewById(R.id.layout_msg);
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the toast's container cancels the toast early.
                toast.cancel();
            }
        });

        // Setup icon and background color
        ImageView img = (ImageView) toastView.findViewById(R.id.img_icon);
        // Same mapping as FlashDialog: Warning and Error share the error icon and differ only in
        // background.
        switch (this.type) {
            case Success:
                contentView.setBackgroundResource(R.drawable.bg_flash_msg_s);
                img.setImageResource(R.drawable.ic_dlg_flash_success);
                break;
            case Warning:
                contentView.setBackgroundResource(R.drawable.bg_flash_msg_w);
                img.setImageResource(R.drawable.ic_dlg_flash_error);
                break;
            case Error:
                contentView.setBackgroundResource(R.drawable.bg_flash_msg_e);
                img.setImageResource(R.drawable.ic_dlg_flash_error);
                break;
        }

        // Setup message
        TextView msgView = (TextView) toastView.findViewById(R.id.tv_msg);
        msgView.setText(message);

        // Each build creates a new Toast and replaces the reference, so dismiss cancels only the
        // most recently built one.
        toast = new Toast(context);
        // The toast spans the screen width at the top, pushed down by tab_height pixels on the y
        // axis.
        toast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, context.getResources().getDimensionPixelSize(R.dimen.tab_height));
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(toastView);

        return this;
    }
}
