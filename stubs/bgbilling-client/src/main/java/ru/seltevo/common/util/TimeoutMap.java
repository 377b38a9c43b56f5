/* Stand-in for the billing client library: written from the calls of the site, not the original. */
package ru.seltevo.common.util;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/** A map whose entries end at the time given with each put; a named background task drops ended entries. */
public class TimeoutMap<K, V> {

    private static final class Entry<V> {
        final V value;
        final long expires;

        Entry(V value, long expires) {
            this.value = value;
            this.expires = expires;
        }
    }

    /** Takes a null key, as a plain map does. */
    private final Map<K, Entry<V>> map = Collections.synchronizedMap(new HashMap<>());
    private final ScheduledExecutorService cleaner;

    public TimeoutMap(String name) {
        cleaner = Executors.newSingleThreadScheduledExecutor(runnable -> {
            Thread thread = new Thread(runnable, name);
            thread.setDaemon(true);
            return thread;
        });
        cleaner.scheduleWithFixedDelay(() -> {
            synchronized (map) {
                map.values().removeIf(e -> e.expires <= System.currentTimeMillis());
            }
        }, 1, 1, TimeUnit.MINUTES);
    }

    public V get(K key) {
        Entry<V> entry = map.get(key);
        return entry != null && entry.expires > System.currentTimeMillis() ? entry.value : null;
    }

    public V put(K key, V value, long expires) {
        Entry<V> old = map.put(key, new Entry<>(value, expires));
        return old != null && old.expires > System.currentTimeMillis() ? old.value : null;
    }

    /** Stores the value unless a live one is there, and returns that live one (null when stored). */
    public V putIfAbsent(K key, V value, long expires) {
        Entry<V> entry = map.compute(key, (k, old) -> old != null && old.expires > System.currentTimeMillis() ? old : new Entry<>(value, expires));
        return entry.value != value ? entry.value : null;
    }

    public V remove(K key) {
        Entry<V> entry = map.remove(key);
        return entry != null && entry.expires > System.currentTimeMillis() ? entry.value : null;
    }

    public void shutdown() {
        cleaner.shutdownNow();
    }
}
