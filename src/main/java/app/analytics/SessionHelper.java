package app.analytics;

/**
 * Keeps the uploader's session data; with no upload server here it keeps no state.
 */
public final class SessionHelper extends ScopedComponentBase {
    public SessionHelper(Uploader parent) {
        super(parent);
    }

    @Override
    public boolean performInitialize() {
        return false;
    }
}
