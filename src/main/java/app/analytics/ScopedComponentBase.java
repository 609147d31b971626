package app.analytics;

public abstract class ScopedComponentBase extends ComponentBase
{
    public final Uploader parent;

    public ScopedComponentBase(Uploader parent) {
        // parent is dereferenced before the super call, so a null parent throws
        // NullPointerException before the container check runs.
        super(parent.container);
        this.parent = parent;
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
        if (!performInitialize()) {
            parent.initializedComponents++;
            initialized = true;
        }
    }

    public abstract boolean performInitialize();

    /**
     * These getters read from the scoped parent; the inherited getters read from its app
     * container.
     */
    public final Database getStore() {
        Database store = parent.database;
        Uploader.checkNotNull(store);
        return store;
    }

    public final NetworkChecker getNetworkClient() {
        NetworkChecker networkClient = parent.networkChecker;
        Uploader.checkNotNull(networkClient);
        return networkClient;
    }

    public final ConfigSource getConfigManager() {
        ConfigSource configManager = parent.configSource;
        Uploader.checkNotNull(configManager);
        return configManager;
    }
}
