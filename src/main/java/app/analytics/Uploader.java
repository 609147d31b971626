package app.analytics;

import java.util.List;

import util.Checks;

/**
 * The measurement service's side: it owns the Database and the upload components, started by
 * TaskRunnable mode 17, and runs the writes handed to it on the worker. Nothing is sent anywhere:
 * the upload server is not part of this project.
 */
public final class Uploader extends ComponentBase {
    public NetworkChecker networkChecker;
    public Database database;
    public final ConfigSource configSource = new ConfigSource(this);
    public UploadPreferences uploadPreferences;
    public UploadHelper uploadHelper;
    public SessionHelper sessionHelper;
    public AudienceHelper audienceHelper;
    public ServiceConnector serviceConnector;
    public int registeredComponents;
    public int initializedComponents;
    public boolean initialized;
    public List<Runnable> pendingTasks;

    public Uploader(MeasurementContainer container) {
        super(container);
    }

    public static void checkNotNull(Object component) {
        if (component == null) {
            throw new IllegalStateException("Upload component not created");
        }
    }

    public static void requireInitialized(ScopedComponentBase component) {
        checkNotNull(component);
        if (!component.initialized) {
            throw new IllegalStateException("Component not initialized: " + component.getClass());
        }
    }

    public final void ensureInitialized() {
        Checks.checkState("Uploader is not initialized", initialized);
    }

    public final AppMetadata getAppMetadata(String appId) {
        return database.getApp(appId);
    }

    public final void setConditionalProperty(ConditionalProperty property, AppMetadata app) {
        database.setConditionalProperty(app.appId, property.property.name, String.valueOf(property.property.getValue()));
    }

    public final void removeConditionalProperty(ConditionalProperty property, AppMetadata app) {
        database.removeConditionalProperty(app.appId, property.property.name);
    }

    /**
     * Runs the handed tasks in order, including those they hand on.
     */
    public final void processPendingTasks() {
        while (pendingTasks != null && !pendingTasks.isEmpty()) {
            pendingTasks.remove(0).run();
        }
    }

    public final void startUploading() {
        processPendingTasks();
    }
}
