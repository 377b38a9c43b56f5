/*
 * Object pool with two tiers. The core queue holds up to coreSize recycled objects, counted by
 * coreCount. The overflow queue is reachable only through a WeakReference, so the garbage
 * collector may drop it together with its contents. take draws from the core queue, then the
 * overflow queue, then the supplier, and recycle fills the core queue before the overflow queue.
 */
package ru.seltevo.mybgbilling.kernel.ws;

import java.lang.ref.WeakReference;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Supplier;

import ru.seltevo.common.function.Async;

public class Pool<O> {

    private final Supplier<O> supplier;

    private final int coreSize;
    private final AtomicInteger coreCount = new AtomicInteger();
    private final ConcurrentLinkedQueue<O> coreQueue = new ConcurrentLinkedQueue<>();

    /**
     * volatile makes a replaced reference visible to all threads calling take and recycle.
     */
    private volatile WeakReference<ConcurrentLinkedQueue<O>> queueRef;

    public Pool(final Supplier<O> supplier, final int coreSize) {
        this.supplier = supplier;
        this.coreSize = coreSize;
    }

    /**
     * Returns null when no overflow queue exists yet or it has been collected. Unlike
     * getOrCreatePoolQueue, it never allocates one, so take does not create an empty queue.
     */
    private ConcurrentLinkedQueue<O> getPoolQueue() {
        WeakReference<ConcurrentLinkedQueue<O>> ref = queueRef;
        ConcurrentLinkedQueue<O> queue;

        if (ref != null && (queue = ref.get()) != null) {
            return queue;
        }

        return null;
    }

    private ConcurrentLinkedQueue<O> getOrCreatePoolQueue() {
        WeakReference<ConcurrentLinkedQueue<O>> ref = queueRef;
        ConcurrentLinkedQueue<O> queue;

        if (ref != null && (queue = ref.get()) != null) {
            return queue;
        }

        ConcurrentLinkedQueue<O> newQueue = new ConcurrentLinkedQueue<>();
        queueRef = new WeakReference<>(newQueue);

        return newQueue;
    }

    public O take() {
        O t = coreQueue.poll();
        if (t != null) {
            coreCount.decrementAndGet();

            return t;
        }

        final ConcurrentLinkedQueue<O> queue = getPoolQueue();

        if (queue != null) {
            t = queue.poll();
            if (t != null) {
                return t;
            }
        }

        t = supplier.get();

        // A missing overflow queue is the signal for this extra supply; once recycle creates the
        // queue, later misses stop doing it until the queue is collected.
        if (queue == null) {
            // pre-create one more object in the background
            Async.of(() -> recycle(supplier.get()));
        }

        return t;
    }

    public void recycle(final O t) {
        // The core queue gets priority, so the overflow queue is created only once coreCount
        // reaches coreSize.
        if (coreCount.get() < coreSize) {
            if (coreQueue.offer(t)) {
                coreCount.incrementAndGet();
            }
        } else {
            getOrCreatePoolQueue().offer(t);
        }
    }

}
