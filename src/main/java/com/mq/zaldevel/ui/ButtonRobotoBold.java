/*
 * Button whose every setText call first chooses a typeface and may rewrite the text. Below API 15
 * the text stays as given and the Phetsarath_OT face is used. Otherwise the user_font preference
 * is read on each call through PrefsHelper.isFontEnabled. When it is on, text that DetectZawgyi
 * flags is converted with Rabbit.zg2uni and the Pyidaungsu Bold face is set; when it is off, text
 * it does not flag is converted with Rabbit.uni2zg and the FONT_NAME face is set.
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

public class ButtonRobotoBold extends AppCompatButton {

    private static final String FONT_NAME = "zawgyi-one-Bold.ttf";

    public ButtonRobotoBold(Context context) {
        super(context);
    }

    public ButtonRobotoBold(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ButtonRobotoBold(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * TextView's constructor calls this with the inflated text, so the conversion also applies to
     * text given in layout XML. Because the preference is read here, a change to user_font affects
     * a button only at its next setText.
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
                Typeface tf = TypefaceCache.getInstance().getTypeface(getContext(), "Pyidaungsu-2.5.2_Bold.ttf");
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
