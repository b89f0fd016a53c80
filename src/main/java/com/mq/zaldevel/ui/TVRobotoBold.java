/*
 * Bold text view that reconverts its text whenever setText is called. The "user_font" preference
 * selects either Pyidaungsu Bold with Unicode text or zawgyi-one-Bold.ttf with Zawgyi text.
 * Devices below SDK 15 get the Phetsarath face with the text left as passed. Typefaces are fetched
 * through TypefaceCache rather than loaded here.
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

public class TVRobotoBold extends AppCompatTextView {
    private static final String FONT_NAME = "zawgyi-one-Bold.ttf";

    public TVRobotoBold(Context context) {
        super(context);
    }

    public TVRobotoBold(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TVRobotoBold(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // null shows nothing, as on a plain text view.
        if (text == null) text = "";
        // Converts the text to the encoding of the chosen font (Unicode or Zawgyi)
        if (Build.VERSION.SDK_INT < 15) {
            setTypeface(TypefaceCache.getInstance().getTypeface(getContext(), "Phetsarath_OT.ttf"));
        } else {
            if (PrefsHelper.isFontEnabled(getContext(), "user_font")) {
                // The empty-string default above lets toString and isZawgyi run here without a
                // null check.
                if (DetectZawgyi.isZawgyi(text.toString()))
                    text = Rabbit.zg2uni(text.toString());
                setTypeface(TypefaceCache.getInstance().getTypeface(getContext(), "Pyidaungsu-2.5.2_Bold.ttf"));
            } else {
                // Example: with the preference off, text that isZawgyi rejects is passed through
                // uni2zg, and text it accepts is kept as is before the Bold face is set.
                if (!DetectZawgyi.isZawgyi(text.toString()))
                    text = Rabbit.uni2zg(text.toString());
                setTypeface(TypefaceCache.getInstance().getTypeface(getContext(), FONT_NAME));
            }
        }
        super.setText(text, type);
    }
}
