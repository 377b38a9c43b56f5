/* Stand-in for the billing client library: written from the calls of the site, not the original. */
package ru.seltevo.common.function;

import ru.seltevo.bgbilling.common.BGRuntimeException;

/** A runnable that may throw; run() carries a checked exception in a BGRuntimeException. */
@FunctionalInterface
public interface ThrowingRunnable extends Runnable {

    void runThrows() throws Exception;

    @Override
    default void run() {
        try {
            runThrows();
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new BGRuntimeException(e);
        }
    }
}
