/* Stand-in for the billing client library: written from the calls of the site, not the original. */
package ru.seltevo.common.function;

import java.util.function.Supplier;

import ru.seltevo.bgbilling.common.BGRuntimeException;

/**
 * A supplier that may throw; get() carries a checked exception in a BGRuntimeException. It is also a runnable that
 * drops the value, so that a call given something that fits both (e.g. Async.of(Collections::emptyList)) takes it
 * as a supplier.
 */
@FunctionalInterface
public interface ThrowingSupplier<T> extends Supplier<T>, ThrowingRunnable {

    T getThrows() throws Exception;

    @Override
    default void runThrows() throws Exception {
        getThrows();
    }

    @Override
    default T get() {
        try {
            return getThrows();
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new BGRuntimeException(e);
        }
    }
}
