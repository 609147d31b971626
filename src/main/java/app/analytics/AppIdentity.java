package app.analytics;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;

/**
 * Who the app is: its package, version, app ids and app instance id.
 */
public final class AppIdentity extends InitializableComponent {
    public long idTimestamp;
    public String appInstanceId;
    public long versionCode;
    public String admobAppId;

    public AppIdentity(MeasurementContainer container) {
        super(container);
    }

    /**
     * Startup (TaskRunnable mode 6) initializes the identity itself, so this leaves it uninitialized.
     */
    @Override
    public boolean performInitialize() {
        return true;
    }

    public final void onInitialize() {
        Bundle metaData = container.config.getMetaData();
        admobAppId = metaData == null ? null : metaData.getString("com.google.android.gms.ads.APPLICATION_ID");
    }

    public final String getPackageName() {
        return getContext().getPackageName();
    }

    /**
     * The app id the app started with, else its google_app_id string resource, else null.
     */
    public final String getGmpAppId() {
        if (!TextUtils.isEmpty(container.appIdOverride)) {
            return container.appIdOverride;
        }
        Resources resources = getContext().getResources();
        int id = resources.getIdentifier("google_app_id", "string", getPackageName());
        return id == 0 ? null : resources.getString(id);
    }

    /**
     * The app instance id changed: the time of the change is kept.
     */
    public final void resetAppInstanceId() {
        idTimestamp = System.currentTimeMillis();
    }
}
