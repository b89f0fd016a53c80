// Stand-in for liblinphone's org.linphone.core.LpConfig (3.x Java API; the native library is not served):
// the core's settings, kept in memory.
package org.linphone.core;

import java.util.HashMap;
import java.util.Map;

public class LpConfig {
    private final Map<String, Integer> ints = new HashMap<>();

    public void setInt(String section, String key, int value) {
        ints.put(section + "/" + key, value);
    }
}
