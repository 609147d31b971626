/*
 * Stand-in for a class of Play Services' measurement library, which is not served to this build.
 * It holds only what this project calls.
 */
package com.google.android.gms.internal.measurement;

import java.util.function.Supplier;

public final class bb {
    public static final Supplier<eb> j = eb::new;
}
