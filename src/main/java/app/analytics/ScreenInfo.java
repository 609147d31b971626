/*
 * Immutable value holding a screen's name and origin with the timestamp it was set.
 */
package app.analytics;

public final class ScreenInfo {
    public final long timestamp;
    public final String name;
    public final String origin;

    public ScreenInfo(long timestamp, String name, String origin) {
        this.timestamp = timestamp;
        this.name = name;
        this.origin = origin;
    }
}
