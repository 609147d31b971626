package app.analytics;

import com.google.android.gms.internal.measurement.d1_2;

/**
 * What the app hands to measurement at start; a non-empty appId overrides the google_app_id resource.
 */
public final class InitConfig {
    public final long versionCode;
    public final d1_2 initParams;
    public final String appId;

    public InitConfig(long versionCode, d1_2 initParams, String appId) {
        this.versionCode = versionCode;
        this.initParams = initParams;
        this.appId = appId;
    }
}
