/*
 * Edit text whose setText picks a face and may convert the text. Below API 15 it uses
 * Phetsarath_OT with no change. Otherwise, with user_font on, DetectZawgyi-flagged text goes
 * through Rabbit.zg2uni under the Pyidaungsu Regular face. With it off, unflagged text goes
 * through Rabbit.uni2zg under the FONT_NAME face.
 */
package com.mq.zaldevel.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import com.mq.detectzawgyi.DetectZawgyi;
import com.mq.zaldevel.ui.unicode.Rabbit;
import com.mq.zaldevel.util.PrefsHelper;
import com.mq.zaldevel.util.TypefaceCache;

public class EdRobotoMedium extends AppCompatEditText {
    public EdRobotoMedium(Context context) {
        super(context);
    }

    public EdRobotoMedium(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public EdRobotoMedium(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only setText calls pass through here, including the one TextView's constructor makes for XML
     * text. Characters the user types edit the buffer directly and are not converted.
     */
    @Override
    public void setText(CharSequence text, BufferType type) {
        if (Build.VERSION.SDK_INT < 15) {
            Typeface tf = TypefaceCache.getInstance().getTypeface(getContext(), "Phetsarath_OT.ttf");
            this.setTypeface(tf);
        } else {
            if (PrefsHelper.isFontEnabled(getContext(), "user_font")) {
                // A null text skips conversion, and TextView shows it as empty.
                if (text != null && DetectZawgyi.isZawgyi(text.toString())) {
                    text = Rabbit.zg2uni(text.toString());
                }
                Typeface tf = TypefaceCache.getInstance().getTypeface(getContext(), "Pyidaungsu-2.5.2_Regular.ttf");
                this.setTypeface(tf);
            } else {
                if (text != null && !DetectZawgyi.isZawgyi(text.toString())) {
                    text = Rabbit.uni2zg(text.toString());
                }
                Typeface tf = TypefaceCache.getInstance().getTypeface(getContext(), FONT_NAME);
                this.setTypeface(tf);
            }
        }
        super.setText(text, type);
    }

    private static final String FONT_NAME = "zawgyi-one-Medium.ttf";
}
