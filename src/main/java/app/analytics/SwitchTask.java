/*
 * Delivers a stored time to its target. The target's concrete type must match kind, or the cast
 * throws ClassCastException.
 */
package app.analytics;

public final class SwitchTask implements Runnable {
    public final int kind;
    public final long time;
    public final SwitchTarget target;

    public SwitchTask(SwitchTarget target, long time, int kind) {
        this.kind = kind;
        this.time = time;
        this.target = target;
    }

    @Override
    public final void run() {
        // kind 0 hands the time to a ServiceTarget; any other kind updates a ServiceState
        switch (kind) {
            case 0:
                ((ServiceTarget) target).handle(time);
                return;
            // After the time is tracked, pendingTask is cleared, so any pending task set by
            // ResetTask is dropped.
            default:
                ServiceState serviceState = (ServiceState) target;
                serviceState.services.getTracker().track(time);
                serviceState.pendingTask = null;
                return;
        }
    }
}
