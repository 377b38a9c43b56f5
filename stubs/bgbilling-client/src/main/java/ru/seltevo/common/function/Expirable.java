/* Stand-in for the billing client library: written from the calls of the site, not the original. */
package ru.seltevo.common.function;

import java.io.Serializable;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

/**
 * A value that is computed again once it is older than its lifetime. The first value may come from another
 * supplier; later ones come from the loader.
 */
public final class Expirable<T> implements Supplier<T>, Serializable {

    private static final long serialVersionUID = 1L;

    private final transient ThrowingSupplier<T> loader;
    private final long lifetimeMillis;
    private transient Supplier<T> current;
    private transient long expires;

    private Expirable(Supplier<T> first, ThrowingSupplier<T> loader, long lifetime, TimeUnit unit) {
        this.loader = loader;
        this.lifetimeMillis = unit.toMillis(lifetime);
        this.current = first;
        this.expires = first != null ? System.currentTimeMillis() + lifetimeMillis : 0;
    }

    public static <T> Expirable<T> of(ThrowingSupplier<T> loader, long lifetime, TimeUnit unit) {
        return new Expirable<>(null, loader, lifetime, unit);
    }

    public static <T> Expirable<T> of(Supplier<T> first, ThrowingSupplier<T> loader, long lifetime, TimeUnit unit) {
        return new Expirable<>(first, loader, lifetime, unit);
    }

    /** Starts the first computation in the background at once. */
    public static <T> Expirable<T> asyncOf(ThrowingSupplier<T> loader, long lifetime, TimeUnit unit) {
        return new Expirable<>(Async.of(loader), loader, lifetime, unit);
    }

    @Override
    public synchronized T get() {
        if (current == null || System.currentTimeMillis() >= expires) {
            T value = loader.get();
            current = () -> value;
            expires = System.currentTimeMillis() + lifetimeMillis;
        }
        return current.get();
    }
}
