/*
 * Holds one mutable global debug flag, false by default.
 */
package com.mq.zaldevel.util;

public final class DebugConfig {
    public static boolean debugMode;
}
