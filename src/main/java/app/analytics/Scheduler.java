/*
 * Runs measurement work on one daemon thread that executes posted tasks in FIFO order. It records
 * that thread so callers can assert they are running on it.
 */
package app.analytics;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The measurement worker: one thread that runs posted work in order.
 */
public final class Scheduler extends InitializableComponent {
    private final ExecutorService executor;
    /**
     * Null until the executor creates its thread on the first post. It is volatile so that checks
     * made from other threads see the assignment.
     */
    private volatile Thread worker;

    public Scheduler(MeasurementContainer container) {
        super(container);
        container.countComponent();
        executor = Executors.newSingleThreadExecutor(runnable -> {
            Thread thread = new Thread(runnable, "Measurement Worker");
            thread.setDaemon(true);
            // Recording the thread here gives checkOnWorkerThread the reference it compares
            // against.
            worker = thread;
            return thread;
        });
    }

    @Override
    public boolean performInitialize() {
        return false;
    }

    public final void post(Runnable runnable) {
        executor.execute(runnable);
    }

    @Override
    public final void checkOnWorkerThread() {
        if (Thread.currentThread() != worker) {
            throw new IllegalStateException("Call expected from worker thread");
        }
    }
}
