/*
 * Each run atomically increments the static counter w4.j by one.
 */
package app.analytics;

import com.google.android.gms.internal.measurement.w4;

public final class IncrementTask implements Runnable {
    @Override
    public final void run() {
        w4.j.incrementAndGet();

    }
}
