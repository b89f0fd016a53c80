/*
 * Light italic text view that converts its text to match the font chosen at each setText call.
 * Null becomes an empty string first. Devices below SDK 15 then get the Phetsarath face with the
 * text unchanged. Newer devices follow the "user_font" preference to either Pyidaungsu Regular
 * with Unicode text or zawgyi-one-LightItalic.ttf with Zawgyi text.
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

public class TVRobotoLightItalic extends AppCompatTextView {
    private static final String FONT_NAME = "zawgyi-one-LightItalic.ttf";

    public TVRobotoLightItalic(Context context) {
        super(context);
    }

    public TVRobotoLightItalic(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TVRobotoLightItalic(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // Converts the text to the encoding of the chosen font (Unicode or Zawgyi)
        if (text == null) text = "";
        // The SDK test comes after the null default, so even old devices pass an empty string, not
        // null, to super.
        if (Build.VERSION.SDK_INT < 15) {
            setTypeface(TypefaceCache.getInstance().getTypeface(getContext(), "Phetsarath_OT.ttf"));
        } else {
            if (PrefsHelper.isFontEnabled(getContext(), "user_font")) {
                if (DetectZawgyi.isZawgyi(text.toString()))
                    text = Rabbit.zg2uni(text.toString());
                setTypeface(TypefaceCache.getInstance().getTypeface(getContext(), "Pyidaungsu-2.5.2_Regular.ttf"));
            } else {
                if (!DetectZawgyi.isZawgyi(text.toString()))
                    text = Rabbit.uni2zg(text.toString());
                // TypefaceCache is consulted on every call, so the face follows any change in the
                // preference at the next setText.
                setTypeface((TypefaceCache.getInstance().getTypeface(getContext(), FONT_NAME)));
            }
        }
        super.setText(text, type);
    }
}
