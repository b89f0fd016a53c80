/*
 * A button that sets its own typeface when any of its three constructors runs, fetching it through
 * TypefaceCache. On API level 15 (Const.MIN_SDK_TO_CHANGE_FONT) or lower it uses Const.FONT_PHET;
 * on later levels it uses the medium-weight font file named in FONT_NAME.
 */
package com.brirodor.ui;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import com.brirodor.util.Const;
import com.mq.zaldevel.util.TypefaceCache;

public class ButtonRobotoMedium extends AppCompatButton {

    private static final String FONT_NAME = "zawgyi-one-Medium.ttf";

    public ButtonRobotoMedium(Context context) {
        super(context);
        init();
    }

    public ButtonRobotoMedium(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ButtonRobotoMedium(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        if (Build.VERSION.SDK_INT <= Const.MIN_SDK_TO_CHANGE_FONT) {
            setTypeface(TypefaceCache.getInstance().getTypeface(getContext(), Const.FONT_PHET));
        } else {
            setTypeface(TypefaceCache.getInstance().getTypeface(getContext(), FONT_NAME));
        }
    }
}
