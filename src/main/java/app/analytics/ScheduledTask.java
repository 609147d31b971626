package app.analytics;

/**
 * The owner of delayed work: TaskRunnable mode 5 checks it is ready and moves the work to its
 * scheduler.
 */
public interface ScheduledTask {
    void ensureReady();

    Scheduler getScheduler();
}
