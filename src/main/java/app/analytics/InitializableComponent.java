package app.analytics;

public abstract class InitializableComponent extends ComponentBase
{
    public InitializableComponent(MeasurementContainer container)
    {
        super(container);
    }
    public boolean initialized;
    public final void checkInitialized()
    {
        if (!initialized) {
            throw new IllegalStateException("Not initialized");
        }
    }

    public final void initialize()
    {
        if (initialized) {
            throw new IllegalStateException("Can't initialize twice");
        }
        // Only a false result marks the component initialized and bumps initializedComponents; a true result
        // allows another initialize call.
        if (!performInitialize())
        {
            container.initializedComponents.incrementAndGet();
            initialized = true;
        }
    }

    public abstract boolean performInitialize();
}
