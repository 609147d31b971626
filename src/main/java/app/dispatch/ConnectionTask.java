package app.dispatch;

import android.os.Message;
import android.os.RemoteException;

import com.google.android.gms.internal.measurement.s4;

import java.util.concurrent.TimeUnit;

/**
 * Sends the connection's queued requests through its messenger while it is connected (state 2).
 * Each sent request waits in {@code pendingRequests} with its timeout (TaskRunnable mode 1).
 */
public final class ConnectionTask implements Runnable {
    static final long TIMEOUT_SECONDS = 30;

    public final MessengerConnection connection;
    /** 0, the only kind: send the queued requests. */
    public final int kind;

    public ConnectionTask(MessengerConnection connection, int kind) {
        this.connection = connection;
        this.kind = kind;
    }

    @Override
    public final void run() {
        while (true) {
            Request request;
            s4 messenger;
            synchronized (connection) {
                if (connection.state != 2) {
                    return;
                }
                request = connection.queue.poll();
                if (request == null) {
                    return;
                }
                connection.pendingRequests.put(request.requestId, request);
                connection.client.executor.schedule(new TaskRunnable(connection, 1, request), TIMEOUT_SECONDS, TimeUnit.SECONDS);
                messenger = connection.messenger;
            }
            Message message = Message.obtain();
            message.arg1 = request.requestId;
            message.replyTo = connection.replyMessenger;
            try {
                messenger.send(message);
            } catch (RemoteException e) {
                connection.disconnect(2, e.getMessage());
            }
        }
    }
}
