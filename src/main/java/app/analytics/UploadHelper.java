package app.analytics;

/**
 * Prepares uploads for the uploader; with no upload server here it keeps no state.
 */
public final class UploadHelper extends ScopedComponentBase {
    public UploadHelper(Uploader parent) {
        super(parent);
    }

    @Override
    public boolean performInitialize() {
        return false;
    }
}
