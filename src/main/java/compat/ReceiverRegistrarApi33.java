/*
 * Registers a broadcast receiver through the Context overload that takes flags, passing every
 * argument straight through; ReceiverRegistrar has the same signature but drops the flags.
 */
package compat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

/**
 * Registers a receiver from API 33 on, passing the export flags.
 */
public final class ReceiverRegistrarApi33 {
    private ReceiverRegistrarApi33() {
    }

    public static Intent register(Context context, BroadcastReceiver receiver, IntentFilter filter, String permission, Handler handler, int flags) {
        return context.registerReceiver(receiver, filter, permission, handler, flags);
    }
}
