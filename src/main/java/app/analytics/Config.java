package app.analytics;

import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.SystemProperties;

/**
 * Measurement settings read from the app's manifest meta-data.
 */
public final class Config extends ComponentBase {
    /** The package that `adb shell setprop debug.firebase.analytics.app` names for debug logging. */
    public final String debugApp;
    public ConfigSource source;

    public Config(MeasurementContainer container) {
        super(container);
        debugApp = SystemProperties.get("debug.firebase.analytics.app", "");
    }

    public final Bundle getMetaData() {
        try {
            return getContext().getPackageManager().getApplicationInfo(getContext().getPackageName(), PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            getLogger().error.logValue(e, "Failed to load metadata: Package name not found");
            return null;
        }
    }

    /**
     * The manifest's boolean of that name, or null when it has none.
     */
    public final Boolean getBoolean(String key) {
        Bundle metaData = getMetaData();
        return metaData != null && metaData.containsKey(key) ? Boolean.valueOf(metaData.getBoolean(key)) : null;
    }

    public final boolean isEnabled(String appId, FlagDefinition flag) {
        Boolean value = getBoolean(flag.name);
        return value == null ? flag.defaultValue : value;
    }

    public final ConsentStatus getConsentDefault(String key) {
        return ConsentStatus.of(getBoolean(key));
    }

    /**
     * True when this process is not the app's main one, where the measurement service would run.
     */
    public final boolean isServiceProcess() {
        String processName = Application.getProcessName();
        return processName != null && !processName.equals(getContext().getPackageName());
    }
}
