/* Stand-in for the billing client library: written from the calls of the site, not the original. */
package ru.seltevo.common.concurrent;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;

/** Helpers for background tasks. */
public class ConcurrentUtils {

    /** Waits until every future is done; the first failure is thrown. */
    public static void awaitFutures(List<CompletableFuture<?>> futures) throws InterruptedException, ExecutionException {
        for (CompletableFuture<?> future : futures) {
            future.get();
        }
    }
}
