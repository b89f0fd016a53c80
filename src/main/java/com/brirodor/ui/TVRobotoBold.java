/*
 * A text view that sets its own typeface when any of its three constructors runs, fetching it
 * through TypefaceCache. On API level 15 (Const.MIN_SDK_TO_CHANGE_FONT) or lower it uses
 * Const.FONT_PHET; on later levels it uses the bold font file named in FONT_NAME.
 */
package com.brirodor.ui;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.brirodor.util.Const;
import com.mq.zaldevel.util.TypefaceCache;

public class TVRobotoBold extends AppCompatTextView {


    private static final String FONT_NAME = "zawgyi-one-Bold.ttf";

    public TVRobotoBold(Context context) {
        super(context);
        init();
    }

    public TVRobotoBold(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TVRobotoBold(Context context, AttributeSet attrs, int defStyleAttr) {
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
