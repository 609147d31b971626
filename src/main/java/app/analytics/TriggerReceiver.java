package app.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives TRIGGERS_AVAILABLE and starts a TriggerTask on its own thread. Kind 0 is its only kind.
 */
public final class TriggerReceiver extends BroadcastReceiver {
    public final MeasurementContainer container;

    public TriggerReceiver(int kind, MeasurementContainer container) {
        this.container = container;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        new Thread(new TriggerTask(container.eventRecorder, 0)).start();
    }
}
