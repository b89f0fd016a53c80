/*
 * Medium-weight text view that chooses its typeface and its text encoding together inside setText.
 * Null is first replaced by an empty string. Devices below SDK 15 then get Phetsarath with the
 * text untouched. Otherwise "user_font" decides between Pyidaungsu Regular with Zawgyi text
 * converted to Unicode and zawgyi-one-Medium.ttf with non-Zawgyi text converted to Zawgyi.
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

public class TVRobotoMedium extends AppCompatTextView {
    private static final String FONT_NAME = "zawgyi-one-Medium.ttf";

    public TVRobotoMedium(Context context) {
        super(context);
    }

    public TVRobotoMedium(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TVRobotoMedium(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // This guarantees a non-null value for the toString calls in the detection checks below.
        if (text == null) text = "";
        // Converts the text to the encoding of the chosen font (Unicode or Zawgyi)
        if (Build.VERSION.SDK_INT < 15) {
            setTypeface(TypefaceCache.getInstance().getTypeface(getContext(), "Phetsarath_OT.ttf"));
        } else {
            if (PrefsHelper.isFontEnabled(getContext(), "user_font")) {
                if (DetectZawgyi.isZawgyi(text.toString()))
                    text = Rabbit.zg2uni(text.toString());
                setTypeface(TypefaceCache.getInstance().getTypeface(getContext(), "Pyidaungsu-2.5.2_Regular.ttf"));
            } else {
                // Example: with the preference off, text that isZawgyi rejects goes through uni2zg
                // before it reaches super.
                if (!DetectZawgyi.isZawgyi(text.toString()))
                    text = Rabbit.uni2zg(text.toString());
                setTypeface(TypefaceCache.getInstance().getTypeface(getContext(), FONT_NAME));
            }
        }
        super.setText(text, type);
    }
}
