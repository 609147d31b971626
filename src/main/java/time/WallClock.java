package time;

/**
 * The one clock of the measurement library: callers read System.currentTimeMillis() or
 * SystemClock.elapsedRealtime() after checking that this is the clock in use.
 */
public final class WallClock implements Clock {
}
