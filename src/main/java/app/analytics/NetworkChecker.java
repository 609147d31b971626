package app.analytics;

/**
 * The uploader's network check; nothing is sent from here.
 */
public final class NetworkChecker {
    public final Uploader uploader;

    public NetworkChecker(Uploader uploader) {
        this.uploader = uploader;
    }
}
