/* Stand-in for the billing client library: written from the calls of the site, not the original. */
package ru.seltevo.common.model;

import jakarta.xml.bind.annotation.adapters.XmlAdapter;
import jakarta.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A map wrapped in a bean, so that it can travel through a web service. A value may also be a list of dates, which
 * travels as such.
 */
public class MapHolder<K, V> implements Serializable {

    private static final long serialVersionUID = 1L;

    private Map<K, V> map = new HashMap<>();

    public MapHolder() {
    }

    public MapHolder(Map<K, V> map) {
        this.map = map;
    }

    @XmlJavaTypeAdapter(Entries.Adapter.class)
    public Map<K, V> getMap() {
        return map;
    }

    public void setMap(Map<K, V> map) {
        this.map = map;
    }

    /** The map as the XML carries it: entries of a key and either a value or a list of dates. */
    public static class Entries {

        public List<Entry> entry = new ArrayList<>();

        public static class Entry {
            public Object key;
            public Object value;
            public List<Date> dates;
        }

        public static class Adapter extends XmlAdapter<Entries, Map<Object, Object>> {

            @Override
            public Map<Object, Object> unmarshal(Entries entries) {
                Map<Object, Object> map = new LinkedHashMap<>();
                for (Entry entry : entries.entry) {
                    map.put(entry.key, entry.dates != null ? entry.dates : entry.value);
                }
                return map;
            }

            @Override
            @SuppressWarnings("unchecked")
            public Entries marshal(Map<Object, Object> map) {
                Entries entries = new Entries();
                map.forEach((key, value) -> {
                    Entry entry = new Entry();
                    entry.key = key;
                    if (value instanceof List) {
                        entry.dates = new ArrayList<>((List<Date>) value);
                    } else {
                        entry.value = value;
                    }
                    entries.entry.add(entry);
                });
                return entries;
            }
        }
    }
}
