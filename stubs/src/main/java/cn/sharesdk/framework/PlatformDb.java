/*
 * Stand-in for ShareSDK's PlatformDb (cn.sharesdk.framework): what a platform keeps of the signed-in user.
 */
package cn.sharesdk.framework;

import java.util.HashMap;
import java.util.Map;

public class PlatformDb {

    private final Map<String, String> values = new HashMap<>();

    public String get(String key) {
        return values.get(key);
    }

    void putAll(Map<String, Object> user) {
        for (Map.Entry<String, Object> e : user.entrySet()) {
            values.put(e.getKey(), String.valueOf(e.getValue()));
        }
    }

    void clear() {
        values.clear();
    }
}
