/* Stand-in for the billing client library: written from the calls of the site, not the original. */
package ru.seltevo.common.function;

import java.util.function.Function;

import ru.seltevo.bgbilling.common.BGRuntimeException;

/** A function that may throw; apply() carries a checked exception in a BGRuntimeException. */
@FunctionalInterface
public interface ThrowingFunction<T, R> extends Function<T, R> {

    R applyThrows(T t) throws Exception;

    @Override
    default R apply(T t) {
        try {
            return applyThrows(t);
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new BGRuntimeException(e);
        }
    }
}
