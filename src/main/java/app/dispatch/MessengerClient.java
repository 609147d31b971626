package app.dispatch;

import android.content.Context;

import java.util.concurrent.ScheduledExecutorService;

/**
 * What a MessengerConnection needs from its owner: the context it binds with and the executor
 * that runs its tasks and timeouts.
 */
public final class MessengerClient {
    public final Context context;
    public final ScheduledExecutorService executor;

    public MessengerClient(Context context, ScheduledExecutorService executor) {
        this.context = context;
        this.executor = executor;
    }
}
