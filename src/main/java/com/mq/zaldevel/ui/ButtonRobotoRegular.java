/*
 * Button that, on each setText, sets a typeface and may convert the text. Below API 15 it uses the
 * Phetsarath_OT face with the text as given. Otherwise, with user_font on (per
 * PrefsHelper.isFontEnabled), DetectZawgyi-flagged text is passed through Rabbit.zg2uni and the
 * Pyidaungsu Regular face is set. With it off, unflagged text is passed through Rabbit.uni2zg and
 * the FONT_NAME face is set.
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

public class ButtonRobotoRegular extends AppCompatButton {

    private static final String FONT_NAME = "zawgyi-one-Regular.ttf";

    public ButtonRobotoRegular(Context context) {
        super(context);
    }

    public ButtonRobotoRegular(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ButtonRobotoRegular(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Runs for every text change made in code, and from TextView's constructor with the text from
     * layout XML. The preference is read and the typeface set again on each call, so toggling
     * user_font changes a button only at its next setText.
     */
    @Override
    public void setText(CharSequence text, BufferType type) {
        // null shows nothing, as on a plain text view.
        if (text == null) text = "";
        if (Build.VERSION.SDK_INT < 15) {
            Typeface tf = TypefaceCache.getInstance().getTypeface(getContext(), "Phetsarath_OT.ttf");
            this.setTypeface(tf);
        } else {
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

    /**
     * Reworks the current text in place. It reads user_font through PrefsHelper.getBoolean,
     * default false, instead of isFontEnabled. It then calls this.setText, which runs the override
     * above and so checks the converted text a second time before it is shown.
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
