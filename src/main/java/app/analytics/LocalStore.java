package app.analytics;

/**
 * The app-side measurement store, kept in its own database file.
 */
public final class LocalStore extends InitializableComponent {
    public LocalStore(MeasurementContainer container) {
        super(container);
        container.countComponent();
    }

    @Override
    public boolean performInitialize() {
        return false;
    }

    public final void resetData() {
        getLogger().verbose.log("Resetting local analytics data");
        getContext().deleteDatabase("measurement_local.db");
    }
}
