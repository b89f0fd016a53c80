/*
 * Provides a static helper that hands back the given parameter map unchanged.
 */
package com.mq.zaldevel.api;

import java.util.Map;

public final class ApiHelper {
    public static Map<String, Object> wrapParams(String action , Map<String ,Object> data){
        return data;
    }
}
