package app.analytics;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import app.dispatch.TaskRunnable;

/**
 * The connection callbacks of the measurement service; a disconnect goes to the worker
 * (TaskRunnable mode 15).
 */
public final class ServiceConnectionHandler implements ServiceConnection {
    public final ServiceClient client;

    public ServiceConnectionHandler(ServiceClient client) {
        this.client = client;
    }

    /**
     * The service is in-process, so ServiceClient connects without a binder.
     */
    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        client.getScheduler().post(new TaskRunnable(name, 15, this));
    }
}
