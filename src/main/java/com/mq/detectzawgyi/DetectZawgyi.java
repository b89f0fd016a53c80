/*
 * Calls native detect and treats scores of at least 0.999 as Zawgyi.
 */
package com.mq.detectzawgyi;

public class DetectZawgyi {
    static {
        System.loadLibrary("DetectZawgyi-jni");
    }
    static native double detect (String text);

    public static boolean isZawgyi(String text) {
        return detect(text) >= 0.999;
    }
}
