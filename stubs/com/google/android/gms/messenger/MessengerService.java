/*
 * Stand-in for Play Services' messenger service, which MessengerConnection binds. Play Services is
 * a host app, not part of this build. It answers each message to its replyTo with the same arg1.
 */
package com.google.android.gms.messenger;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

public final class MessengerService extends Service {
    private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper(), this::answer));

    private boolean answer(Message request) {
        Message reply = Message.obtain();
        reply.arg1 = request.arg1;
        try {
            request.replyTo.send(reply);
        } catch (RemoteException e) {
            Log.w("MessengerService", "Reply failed", e);
        }
        return true;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }
}
