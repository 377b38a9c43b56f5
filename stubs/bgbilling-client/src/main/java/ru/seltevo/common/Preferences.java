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

    @Override
    public String get(String key) {
        return map.get(key);
    }
}
