/*
 * Holds the uploader's stored upload init time as a LongPreference in the component's preferences,
 * defaulting to 0.
 */
package app.analytics;

/**
 * The uploader's values, kept in the measurement preferences.
 */
public final class UploadPreferences extends ScopedComponentBase {
    public final LongPreference initTime;

    public UploadPreferences(Uploader parent) {
        super(parent);
        initTime = new LongPreference(getPreferences(), "upload_init_time", 0L);
    }

    @Override
    public boolean performInitialize() {
        return false;
    }
}
