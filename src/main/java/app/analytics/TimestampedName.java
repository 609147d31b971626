package app.analytics;

import android.os.SystemClock;

import time.RealtimeClock;

public final class TimestampedName {
    public final String name;
    public final long startTime;

    public TimestampedName(ScopedContainer scopedContainer, String name) {
        this.name = name;
        ((RealtimeClock) scopedContainer.getClock()).getClass();
        // Time since boot, so later wall-clock changes do not shift it.
        this.startTime = SystemClock.elapsedRealtime();
    }
}
