package app.analytics;

/**
 * Keeps the session: a new session id starts when 30 minutes passed without activity.
 */
public final class ActivityTracker extends InitializableComponent implements ServiceTarget {
    public final ServiceState lifecycle;

    public ActivityTracker(MeasurementContainer container) {
        super(container);
        container.countComponent();
        lifecycle = new ServiceState(container);
    }

    @Override
    public boolean performInitialize() {
        return false;
    }

    /**
     * Starts a new session (its id is the start time in seconds) when the last one expired, then
     * tracks the time.
     */
    @Override
    public final void handle(long time) {
        Preferences preferences = getPreferences();
        if (preferences.isSessionExpired(time)) {
            preferences.sessionId.setValue(time / 1000L);
            getLogger().verbose.logValue(time / 1000L, "Session started, id");
        }
        track(time);
    }

    public final void track(long time) {
        getPreferences().lastActivityTime.setValue(time);
    }
}
