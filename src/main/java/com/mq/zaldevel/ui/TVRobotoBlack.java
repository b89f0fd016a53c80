/*
 * Shows text in a font chosen on every setText call and rewrites the text to match that font's
 * encoding. Below SDK 15 the Phetsarath face is set and the text passes unchanged. Otherwise the
 * "user_font" preference picks either a Pyidaungsu face with Unicode text or zawgyi-one-Black.ttf
 * with Zawgyi text, and TypefaceCache supplies the face.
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

public class TVRobotoBlack extends AppCompatTextView {
    private static final String FONT_NAME = "zawgyi-one-Black.ttf";

    public TVRobotoBlack(Context context) {
        super(context);
    }

    public TVRobotoBlack(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TVRobotoBlack(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * TextView's constructor also calls this for text given in XML, so the preference is read on
     * that call and on each later one.
     */
    @Override
    public void setText(CharSequence text, BufferType type) {
        // Converts the text to the encoding of the chosen font (Unicode or Zawgyi)
        if (Build.VERSION.SDK_INT < 15) {
            setTypeface(TypefaceCache.getInstance().getTypeface(getContext(), "Phetsarath_OT.ttf"));
        } else {
            if (PrefsHelper.isFontEnabled(getContext(), "user_font")) {
                // A null text skips both detection checks and reaches super as null.
                if (text != null && DetectZawgyi.isZawgyi(text.toString()))
                    text = Rabbit.zg2uni(text.toString());
                setTypeface(TypefaceCache.getInstance().getTypeface(getContext(), "Pyidaungsu-2.5.2_Regular.ttf"));
            } else {
                if (text != null && !DetectZawgyi.isZawgyi(text.toString()))
                    text = Rabbit.uni2zg(text.toString());
                setTypeface(TypefaceCache.getInstance().getTypeface(getContext(), FONT_NAME));
            }
        }

        super.setText(text, type);
    }
}
