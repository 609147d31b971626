/*
 * Stand-in for the measurement library's service, which is not served to this build. The manifest
 * declares it so that MeasurementUtils.isServiceEnabled finds it; nothing binds to it here.
 */
package com.google.android.gms.measurement;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public final class AppMeasurementService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
