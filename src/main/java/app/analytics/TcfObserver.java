package app.analytics;

/**
 * Refreshes the recorder's TCF data a moment after a TCF preference changed. Kind 1 (TCF) is its
 * only kind.
 */
public final class TcfObserver extends DelayedRunnable {
    public final EventRecorder recorder;

    public TcfObserver(EventRecorder recorder, ScheduledTask owner, int kind) {
        super(owner);
        this.recorder = recorder;
    }

    @Override
    public final void onDue() {
        recorder.refreshTcfData();
    }
}
