package com.mq.zaldevel.util;

import java.text.Normalizer;

public final class StringUtils {

    /**
     * Drops accents so that searches match without them: "Hà Nội" gives "Ha Noi". Other scripts
     * are left as they are.
     */
    public static String normalize(String text) {
        return Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
    }
}
