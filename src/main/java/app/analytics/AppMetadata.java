package app.analytics;

/**
 * The app a service call is about; appInstanceId is null unless the caller asked for it.
 */
public final class AppMetadata {
    public final String appId;
    public final String packageName;
    public final long versionCode;
    public final String appInstanceId;

    public AppMetadata(String appId, String packageName, long versionCode, String appInstanceId) {
        this.appId = appId;
        this.packageName = packageName;
        this.versionCode = versionCode;
        this.appInstanceId = appInstanceId;
    }
}
