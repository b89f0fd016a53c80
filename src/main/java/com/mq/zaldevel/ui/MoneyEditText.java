/*
 * Money input field that rewrites each change as the digits it contains, formatted by
 * UiUtils.formatMoney. It holds the caret before a tail of lengthUnit characters, and any deletion
 * while the text is longer than lengthUnit clears the whole field.
 */
package com.mq.zaldevel.ui;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import com.mq.zaldevel.util.UiUtils;
import com.vtg.app.mymytel.R;

public class MoneyEditText extends EdRobotoRegular {

    public MoneyEditText(Context context) {
        super(context);
        // textWatcher is already set here because field initializers run right after super().
        // lengthUnit is the currency_unit length plus one, so a three-character unit gives 4.
        addTextChangedListener(textWatcher);
        lengthUnit = getContext().getResources().getString(R.string.currency_unit).length() + 1;
    }

    public MoneyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTextChangedListener(textWatcher);
        lengthUnit = getContext().getResources().getString(R.string.currency_unit).length() + 1;
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);

        // With text longer than lengthUnit, the two checks pin the caret to length minus
        // lengthUnit; for length 9 and lengthUnit 4 it goes to 5. The setSelection call re-enters
        // here and then finds the caret in place.
        if (getText().toString().length() > lengthUnit) {
            if (getSelectionEnd() > getText().toString().length() - lengthUnit) {
                setSelection(getText().toString().length() - lengthUnit);
            }
            if (getSelectionEnd() < getText().toString().length() - lengthUnit) {
                setSelection(getText().toString().length() - lengthUnit);
            }
        }

        if (isTouch) {
            isTouch = false;
            lastSelection = getSelectionEnd();
        }


    }

    boolean isTouch = false;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        isTouch = true;
        return super.onTouchEvent(event);
    }

    private int lengthUnit = 0;
    private int countDot = 0;

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            textBefore = s.toString();

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // A count below 1 means characters were removed and none added. The setText("") call
            // re-enters this method with empty text, takes the else branch and returns at the
            // length check.
            if (count < 1 && s.length() > lengthUnit) {
                setText("");
                setSelection(0);
                lastSelection = 0;
            } else {
                if (s.toString().length() == 0) return;

                String valueInput = s.toString().replaceAll("[^0-9]", "");
                String newText = "";
                if (valueInput.length() > 0) {
                    try {
                        // A digit run too long for a long throws NumberFormatException, and the
                        // change is left as typed.
                        newText = UiUtils.formatMoney(getContext(), Long.valueOf(valueInput).longValue());
                    } catch (NumberFormatException e) {
                        return;
                    }
                }
                // setText below re-enters this watcher. The nesting ends once the formatted text
                // matches the text shown before the change.
                if (textBefore.equals(newText)) return;
                if (newText.length() > 20) return;
                setText(newText);
                lastSelection = lastSelection + 1;
                if (lastSelection > getText().length() - lengthUnit) {
                    lastSelection = getText().length() - lengthUnit;
                }
                if (lastSelection > getText().length()) {
                    lastSelection = getText().length();
                }
                if (lastSelection < 0) {
                    lastSelection = 0;
                }
                setSelection(lastSelection);
            }
            Log.e("SELECTION", lastSelection + "");
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    private String textBefore = "";
    private int lastSelection = 0;
}
