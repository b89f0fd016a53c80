/*
 * Light-weight text view whose setText picks a typeface and rewrites the text's encoding to fit
 * it. The "user_font" preference is read on every call and chooses either Pyidaungsu Regular with
 * Zawgyi-to-Unicode conversion or zawgyi-one-Light.ttf with Unicode-to-Zawgyi conversion. Below
 * SDK 15 the Phetsarath face is set and no conversion happens.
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

public class TVRobotoLight extends AppCompatTextView {
    private static final String FONT_NAME = "zawgyi-one-Light.ttf";

    public TVRobotoLight(Context context) {
        super(context);
    }

    public TVRobotoLight(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TVRobotoLight(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // Converts the text to the encoding of the chosen font (Unicode or Zawgyi)
        if (Build.VERSION.SDK_INT < 15) {
            setTypeface(TypefaceCache.getInstance().getTypeface(getContext(), "Phetsarath_OT.ttf"));
        } else {
            if (PrefsHelper.isFontEnabled(getContext(), "user_font")) {
                // The null guard here and in the else branch leaves a null text unconverted, and
                // super then receives null.
                if (text != null && DetectZawgyi.isZawgyi(text.toString()))
                    text = Rabbit.zg2uni(text.toString());
                setTypeface(TypefaceCache.getInstance().getTypeface(getContext(), "Pyidaungsu-2.5.2_Regular.ttf"));
            } else {
                // Example: with the preference off and text that isZawgyi accepts, the text stays
                // as given and only the Light face is set.
                if (text != null && !DetectZawgyi.isZawgyi(text.toString()))
                    text = Rabbit.uni2zg(text.toString());
                setTypeface((TypefaceCache.getInstance().getTypeface(getContext(), FONT_NAME)));
            }
        }
        super.setText(text, type);
    }
}
