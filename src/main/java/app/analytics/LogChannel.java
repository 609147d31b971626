/*
 * Binds one android.util.Log priority to a channel so that messages at that level go out under the
 * "FA" tag, with helpers that join a message to one, two or three values.
 */
package app.analytics;

import android.util.Log;

/**
 * One level of the measurement log, written to android.util.Log under the tag "FA".
 */
public final class LogChannel {
    private final int priority;

    public LogChannel(int priority) {
        this.priority = priority;
    }

    public final void log(String message) {
        // Passes the priority unchanged; the channel does no level filtering of its own.
        Log.println(priority, "FA", message);
    }

    public final void logValue(Object value, String message) {
        log(message + ": " + value);
    }

    /**
     * Example: logValues("x", 1, 2) writes "x: 1, 2".
     */
    public final void logValues(String message, Object first, Object second) {
        log(message + ": " + first + ", " + second);
    }

    public final void logValues(String message, Object first, Object second, Object third) {
        log(message + ": " + first + ", " + second + ", " + third);
    }
}
