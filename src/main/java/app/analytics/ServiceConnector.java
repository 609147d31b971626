package app.analytics;

/**
 * Connects the uploader to the app's service client.
 */
public final class ServiceConnector {
    public final Uploader uploader;

    public ServiceConnector(Uploader uploader) {
        this.uploader = uploader;
    }
}
