/* Stand-in for the billing client library: written from the calls of the site, not the original. */
package ru.seltevo.common.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/** A map wrapped in a bean, so that it can travel through a web service. */
public class MapHolder<K, V> implements Serializable {

    private static final long serialVersionUID = 1L;

    private Map<K, V> map = new HashMap<>();

    public MapHolder() {
    }

    public MapHolder(Map<K, V> map) {
        this.map = map;
    }

    public Map<K, V> getMap() {
        return map;
    }

    public void setMap(Map<K, V> map) {
        this.map = map;
    }
}
