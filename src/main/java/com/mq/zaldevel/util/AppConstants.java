/*
 * Static configuration values read across the app. Most fields are non-final statics, so any code
 * can change them while the app runs.
 */
package com.mq.zaldevel.util;

public final class AppConstants {

    public static final String[] signs = {"+", "-", " "};
    public static final String[] codes = {"95", "0"};
    public static final String[] placeholders = {"", ""};
    public static final Boolean useRechargeDialog = false;

    /**
     * Keeps only the first three characters, so "1.1.0" becomes "1.1".
     */
    public static final String version = "1.1.0".substring(0, 3);

    public static String typeCall = "CALL";
    public static String typeSms = "SMS";
    public static String typeData = "DATA";
    public static String typeOthers = "OTHERS";

    public static long serviceId = 112388810;

    public static String phoneNumber = "9900000000";

    public static String brandCode = "SEFLCARE";

    public static String brandName = "SEFLCARE";

    public static int cropOutputHeight = 400;

    public static boolean enableTracking = true;

    public static boolean enableCache = true;

}
