/*
 * Stand-in for the device's attribution (Privacy Sandbox) measurement service and its Jetpack
 * futures API, neither of which this build can have. It records each registered trigger URI and
 * completes the future; like the device, it refuses a trigger URI that is not https.
 */
package androidx.privacysandbox.ads.adservices.java.measurement;

import android.content.Context;
import android.net.Uri;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class MeasurementManagerFutures {
    private static final MeasurementManagerFutures DEVICE = new MeasurementManagerFutures();
    public final List<Uri> registeredTriggers = new CopyOnWriteArrayList<>();

    public static MeasurementManagerFutures from(Context context) {
        return DEVICE;
    }

    public ListenableFuture<Object> registerTriggerAsync(Uri trigger) {
        if (!"https".equals(trigger.getScheme())) {
            return Futures.immediateFailedFuture(new IllegalArgumentException("Trigger URI must use https: " + trigger));
        }
        registeredTriggers.add(trigger);
        return Futures.immediateFuture(null);
    }
}
