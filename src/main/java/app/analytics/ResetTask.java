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
        int kind = this.kind;
        ServiceState serviceState = this.target;
        // kind 0 promotes the active task to pending; any other kind clears the active task
        switch (kind) {
            case 0:
                // Both fields now point at the same task; activeTask stays set.
                serviceState.pendingTask = serviceState.activeTask;
                return;
            default:
                // pendingTask is left as it was.
                serviceState.activeTask = null;
                return;
        }
    }
}
