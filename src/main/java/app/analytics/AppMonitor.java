package app.analytics;

/**
 * Watches over the container's startup; its creation is its initialization.
 */
public final class AppMonitor extends ComponentBase {
    public AppMonitor(MeasurementContainer container) {
        super(container);
    }

    public final void onCreated() {
        container.initializedComponents.incrementAndGet();
    }
}
