/*
 * Edit text that converts text set on it and picks its face. Below API 15 it uses Phetsarath_OT
 * with no change. Otherwise, with user_font on, DetectZawgyi-flagged text goes through
 * Rabbit.zg2uni with the Pyidaungsu Regular face. With it off, unflagged text goes through
 * Rabbit.uni2zg with the FONT_NAME face.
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

public class EdRobotoRegular extends AppCompatEditText {

    private static final String FONT_NAME = "zawgyi-one-Regular.ttf";

    public EdRobotoRegular(Context context) {
        super(context);
    }

    public EdRobotoRegular(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public EdRobotoRegular(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Typed input changes the editable buffer without calling this. Only text set in code, or in
     * layout XML that TextView's constructor passes here, is converted and gets the face.
     */
    @Override
    public void setText(CharSequence text, BufferType type) {
        // null shows nothing, as on a plain text view.
        if (text == null) text = "";
        if (Build.VERSION.SDK_INT < 15) {
            Typeface tf = TypefaceCache.getInstance().getTypeface(getContext(), "Phetsarath_OT.ttf");
            this.setTypeface(tf);
        } else {
            // The preference is read on every call, so a change to user_font applies from the next
            // text set.
            if (PrefsHelper.isFontEnabled(getContext(), "user_font")) {
                if (DetectZawgyi.isZawgyi(text.toString())) {
                    text = Rabbit.zg2uni(text.toString());
                }
                Typeface tf = TypefaceCache.getInstance().getTypeface(getContext(), "Pyidaungsu-2.5.2_Regular.ttf");
                this.setTypeface(tf);
            } else {
                if (!DetectZawgyi.isZawgyi(text.toString())) {
                    text = Rabbit.uni2zg(text.toString());
                }
                Typeface tf = TypefaceCache.getInstance().getTypeface(getContext(), FONT_NAME);
                this.setTypeface(tf);
            }
        }
        super.setText(text, type);
    }
}
