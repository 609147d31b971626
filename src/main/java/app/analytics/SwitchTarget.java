package app.analytics;

/**
 * What a SwitchTask acts on: a ServiceTarget for kind 0, a ServiceState otherwise.
 */
public interface SwitchTarget {
}
