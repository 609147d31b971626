/*
 * Pairs a name with the elapsed-realtime moment of construction, taken from SystemClock rather
 * than the uploader's clock.
 */
package app.analytics;

import android.os.SystemClock;

import time.WallClock;

public final class TimestampedName {
    public final String name;
    public final long startTime;

    public TimestampedName(Uploader uploader, String name) {
        this.name = name;
        ((WallClock) uploader.getClock()).getClass();
        this.startTime = SystemClock.elapsedRealtime();
    }
}
