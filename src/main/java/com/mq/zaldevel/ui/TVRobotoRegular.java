/*
 * Regular-weight text view that reselects its typeface and re-encodes its text on every setText
 * call. On newer devices the "user_font" preference decides both. When it is enabled, Pyidaungsu
 * Regular is set and text that isZawgyi accepts is converted by zg2uni. When it is disabled,
 * zawgyi-one-Regular.ttf is set and text that isZawgyi rejects is converted by uni2zg. Devices
 * below SDK 15 get Phetsarath only.
 */
package com.mq.zaldevel.ui;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.mq.detectzawgyi.DetectZawgyi;
import com.mq.zaldevel.util.PrefsHelper;
import com.mq.zaldevel.util.TypefaceCache;
import com.mq.zaldevel.ui.unicode.Rabbit;

public class TVRobotoRegular extends AppCompatTextView {
    private static final String FONT_NAME = "zawgyi-one-Regular.ttf";

    public TVRobotoRegular(Context context) {
        super(context);
    }

    public TVRobotoRegular(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TVRobotoRegular(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * TextView's constructor also calls this for text set in XML, so that text is converted too.
     */
    @Override
    public void setText(CharSequence text, BufferType type) {
        // null shows nothing, as on a plain text view.
        if (text == null) text = "";
        // Converts the text to the encoding of the chosen font (Unicode or Zawgyi)
        if (Build.VERSION.SDK_INT < 15) {
            setTypeface(TypefaceCache.getInstance().getTypeface(getContext(), "Phetsarath_OT.ttf"));
        } else {
            if (PrefsHelper.isFontEnabled(getContext(), "user_font")) {
                if (DetectZawgyi.isZawgyi(text.toString()))
                    text = Rabbit.zg2uni(text.toString());
                // Only Pyidaungsu is used in this branch, and FONT_NAME applies only when the
                // preference is off.
                setTypeface(TypefaceCache.getInstance().getTypeface(getContext(), "Pyidaungsu-2.5.2_Regular.ttf"));
            } else {
                if (!DetectZawgyi.isZawgyi(text.toString()))
                    text = Rabbit.uni2zg(text.toString());
                setTypeface(TypefaceCache.getInstance().getTypeface(getContext(), FONT_NAME));
            }
        }
        super.setText(text, type);
    }
}
