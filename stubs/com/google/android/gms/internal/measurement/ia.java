/*
 * Stand-in for a class of Play Services' measurement library, which is not served to this build.
 * It holds only what this project calls.
 */
package com.google.android.gms.internal.measurement;

public final class ia {
    /**
     * The library loads a feature flag here; this project does not read the result.
     */
    public static void a() {
    }
}
