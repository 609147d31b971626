package app.analytics;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;

import com.google.android.gms.internal.measurement.w0_2;

/**
 * Checks and helpers the measurement code shares.
 */
public final class MeasurementUtils extends InitializableComponent {
    public MeasurementUtils(MeasurementContainer container) {
        super(container);
        container.countComponent();
    }

    @Override
    public boolean performInitialize() {
        return false;
    }

    /**
     * The utilities keep no state, so there is nothing to prepare.
     */
    public final void onInitialize() {
    }

    public final boolean isDebugApp(String packageName, String debugApp) {
        return !TextUtils.isEmpty(debugApp) && debugApp.equals(packageName);
    }

    /**
     * 1 when the device has the attribution service (API 30 and above), else 0.
     */
    public final long getTriggerSupport() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ? 1L : 0L;
    }

    public final boolean hasPermission(String permission) {
        return getContext().checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isReceiverEnabled(Context context) {
        try {
            return isEnabled(context.getPackageManager().getReceiverInfo(new ComponentName(context, "com.google.android.gms.measurement.AppMeasurementReceiver"), 0));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isServiceEnabled(Context context) {
        try {
            return isEnabled(context.getPackageManager().getServiceInfo(new ComponentName(context, "com.google.android.gms.measurement.AppMeasurementService"), 0));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private static boolean isEnabled(ComponentInfo info) {
        return info != null && info.enabled;
    }

    /**
     * True when a stored GMP or AdMob app id differs from the current one; a missing id on either
     * side is no change.
     */
    public static boolean appIdsChanged(String gmpAppId, String storedGmpAppId, String admobAppId, String storedAdmobAppId) {
        return differs(gmpAppId, storedGmpAppId) || differs(admobAppId, storedAdmobAppId);
    }

    private static boolean differs(String current, String stored) {
        return !TextUtils.isEmpty(current) && !TextUtils.isEmpty(stored) && !current.equals(stored);
    }

    /**
     * Hands the value to the receiver under "r".
     */
    public final void sendLong(w0_2 receiver, long value) {
        Bundle bundle = new Bundle();
        bundle.putLong("r", value);
        try {
            receiver.d(bundle);
        } catch (RemoteException e) {
            getLogger().error.logValue(e, "Error returning long value to wrapper");
        }
    }

    /**
     * The version of the remote measurement client; 0, as there is no Play Services here.
     */
    public final int getClientVersion() {
        return 0;
    }
}
