/*
 * Stand-in for the measurement library's receiver, which is not served to this build. The manifest
 * declares it so that MeasurementUtils.isReceiverEnabled finds it; it takes no broadcast here.
 */
package com.google.android.gms.measurement;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class AppMeasurementReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
