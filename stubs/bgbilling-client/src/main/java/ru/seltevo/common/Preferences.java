/* Stand-in for the billing client library: written from the calls of the site, not the original. */
package ru.seltevo.common;

import java.util.HashMap;
import java.util.Map;

/** Settings held in a map. */
public class Preferences extends ParameterMap {

    private final Map<String, String> map;

    public Preferences() {
        this(Map.of());
    }

    public Preferences(Map<String, String> map) {
        this.map = new HashMap<>(map);
    }

    /** Lines "key=value" separated by the delimiter. */
    public Preferences(String data, String delimiter) {
        this.map = new HashMap<>();
        for (String line : data.split(java.util.regex.Pattern.quote(delimiter))) {
            int eq = line.indexOf('=');
            if (eq > 0) {
                map.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
            }
        }
    }

    @Override
    public String get(String key) {
        return map.get(key);
    }
}
