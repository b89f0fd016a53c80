/*
 * Button whose setText picks a face and may convert the text. Below API 15 it uses Phetsarath_OT
 * and leaves the text unchanged. Otherwise, when PrefsHelper.isFontEnabled reports user_font on,
 * text flagged by DetectZawgyi goes through Rabbit.zg2uni and the Pyidaungsu Regular face is set.
 * When it is off, unflagged text goes through Rabbit.uni2zg and the FONT_NAME face is set.
 */
package com.mq.zaldevel.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import com.mq.detectzawgyi.DetectZawgyi;
import com.mq.zaldevel.ui.unicode.Rabbit;
import com.mq.zaldevel.util.PrefsHelper;
import com.mq.zaldevel.util.TypefaceCache;

public class ButtonRobotoMedium extends AppCompatButton {
    public ButtonRobotoMedium(Context context) {
        super(context);
    }

    public ButtonRobotoMedium(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ButtonRobotoMedium(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * This also runs from TextView's constructor for text given in layout XML. FONT_NAME is
     * static, so it is already set by then.
     */
    @Override
    public void setText(CharSequence text, BufferType type) {
        if (Build.VERSION.SDK_INT < 15) {
            Typeface tf = TypefaceCache.getInstance().getTypeface(getContext(), "Phetsarath_OT.ttf");
            this.setTypeface(tf);
        } else {
            if (PrefsHelper.isFontEnabled(getContext(), "user_font")) {
                // A null text skips both checks and reaches super.setText as null, which TextView
                // shows as empty.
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

    /**
     * Applies the same rule to the text already shown, but reads user_font through
     * PrefsHelper.getBoolean with false as the default. Each this.setText call re-enters the
     * override above, which checks the converted text again.
     */
    private void initFont() {
        if (Build.VERSION.SDK_INT < 15) {
            Typeface tf = TypefaceCache.getInstance().getTypeface(getContext(), "Phetsarath_OT.ttf");
            this.setTypeface(tf);
        } else {
            if (PrefsHelper.getBoolean(getContext(), "user_font", false)) {
                if (DetectZawgyi.isZawgyi(this.getText().toString())) {
                    this.setText(Rabbit.zg2uni(this.getText().toString()));
                }
                Typeface tf = TypefaceCache.getInstance().getTypeface(getContext(), "Pyidaungsu-2.5.2_Regular.ttf");
                this.setTypeface(tf);
            } else {
                if (!DetectZawgyi.isZawgyi(this.getText().toString())) {
                    this.setText(Rabbit.uni2zg(this.getText().toString()));
                }
                Typeface tf = TypefaceCache.getInstance().getTypeface(getContext(), FONT_NAME);
                this.setTypeface(tf);
            }
        }
    }
}
