package app.analytics;

/**
 * The app's activity state: the pending and active activity tasks.
 */
public final class ServiceState implements SwitchTarget {
    public final MeasurementContainer services;
    public Runnable pendingTask;
    public Runnable activeTask;

    public ServiceState(MeasurementContainer services) {
        this.services = services;
    }

    /**
     * The app started: that counts as activity now.
     */
    public final void onStart() {
        new SwitchTask(services.getTracker(), System.currentTimeMillis(), 0).run();
    }
}
