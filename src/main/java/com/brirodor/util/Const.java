/*
 * Shared constants: font asset file names, a log tag, a chat page file name, and the API level at
 * or below which the custom views use FONT_PHET.
 */
package com.brirodor.util;

public class Const {

    public static final String VIETTEL_TAG = "viettel";

    public static final String FONT_ROBOTO_BOLD = "zawgyi-one-Bold.ttf";
    public static final String FONT_ROBOTO_MEDIUM = "zawgyi-one-Medium.ttf";
    public static final String FONT_ROBOTO_REGULAR = "zawgyi-one-Regular.ttf";
    public static final String FONT_PHET = "Phetsarath_OT.ttf";

    public static final String CHAT_HTML_FILE = "chat.html";
    public static final int MIN_SDK_TO_CHANGE_FONT = 15;

    private Const() {
    }

}
