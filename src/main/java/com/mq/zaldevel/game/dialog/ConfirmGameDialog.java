/*
 * Asks the user to confirm playing a game package and reports the choice through
 * OnPlayConfirmListener. The constructor stores the package and builds the views at once, while
 * the listener is attached later with setListener. That call must happen before the play button is
 * pressed, or the click throws. Cancel only closes the dialog; play calls onPlay with the same
 * package and then closes.
 */
package com.mq.zaldevel.game.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.mq.zaldevel.model.game.Package;
import com.vtg.app.mymytel.R;

/**
 * A Dialog which show confirmation message when user choose to play.
 * The message contains the package information such as :
 *  - package price
 *  - amount of lucky code
 * onPlay(Package) is called when user click on PLAY button.
 */
public class ConfirmGameDialog extends Dialog {
    private Package gamePackage;
    private TextView confirmText;
    private Button cancelButton, playButton;
    private OnPlayConfirmListener listener;

    public ConfirmGameDialog(Context context, Package gamePackage) {
        super(context);
        this.gamePackage = gamePackage;
        setupViews();
    }

    @SuppressLint("StringFormatInvalid")
    private void setupViews() {
        setContentView(R.layout.cell_game_dialog_confirm);
        // The window background is cleared so that only the layout's own background is visible
        // around the content.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        confirmText = findViewById(R.id.txt_confirm);
        cancelButton = findViewById(R.id.btn_cancel);
        cancelButton.setText(R.string.label_game_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConfirmGameDialog.this.dismiss();
            }
        });

        playButton = findViewById(R.id.btn_play);
        playButton.setText(R.string.label_game_play);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onPlay(gamePackage);
                ConfirmGameDialog.this.dismiss();
            }
        });

        // Text supplied with the package takes priority; otherwise the message is built from the
        // string resource, with the package name, fee and code count as its three arguments.
        if (gamePackage.CONFIRM_TEXT != null) {
            confirmText.setText(gamePackage.CONFIRM_TEXT);
        } else {
            // The code count (PRIZE_NUM) gets a leading "0", e.g. 5 gives "05" and 12 gives "012".
            String packName = gamePackage.PACK_NAME;
            // Concatenating with an empty string turns the fee into text whatever its numeric
            // type, e.g. 500 becomes "500".
            String packPrice = gamePackage.PACK_FEE + "";
            String codeNum = "0" + gamePackage.PRIZE_NUM;
            String s = getContext().getString(R.string.label_game_confirm, packName, packPrice, codeNum);
            s += "MyLuck package \u1019\u103d %s telecom services \u1000\u102d\u102f %sKs \u103b\u1016\u1004\u1037\u1039\u101d\u101a\u1039\u101a\u1030\u107f\u1015\u102e\u1038 %s lucky codes\u101b\u101a\u1030\u101c\u102d\u102f\u1015\u102b\u101e\u101c\u102c\u1038";
            confirmText.setText(s);
        }
    }

    public void setListener(OnPlayConfirmListener listener) {
        this.listener = listener;
    }

    public interface OnPlayConfirmListener {
        public void onPlay(Package gamePackage);
    }
}
