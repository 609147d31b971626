package app.analytics;

public final class ResetTask implements Runnable {
    public final int kind;
    public final ServiceState target;

    public ResetTask(ServiceState serviceState, int kind) {
        this.kind = kind;
        this.target = serviceState;
    }

    @Override
    public final void run() {
        // kind 0 promotes the active task to pending; any other kind clears the active task
        switch (kind) {
            case 0:
                // Both fields now point at the same task; activeTask stays set.
                target.pendingTask = target.activeTask;
                return;
            default:
                // pendingTask is left as it was.
                target.activeTask = null;
                return;
        }
    }
}
