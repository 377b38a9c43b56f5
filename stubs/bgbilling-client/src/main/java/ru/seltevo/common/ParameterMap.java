/* Stand-in for the billing client library: written from the calls of the site, not the original. */
package ru.seltevo.common;

/** Read access to string settings. */
public abstract class ParameterMap {

    public abstract String get(String key);

    public String get(String key, String def) {
        String value = get(key);
        return value != null ? value : def;
    }

    public int getInt(String key, int def) {
        return Utils.parseInt(get(key), def);
    }
}
