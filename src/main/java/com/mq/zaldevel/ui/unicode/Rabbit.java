/*
 * Wraps the myanmar-tools transliterators. Each converter is created once, when the class loads,
 * and every zg2uni or uni2zg call reuses it.
 */
package com.mq.zaldevel.ui.unicode;

import com.google.myanmartools.TransliterateU2Z;
import com.google.myanmartools.TransliterateZ2U;

/**
 * Converts Myanmar text between the Zawgyi and the Unicode encoding.
 */
public class Rabbit {
    private static final TransliterateZ2U Z2U = new TransliterateZ2U("Zawgyi to Unicode");
    private static final TransliterateU2Z U2Z = new TransliterateU2Z("Unicode to Zawgyi");

    public static String zg2uni(String input) {
        return Z2U.convert(input);
    }

    public static String uni2zg(String input) {
        return U2Z.convert(input);
    }
}
