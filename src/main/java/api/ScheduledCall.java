package api;

/**
 * A call scheduled on the ApiManager; TaskRunnable mode 4 only checks it is there.
 */
public final class ScheduledCall {
}
