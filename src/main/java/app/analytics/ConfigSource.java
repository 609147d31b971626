package app.analytics;

/**
 * Where the uploader's configuration comes from; mode 17 hands it to Config.
 */
public final class ConfigSource {
    public final Uploader uploader;

    public ConfigSource(Uploader uploader) {
        this.uploader = uploader;
    }
}
