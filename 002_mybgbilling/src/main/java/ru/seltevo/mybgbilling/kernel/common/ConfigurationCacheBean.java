/*
 * Keeps one map of configuration values per user session, keyed by name. computeIfAbsent computes
 * each key once and reuses the result, but stores nothing when the computation returns null, so
 * such keys are computed again.
 */
package ru.seltevo.mybgbilling.kernel.common;

import jakarta.enterprise.context.SessionScoped;
import jakarta.inject.Named;

import java.io.Serializable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.function.Function;

@Named
@SessionScoped
public class ConfigurationCacheBean implements Serializable {

    private ConcurrentMap<String, Object> cache = new ConcurrentHashMap<>();

    public Object computeIfAbsent(String key, Function<? super String, ? extends Object> mappingFunction) {
        return cache.computeIfAbsent(key, mappingFunction);
    }
}
