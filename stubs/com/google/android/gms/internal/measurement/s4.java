/*
 * Stand-in for a class of Play Services' measurement library, which is not served to this build.
 * It holds only what this project calls.
 */
package com.google.android.gms.internal.measurement;

import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import app.analytics.EventRecorder;
import app.analytics.TriggerUri;

public final class s4 {
    public final Messenger messenger;
    /** The EventRecorder of a trigger callback. */
    public final Object c_3;
    /** The TriggerUri of a trigger callback. */
    public final Object b;

    /**
     * Wraps a messenger binder; any other binder is refused.
     */
    public s4(IBinder binder) throws RemoteException {
        String descriptor = binder.getInterfaceDescriptor();
        if (!"android.os.IMessenger".equals(descriptor)) {
            throw new RemoteException("Invalid interface descriptor: " + descriptor);
        }
        this.messenger = new Messenger(binder);
        this.c_3 = null;
        this.b = null;
    }

    /**
     * A trigger registration callback, or an event interceptor when both are null.
     */
    public s4(Object recorder, Object trigger) {
        this.messenger = null;
        this.c_3 = recorder;
        this.b = trigger;
    }

    public final void send(Message message) throws RemoteException {
        messenger.send(message);
    }

    /**
     * The failure side of a trigger registration: logged, and the next trigger goes on.
     */
    public final void k(Throwable throwable) {
        EventRecorder recorder = (EventRecorder) c_3;
        recorder.checkOnWorkerThread();
        recorder.registeringTrigger = false;
        recorder.getLogger().error.logValues("registerTriggerAsync failed with throwable", ((TriggerUri) b).uri, throwable);
        recorder.registerNextTrigger();
    }
}
