package app.dispatch;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.util.Log;
import android.util.SparseArray;

import com.google.android.gms.internal.measurement.s4;

import java.util.ArrayDeque;
import java.util.Queue;

/**
 * Binds Play Services' messenger service and sends it requests. State: 0 unbound, 1 binding,
 * 2 connected (messenger set). A request waits in {@code queue} until sent, then in
 * {@code pendingRequests} until its reply (arg1 = request id) or its timeout.
 */
public final class MessengerConnection implements ServiceConnection {
    public static final ComponentName SERVICE = new ComponentName("com.google.android.gms", "com.google.android.gms.messenger.MessengerService");

    public final MessengerClient client;
    public final Queue<Request> queue = new ArrayDeque<>();
    public final SparseArray<Request> pendingRequests = new SparseArray<>();
    public final Messenger replyMessenger = new Messenger(new Handler(Looper.getMainLooper(), this::onReply));
    public int state;
    public s4 messenger;

    public MessengerConnection(MessengerClient client) {
        this.client = client;
    }

    /**
     * Queues the request; binds the service when unbound, or sends at once when connected.
     */
    public final synchronized void send(Request request) {
        queue.add(request);
        if (state == 0) {
            state = 1;
            if (!client.context.bindService(new Intent().setComponent(SERVICE), this, Context.BIND_AUTO_CREATE)) {
                disconnect(1, "Unable to bind to service");
            }
        } else if (state == 2) {
            client.executor.execute(new ConnectionTask(this, 0));
        }
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        client.executor.execute(new TaskRunnable(this, 0, service));
    }

    /**
     * Nothing to do: requests still waiting fail by their timeouts, and a send through the dead
     * messenger disconnects.
     */
    @Override
    public final void onServiceDisconnected(ComponentName name) {
    }

    /**
     * Unbinds and fails every queued and pending request with the message.
     */
    public final synchronized void disconnect(int code, String message) {
        Log.w("MessengerIpcClient", "Disconnected (" + code + "): " + message);
        if (state == 0) {
            return;
        }
        RequestException exception = new RequestException(message, null);
        for (Request request : queue) {
            request.fail(exception);
        }
        queue.clear();
        for (int i = 0; i < pendingRequests.size(); i++) {
            pendingRequests.valueAt(i).fail(exception);
        }
        pendingRequests.clear();
        unbind();
    }

    /**
     * Unbinds a connected connection once no request waits.
     */
    public final synchronized void maybeUnbind() {
        if (state == 2 && queue.isEmpty() && pendingRequests.size() == 0) {
            unbind();
        }
    }

    private void unbind() {
        state = 0;
        messenger = null;
        client.context.unbindService(this);
    }

    private boolean onReply(Message reply) {
        Request request;
        synchronized (this) {
            request = pendingRequests.get(reply.arg1);
            if (request == null) {
                return true;
            }
            pendingRequests.remove(reply.arg1);
            maybeUnbind();
        }
        request.finish(reply.getData());
        return true;
    }
}
