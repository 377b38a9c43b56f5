/* Stand-in for the billing client library: written from the calls of the site, not the original. */
package ru.seltevo.common.function;

import java.io.Serializable;
import java.util.function.Supplier;

/** A value computed on the first get() and kept; a failed computation is tried again next time. */
public final class Lazy<T> implements Supplier<T>, Serializable {

    private static final long serialVersionUID = 1L;

    private final transient ThrowingSupplier<T> supplier;
    private transient volatile boolean done;
    private transient T value;

    private Lazy(ThrowingSupplier<T> supplier) {
        this.supplier = supplier;
    }

    public static <T> Lazy<T> of(ThrowingSupplier<T> supplier) {
        return new Lazy<>(supplier);
    }

    @Override
    public T get() {
        if (!done) {
            synchronized (this) {
                if (!done) {
                    value = supplier.get();
                    done = true;
                }
            }
        }
        return value;
    }
}
