/*
 * Stand-in for a class of Play Services' measurement library, which is not served to this build.
 * It holds only what this project calls.
 */
package com.google.android.gms.internal.measurement;

import android.os.Bundle;

public final class d1_2 {
    /** The init parameters the app passed. */
    public Bundle o;
    /** The origin of those parameters. */
    public String m;
}
