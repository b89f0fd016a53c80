/*
 * Button that, in each of its three constructors, runs its initial text through Rabbit.zg2uni and
 * displays the result.
 */
package com.mq.zaldevel.ui.unicode;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

public class ButtonUnicode extends AppCompatButton {

    public ButtonUnicode(Context context) {
        super(context);
        initFont();
    }

    public ButtonUnicode(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFont();
    }

    public ButtonUnicode(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initFont();
    }

    /**
     * Runs only at construction, so text set later through setText is shown unchanged.
     */
    private void initFont() {
       this.setText(Rabbit.zg2uni(this.getText().toString()));
    }
}
