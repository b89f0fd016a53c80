/*
 * Chat input field that tells a listener when the back key arrives before the input method sees
 * it. It converts text set in code the same way as the other font widgets: Phetsarath_OT below API
 * 15, otherwise user_font selects Rabbit.zg2uni with the Pyidaungsu Regular face or Rabbit.uni2zg
 * with the FONT_NAME face.
 */
package com.mq.zaldevel.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.view.KeyEvent;

import androidx.appcompat.widget.AppCompatEditText;

import com.mq.detectzawgyi.DetectZawgyi;
import com.mq.zaldevel.ui.unicode.Rabbit;
import com.mq.zaldevel.util.PrefsHelper;
import com.mq.zaldevel.util.TypefaceCache;

public class EditTextChat extends AppCompatEditText {

    public EditTextChat(Context context) {
        super(context);
    }

    public EditTextChat(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public EditTextChat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The key event's action is not checked, so the listener runs for both the down and the up
     * event of one back press. The event still goes on to super, so it is not consumed here.
     */
    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && onKeyBackListener != null) {
            onKeyBackListener.onPress();
        }
        return super.onKeyPreIme(keyCode, event);
    }

    /**
     * This is null until setOnKeyBackListener is called, and the null check in onKeyPreIme makes
     * that case a no-op.
     */
    private OnKeyBackListener onKeyBackListener;

    public void setOnKeyBackListener(OnKeyBackListener onKeyBackListener) {
        this.onKeyBackListener = onKeyBackListener;
    }

    public interface OnKeyBackListener {
        void onPress();
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        if (Build.VERSION.SDK_INT < 15) {
            Typeface tf = TypefaceCache.getInstance().getTypeface(getContext(), "Phetsarath_OT.ttf");
            this.setTypeface(tf);
        } else {
            if (PrefsHelper.isFontEnabled(getContext(), "user_font")) {
                // A null text skips the check, and TextView shows null as empty.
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

    private static final String FONT_NAME = "zawgyi-one-Regular.ttf";
}
