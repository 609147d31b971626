/*
 * A component bound to an Uploader. It takes its services from the uploader's container, and its
 * Database, NetworkChecker and ConfigSource from the uploader after a non-null check.
 */
package app.analytics;

public abstract class ScopedComponentBase extends ComponentBase
{
    public final Uploader parent;

    public ScopedComponentBase(Uploader parent) {
        super(parent.container);
        this.parent = parent;
        // Each construction raises the uploader's registeredComponents count, whether or not
        // initialize later succeeds.
        parent.registeredComponents++;
    }

    public boolean initialized;

    /**
     * As in InitializableComponent, only a false result marks the component initialized and
     * counts it in the uploader.
     */
    public final void initialize() {
        if (initialized) {
            throw new IllegalStateException("Can't initialize twice");
        }
        // A true result leaves initialized false, so initialize may be called again and the
        // uploader's count is not raised.
        if (!performInitialize()) {
            parent.initializedComponents++;
            initialized = true;
        }
    }

    public abstract boolean performInitialize();

    public final Database getDatabase() {
        Database database = parent.database;
        Uploader.checkNotNull(database);
        return database;
    }

    public final NetworkChecker getNetworkChecker() {
        NetworkChecker networkChecker = parent.networkChecker;
        Uploader.checkNotNull(networkChecker);
        return networkChecker;
    }

    public final ConfigSource getConfigSource() {
        ConfigSource configSource = parent.configSource;
        Uploader.checkNotNull(configSource);
        return configSource;
    }
}
