package app.analytics;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import app.dispatch.TaskRunnable;

/**
 * Asks the measurement service for the app's trigger URIs and hands them to the recorder
 * (TaskRunnable mode 9). It runs on its own thread and waits for the worker. Kind 0 is its only kind.
 */
public final class TriggerTask implements Runnable {
    public final EventRecorder recorder;

    public TriggerTask(EventRecorder recorder, int kind) {
        this.recorder = recorder;
    }

    @Override
    public final void run() {
        AtomicReference<List<TriggerUri>> triggers = new AtomicReference<>();
        CountDownLatch done = new CountDownLatch(1);
        recorder.getScheduler().post(() -> {
            try {
                ServiceClient client = recorder.container.getServiceClient();
                client.runOnService(() -> triggers.set(client.service.getTriggerUris(client.buildAppMetadata(false))));
            } finally {
                done.countDown();
            }
        });
        try {
            done.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        List<TriggerUri> list = triggers.get();
        if (list == null) {
            recorder.getLogger().warning.log("Failed to get trigger URIs from the service");
            return;
        }
        recorder.getScheduler().post(new TaskRunnable(recorder, 9, list));
    }
}
