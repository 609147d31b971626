/*
 * Stand-in for Play Services' dynamite measurement service, which is not served to this build:
 * it only holds the container that its calls reach.
 */
package com.google.android.gms.measurement.internal;

import app.analytics.MeasurementContainer;

public final class AppMeasurementDynamiteService {
    public MeasurementContainer a;
}
