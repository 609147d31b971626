package events;

/**
 * Marks the component that records events for a container.
 */
public interface EventLogger {
}
