/* Stand-in for the billing client library: written from the calls of the site, not the original. */
package ru.seltevo.common.model;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.adapters.XmlAdapter;
import jakarta.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import javax.xml.datatype.XMLGregorianCalendar;

/** A map wrapped in a bean, so that it can travel through a web service; a value may be a list. */
public class MapHolder<K, V> implements Serializable {

    private static final long serialVersionUID = 1L;

    private Map<K, V> map = new HashMap<>();

    public MapHolder() {
    }

    public MapHolder(Map<K, V> map) {
        this.map = map;
    }

    @XmlJavaTypeAdapter(EntriesAdapter.class)
    public Map<K, V> getMap() {
        return map;
    }

    public void setMap(Map<K, V> map) {
        this.map = map;
    }

    /** The entries of the map as they travel: a list value goes as its items. */
    public static class Entries {

        @XmlElement(name = "entry")
        public List<Entry> entries = new ArrayList<>();
    }

    public static class Entry {

        public Object key;
        public Object value;
        @XmlAttribute
        public boolean list;
        @XmlElement(name = "item")
        public List<Object> items;
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    public static class EntriesAdapter extends XmlAdapter<Entries, Map> {

        @Override
        public Entries marshal(Map map) {
            Entries result = new Entries();
            for (Object o : map.entrySet()) {
                Map.Entry e = (Map.Entry) o;
                Entry entry = new Entry();
                entry.key = e.getKey();
                if (e.getValue() instanceof List) {
                    entry.list = true;
                    entry.items = new ArrayList<>((List) e.getValue());
                } else {
                    entry.value = e.getValue();
                }
                result.entries.add(entry);
            }
            return result;
        }

        @Override
        public Map unmarshal(Entries entries) {
            Map result = new LinkedHashMap<>();
            for (Entry entry : entries.entries) {
                result.put(entry.key, entry.list ? (entry.items != null ? entry.items.stream().map(EntriesAdapter::value).collect(Collectors.toList()) : new ArrayList<>()) : value(entry.value));
            }
            return result;
        }

        /** A date travels as xs:dateTime, which arrives as an XMLGregorianCalendar: it is handed on as the Date it was. */
        private static Object value(Object value) {
            return value instanceof XMLGregorianCalendar ? ((XMLGregorianCalendar) value).toGregorianCalendar().getTime() : value;
        }
    }
}
