/*
 * Sets the user_font preference, builds a widget on the application context, and passes text in
 * each encoding through setText. It then checks the stored text and the typeface. The typeface is
 * compared by identity with the one TypefaceCache returns, so the widgets must take their fonts
 * from that shared cache.
 */
package com.mq.zaldevel.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;

import com.mq.zaldevel.util.PrefsHelper;
import com.mq.zaldevel.util.TypefaceCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The Roboto widgets show Myanmar text in the encoding and typeface of the "user_font" setting,
 * whichever encoding the text arrives in.
 */
@RunWith(RobolectricTestRunner.class)
public class MyanmarTextWidgetTest {
    /**
     * The same text in the two encodings. Each test feeds one constant and expects the other back,
     * then feeds the expected one to check that it is kept as it is.
     */
    private static final String UNICODE = "ကျေးဇူးတင်ပါသည်။ မင်္ဂလာပါ";
    private static final String ZAWGYI = "ေက်းဇူးတင္ပါသည္။ မဂၤလာပါ";

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void userFontOn_showsUnicodeInPyidaungsu() {
        PrefsHelper.setFontEnabled(context, "user_font", true);
        TVRobotoBold view = new TVRobotoBold(context);

        view.setText(ZAWGYI);
        assertEquals(UNICODE, view.getText().toString());
        assertSame(TypefaceCache.getInstance().getTypeface(context, "Pyidaungsu-2.5.2_Bold.ttf"), view.getTypeface());

        view.setText(UNICODE);
        assertEquals(UNICODE, view.getText().toString());
    }

    @Test
    public void userFontOff_showsZawgyiInZawgyiOne() {
        PrefsHelper.setFontEnabled(context, "user_font", false);
        ButtonRobotoMedium button = new ButtonRobotoMedium(context);

        button.setText(UNICODE);
        assertEquals(ZAWGYI, button.getText().toString());
        assertSame(TypefaceCache.getInstance().getTypeface(context, "zawgyi-one-Medium.ttf"), button.getTypeface());

        button.setText(ZAWGYI);
        assertEquals(ZAWGYI, button.getText().toString());
    }
}
