/* Stand-in for the billing client library: written from the calls of the site, not the original. */
package ru.seltevo.common.function;

import java.io.Serializable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Supplier;

/** A value computed in the background from the moment it is made; get() waits for it. */
public final class Async<T> implements Supplier<T>, Serializable {

    private static final long serialVersionUID = 1L;

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "async");
        thread.setDaemon(true);
        return thread;
    });

    private final transient CompletableFuture<T> future;

    private Async(CompletableFuture<T> future) {
        this.future = future;
    }

    public static <T> Async<T> of(ThrowingSupplier<T> supplier) {
        return new Async<>(CompletableFuture.supplyAsync(supplier, EXECUTOR));
    }

    public static Async<Void> of(ThrowingRunnable runnable) {
        return new Async<>(CompletableFuture.runAsync(runnable, EXECUTOR));
    }

    /** Runs the action on the value once it is there. */
    public Async<Void> thenAccept(Consumer<? super T> action) {
        return new Async<>(future.thenAccept(action));
    }

    /** Maps the value, or the failure (then the value is null), to a new value. */
    public <U> Async<U> handle(BiFunction<? super T, Throwable, ? extends U> fn) {
        return new Async<>(future.handle(fn));
    }

    public CompletableFuture<T> getFuture() {
        return future;
    }

    /** A value another party sets later with complete. */
    public static <T> Async<T> uncompleted() {
        return new Async<>(new CompletableFuture<>());
    }

    public static <T> Async<T> completed(T value) {
        return new Async<>(CompletableFuture.completedFuture(value));
    }

    /** Sets the value if it is not set yet. */
    public void complete(T value) {
        future.complete(value);
    }

    @Override
    public T get() {
        try {
            return future.join();
        } catch (CompletionException e) {
            if (e.getCause() instanceof RuntimeException) {
                throw (RuntimeException) e.getCause();
            }
            throw e;
        }
    }
}
