/* Stand-in for the billing client library: written from the calls of the site, not the original. */
package ru.seltevo.common.ref;

import java.lang.ref.Reference;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.Function;

/** A thread-safe map whose keys and values may be held by weak or soft references. */
public class ConcurrentReferenceHashMap<K, V> {

    public enum ReferenceType { STRONG, WEAK, SOFT }

    private final Map<K, Object> map;
    private final ReferenceType valueType;

    public ConcurrentReferenceHashMap(ReferenceType keyType, ReferenceType valueType) {
        this.map = keyType == ReferenceType.STRONG ? new HashMap<>() : new WeakHashMap<>();
        this.valueType = valueType;
    }

    @SuppressWarnings("unchecked")
    public synchronized V get(K key) {
        Object value = map.get(key);
        return value instanceof Reference ? ((Reference<V>) value).get() : (V) value;
    }

    public synchronized void put(K key, V value) {
        map.put(key, valueType == ReferenceType.SOFT ? new SoftReference<>(value)
                : valueType == ReferenceType.WEAK ? new WeakReference<>(value) : value);
    }

    public synchronized V computeIfAbsent(K key, Function<? super K, ? extends V> mappingFunction) {
        V value = get(key);
        if (value == null) {
            value = mappingFunction.apply(key);
            put(key, value);
        }
        return value;
    }
}
