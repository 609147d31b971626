package app.analytics;

/**
 * Evaluates audiences for the uploader; with no upload server here it keeps no state.
 */
public final class AudienceHelper extends ScopedComponentBase {
    public AudienceHelper(Uploader parent) {
        super(parent);
    }

    @Override
    public boolean performInitialize() {
        return false;
    }
}
