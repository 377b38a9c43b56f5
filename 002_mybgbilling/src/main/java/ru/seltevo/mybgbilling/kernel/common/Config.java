package ru.seltevo.mybgbilling.kernel.common;

import groovy.lang.Closure;
import groovy.util.ConfigObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.common.ParameterMap;
import ru.seltevo.common.Preferences;
import ru.seltevo.common.function.ThrowingFunction;
import ru.seltevo.common.function.ThrowingSupplier;

/**
 * Обёртка для {@link ConfigObject} со следующим функционалом:
 * <ol>
 * <li>Выполняет конструкции типа
 * <code>initgw {uid = 1 passw = '12345'}</code>
 * </li>
 * <li>Вычисляет выражения по значению ключей</li>
 * <li>Кэширует полученное значение</li>
 * </ol>
 *
 *
 */
public class Config {

    /**
     * Cache for subList results, keyed by config key; filled only when no argument supplier is
     * given, so a cached list never depends on a per-call argument.
     */
    private final ConcurrentMap<String, Object> computedMap;
    /**
     * Flattened config: dotted keys map to plain values or to Groovy closures that are run on
     * lookup.
     */
    private final Map<Object, Object> configMap;

    /*
     * Обёртка-помошник для использования groovy closure с одним аргументом
     * например: parameter {'moscow'} где 'moscow' это какое то значение
     * получаемое по значению ключа 'parameter'
     */
    private final ThrowingSupplier<Object> argumentSupplier;
    /**
     * Given the key, returns an object that becomes the closure's delegate; when it yields
     * non-null, that object is the result.
     */
    private final ThrowingFunction<String, Object> valueProducer;

    public Config(final Map<Object, Object> configMap) {
        this(configMap, null, null);
    }

    /**
     * Either function may be null; get then calls closures with no delegate swap or with no
     * argument.
     */
    public Config(final Map<Object, Object> configMap, final ThrowingFunction<String, Object> valueProducer,
            final ThrowingSupplier<Object> argumentSupplier) {

        this.configMap = configMap;
        this.computedMap = new ConcurrentHashMap<>();
        this.argumentSupplier = argumentSupplier;
        this.valueProducer = valueProducer;
    }

    /**
     * @param key
     * @param def значение по умолчанию
     * @return Объект либо значение по ключу
     */
    public Object get(final String key, final Object def) throws BGException {
        // Uses the producer and supplier given at construction.
        return get(key, def, valueProducer, argumentSupplier);
    }

    /**
     * @param key
     * @param def значение по умолчанию
     * @param valueProducer - компутабл поставщик значений
     * @param argumentSupplier - компутабл аргумент
     * @return Объект либо значение по ключу
     */
    public Object get(final String key, final Object def, final ThrowingFunction<String, Object> valueProducer,
            final ThrowingSupplier<Object> argumentSupplier) throws BGException {
        Object result = configMap.get(key);
        // Non-closure values are returned as stored; only closures are run, on every call, with
        // nothing cached here.
        if (result instanceof Closure) {
            Closure<?> c = (Closure<?>) result;
            Object value = valueProducer != null ? valueProducer.apply(key) : null;
            if (value != null) {
                // The delegate and resolve strategy are shared state on the closure, so the swap,
                // call and restore are locked on it to keep concurrent callers from seeing each
                // other's delegate.
                synchronized (c) {
                    Object d = c.getDelegate();
                    int rs = c.getResolveStrategy();
                    // With DELEGATE_FIRST, assignments like uid = 1 inside the closure land on the
                    // produced object rather than on the script.
                    c.setDelegate(value);
                    c.setResolveStrategy(Closure.DELEGATE_FIRST);
                    try {
                        if (argumentSupplier != null) {
                            c.call(argumentSupplier.get());
                        } else {
                            c.call();
                        }
                    } finally {
                        // Restored after the call, also when it throws.
                        c.setDelegate(d);
                        c.setResolveStrategy(rs);
                    }
                    // The closure's return value is dropped; the filled-in delegate is the result.
                    result = value;
                }
            } else if (argumentSupplier != null) {
                Object args = argumentSupplier.get();
                // An Object[] argument is spread as separate closure parameters; anything else is
                // passed as one argument.
                if (args instanceof Object[]) {
                    result = c.call((Object[]) args);
                } else {
                    result = c.call(args);
                }
            } else {
                result = c.call();
            }
        }
        // A null from the map or from the closure falls back to def, so a closure cannot
        // deliberately return null.
        if (result == null) {
            return def;
        }
        return result;
    }

