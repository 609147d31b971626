package concurrency;

import app.dispatch.TaskRunnable;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.CoroutineDispatcher;

/**
 * Runs dispatched blocks on {@code delegate} with at most {@code parallelism} of them at once.
 * Each running slot is a TaskRunnable worker (the default mode) that drains the queue.
 */
public final class LimitedQueueDispatcher extends CoroutineDispatcher {
    public static final AtomicIntegerFieldUpdater<LimitedQueueDispatcher> RUNNING_UPDATER =
            AtomicIntegerFieldUpdater.newUpdater(LimitedQueueDispatcher.class, "running");
    /**
     * Any TaskRunnable mode above 25 is the worker loop.
     */
    private static final int WORKER_MODE = 26;
    public final CoroutineDispatcher delegate;
    private final int parallelism;
    private final ConcurrentLinkedQueue<Runnable> queue = new ConcurrentLinkedQueue<>();
    private volatile int running;

    public LimitedQueueDispatcher(CoroutineDispatcher delegate, int parallelism) {
        this.delegate = delegate;
        this.parallelism = parallelism;
    }

    /**
     * Queues the block; when a slot is free, takes it and dispatches a worker that runs the
     * queue's head first.
     */
    @Override
    public final void dispatch(CoroutineContext context, Runnable block) {
        queue.add(block);
        if (!tryReserveSlot()) {
            return;
        }
        Runnable task = pollTask();
        if (task != null) {
            delegate.dispatch(this, new TaskRunnable(task, WORKER_MODE, this));
        }
    }

    /**
     * Returns the next queued block, or null after giving back the caller's slot. A block queued
     * while the slot was given back is seen here or by the dispatch that queued it.
     */
    public final Runnable pollTask() {
        while (true) {
            Runnable task = queue.poll();
            if (task != null) {
                return task;
            }
            RUNNING_UPDATER.decrementAndGet(this);
            if (queue.isEmpty() || !tryReserveSlot()) {
                return null;
            }
        }
    }

    private boolean tryReserveSlot() {
        while (true) {
            int count = running;
            if (count >= parallelism) {
                return false;
            }
            if (RUNNING_UPDATER.compareAndSet(this, count, count + 1)) {
                return true;
            }
        }
    }
}
