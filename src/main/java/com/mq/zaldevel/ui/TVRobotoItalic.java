/*
 * Italic text view that keeps its text in step with the chosen font each time setText runs. With
 * "user_font" enabled, text detected as Zawgyi becomes Unicode and Pyidaungsu Regular is set. With
 * it disabled, any other text becomes Zawgyi and zawgyi-one-Italic.ttf is set. Below SDK 15 only
 * the Phetsarath face is applied.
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

public class TVRobotoItalic extends AppCompatTextView {
    private static final String FONT_NAME = "zawgyi-one-Italic.ttf";

    public TVRobotoItalic(Context context) {
        super(context);
    }

    public TVRobotoItalic(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TVRobotoItalic(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * This also runs for XML text during construction, because TextView's constructor calls
     * setText.
     */
    @Override
    public void setText(CharSequence text, BufferType type) {
        // Converts the text to the encoding of the chosen font (Unicode or Zawgyi)
        if (Build.VERSION.SDK_INT < 15) {
            setTypeface(TypefaceCache.getInstance().getTypeface(getContext(), "Phetsarath_OT.ttf"));
        } else {
            if (PrefsHelper.isFontEnabled(getContext(), "user_font")) {
                // A null text skips conversion in both branches and is handed to super as null.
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