    public Object get(final String key) throws BGException {
        return get(key, null);
    }

    public List<Config> subList(String key) throws BGException {
        return subList(key, valueProducer, argumentSupplier);
    }

    /**
     * Возвращает список объектов {@link Config}.
     * Это возможно если конфигурация выглядит примерно так:
     * <pre>
     * moduleList = [
     *        {id = 2 name = 'mybgbilling-financial' menuAdmin = false}
     *        ,{id = 4 name = 'mybgbilling-entity' menuAdmin = true}
     * ]
     * </pre>
     */
    @SuppressWarnings("unchecked")
    public List<Config> subList(final String key, final ThrowingFunction<String, Object> valueProducer,
            final ThrowingSupplier<Object> argumentSupplier)
            throws BGException {
        // Results are cached only without an argument supplier, since with one the sublist may
        // differ per call.
        if (argumentSupplier == null) {
            return (List<Config>) computedMap.computeIfAbsent(key,
                    (ThrowingFunction<String, Object>) k -> subList0(k, valueProducer, argumentSupplier));
        }
        return subList0(key, valueProducer, argumentSupplier);
    }

    @SuppressWarnings("unchecked")
    private List<Config> subList0(final String key, final ThrowingFunction<String, Object> valueProducer,
            final ThrowingSupplier<Object> argumentSupplier) throws BGException {

        // Collects one ConfigObject per closure block; list items that are not closures are
        // skipped.
        List<ConfigObject> result = new ArrayList<>(5);
        Object value = configMap.get(key);

        if (value instanceof List<?>) {
            List<Object> list = (List<Object>) value;
            for (Object o : list) {
                if (o instanceof Closure) {
                    Closure<?> c = (Closure<?>) o;
                    ConfigObject co = new ConfigObject();
                    // Locked on the closure as in get, though without a restore, so each run
                    // leaves the closure bound to its latest ConfigObject.
                    synchronized (c) {
                        c.setDelegate(co);
                        c.setResolveStrategy(Closure.DELEGATE_FIRST);
                        c.call();
                    }
                    result.add(co);
                }
            }
        } else if (value instanceof Closure) {
            Closure<?> c = (Closure<?>) value;
            ConfigObject co = new ConfigObject();
            synchronized (c) {
                c.setDelegate(co);
                c.setResolveStrategy(Closure.DELEGATE_FIRST);
                c.call();
            }
            result.add(co);
        } else if (value instanceof ConfigObject) {
            result.add((ConfigObject) value);
        }
        // A missing key or a value of another type gives an empty list, not null.
        List<Config> configs = new ArrayList<>(result.size());
        for (ConfigObject co : result) {
            // Each element is flattened so its keys read like top-level keys, and it inherits this
            // producer and supplier.
            configs.add(new Config(co.flatten(), valueProducer, argumentSupplier));
        }
        return configs;
    }

    /**
     * @return {@link ParameterMap}
     */
    public ParameterMap getParameterMap() {
        Map<String, String> map = new HashMap<>();
        for (Map.Entry<Object, Object> e : configMap.entrySet()) {
            // Every value, closures included, is turned into its string form; null values become
            // the text "null".
            map.put(String.valueOf(e.getKey()), String.valueOf(e.getValue()));
        }
        return new Preferences(map);
    }

}
