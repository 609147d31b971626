/*
 * A SwitchTarget that can also be handed a timestamp to act on.
 */
package app.analytics;

public interface ServiceTarget extends SwitchTarget {
    void handle(long time);
}
