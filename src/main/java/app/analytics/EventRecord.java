package app.analytics;

/**
 * Holds the fixed details of one event, plus a mutable active flag that both constructors start as
 * false. The three-argument constructor defaults enabled to false and duration to 0.
 */
public final class EventRecord {
    public final String name;
    public final boolean enabled;
    public final String origin;
    public final long timestamp;
    public final long duration;
    public EventRecord(String name, String origin, long timestamp) {
        this(name, origin, timestamp, false, 0L);
    }
    public EventRecord(String name, String origin, long timestamp, boolean enabled, long duration) {
        this.name = name;
        this.origin = origin;
        this.timestamp = timestamp;
        this.active = false;
        this.enabled = enabled;
        this.duration = duration;
    }
    public boolean active;
}
