/* Stand-in for the billing client library: written from the calls of the site, not the original. */
package ru.seltevo.common.model;

import jakarta.xml.bind.annotation.adapters.XmlAdapter;
import jakarta.xml.bind.annotation.adapters.XmlJavaTypeAdapter;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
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

    @XmlJavaTypeAdapter(Adapter.class)
    public Map<K, V> getMap() {
        return map;
    }

    public void setMap(Map<K, V> map) {
        this.map = map;
    }

    /** One entry of the map on the wire; a list value travels as its items, as JAXB knows no bare list. */
    public static class Entry {
        public Object key;
        public Object value;
        public boolean list;
        public List<Object> item;
    }

    public static class Entries {
        public List<Entry> entry = new ArrayList<>();
    }

    /** The map as a list of entries, the way JAXB writes a map, with list values kept as lists. */
    public static class Adapter extends XmlAdapter<Entries, Map<Object, Object>> {

        @Override
        public Map<Object, Object> unmarshal(Entries entries) {
            Map<Object, Object> map = new HashMap<>();
            for (Entry entry : entries.entry) {
                map.put(entry.key, entry.list ? (entry.item != null ? entry.item : new ArrayList<>()) : entry.value);
            }
            return map;
        }

        @Override
        public Entries marshal(Map<Object, Object> map) {
            Entries entries = new Entries();
            for (Map.Entry<Object, Object> e : map.entrySet()) {
                Entry entry = new Entry();
                entry.key = e.getKey();
                if (e.getValue() instanceof List) {
                    entry.list = true;
                    entry.item = new ArrayList<>((List<?>) e.getValue());
                } else {
                    entry.value = e.getValue();
                }
                entries.entry.add(entry);
            }
            return entries;
        }
    }
}
