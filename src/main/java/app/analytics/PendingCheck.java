package app.analytics;

/**
 * A value waiting in preferences with the time it was stored; it expires after a day.
 */
public final class PendingCheck extends ComponentBase {
    private static final long EXPIRY_MILLIS = 24 * 60 * 60 * 1000L;

    public PendingCheck(MeasurementContainer container) {
        super(container);
    }

    public final boolean isActive() {
        return getPreferences().pendingValue.getValue() != null;
    }

    public final boolean isExpired() {
        return System.currentTimeMillis() - getPreferences().pendingTime.getValue() > EXPIRY_MILLIS;
    }
}
