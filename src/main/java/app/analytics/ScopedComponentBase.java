package app.analytics;

public abstract class ScopedComponentBase extends ComponentBase
{
    public final ScopedContainer parent;

    public ScopedComponentBase(ScopedContainer parent) {
        // parent is dereferenced before the super call, so a null parent throws
        // NullPointerException before the container check runs.
        super(parent.container);
        this.parent = parent;
    }

    /**
     * These getters read from the scoped parent; the inherited getters read from its app
     * container.
     */
    public final MeasurementStore getStore() {
        MeasurementStore store = parent.store;
        ScopedContainer.checkNotNull(store);
        return store;
    }

    public final NetworkClient getNetworkClient() {
        NetworkClient networkClient = parent.networkClient;
        ScopedContainer.checkNotNull(networkClient);
        return networkClient;
    }

    public final ConfigManager getConfigManager() {
        ConfigManager configManager = parent.configManager;
        ScopedContainer.checkNotNull(configManager);
        return configManager;
    }
}
