/*
 * Static helpers for form input: focusing an EditText whose text is empty or only whitespace,
 * matching text against the platform email pattern, capping an EditText's length, and rewriting a
 * phone number string with the sign, code and placeholder arrays from AppConstants.
 */
package com.mq.zaldevel.util;

import android.content.Context;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Patterns;
import android.widget.EditText;

public final class InputValidator {

    public static boolean requestFocusIfEmpty(EditText editText) {
        try {
            // Text that is empty, or made only of whitespace such as three spaces, takes focus and
            // returns true; any exception, such as one from a null EditText, yields false.
            if (TextUtils.isEmpty(editText.getText())) {
                editText.requestFocus();
                return true;
            } else if (editText.getText().toString().trim().length() == 0) {
                editText.requestFocus();
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    public static boolean isValidEmail(String text) {
        return Patterns.EMAIL_ADDRESS.matcher(text).matches();
    }

    public static void setMaxLength(EditText editText, int length) {
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(length)});
    }

    public static String stripPrefixes(String msisdn) {
        if (msisdn == null) return "";
        for (String sign : AppConstants.signs) {
            msisdn = msisdn.replace(sign, "");
        }

        // codes and placeholders are parallel arrays tried in order, so a later code is tested
        // against the already rewritten string; replaceFirst reads each code as a regular
        // expression.
        for (int i = 0; i < AppConstants.codes.length; i++) {
            if (msisdn.startsWith(AppConstants.codes[i])) {
                msisdn = msisdn.replaceFirst(AppConstants.codes[i], AppConstants.placeholders[i]);
            }
        }

        return msisdn;
    }

    public static boolean checkInput(Context context, EditText editText) {
        return true;
    }
}
