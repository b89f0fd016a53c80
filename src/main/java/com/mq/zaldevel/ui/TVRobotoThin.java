/*
 * Thin text view that matches its text's encoding to the typeface it sets on each setText call. On
 * SDK 15 and up, "user_font" chooses either Pyidaungsu Regular with Zawgyi text turned into
 * Unicode or zawgyi-one-Thin.ttf with other text turned into Zawgyi. Older devices only get the
 * Phetsarath face.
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

public class TVRobotoThin extends AppCompatTextView {
    private static final String FONT_NAME = "zawgyi-one-Thin.ttf";

    public TVRobotoThin(Context context) {
        super(context);
    }

    public TVRobotoThin(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TVRobotoThin(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // Converts the text to the encoding of the chosen font (Unicode or Zawgyi)
        if (Build.VERSION.SDK_INT < 15) {
            setTypeface(TypefaceCache.getInstance().getTypeface(getContext(), "Phetsarath_OT.ttf"));
        } else {
            // The null default sits inside this branch only, so below SDK 15 a null text still
            // reaches super as null.
            if (text == null)
                text = "";
            if (PrefsHelper.isFontEnabled(getContext(), "user_font")) {
                if (DetectZawgyi.isZawgyi(text.toString()))
                    text = Rabbit.zg2uni(text.toString());
                setTypeface(TypefaceCache.getInstance().getTypeface(getContext(), "Pyidaungsu-2.5.2_Regular.ttf"));
            } else {
                // Example: with the preference off and text that isZawgyi accepts, no conversion
                // happens and only the Thin face is set.
                if (!DetectZawgyi.isZawgyi(text.toString()))
                    text = Rabbit.uni2zg(text.toString());
                setTypeface(TypefaceCache.getInstance().getTypeface(getContext(), FONT_NAME));
            }
        }
        super.setText(text, type);
    }
}
