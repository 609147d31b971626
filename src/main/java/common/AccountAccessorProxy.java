/*
 * Wraps a binder from another process as an AccountAccessor. asBinder hands back that same binder;
 * the descriptor and kind are only stored.
 */
package common;

import android.os.IBinder;

/**
 * An AccountAccessor in another process, reached through its binder.
 */
public final class AccountAccessorProxy implements AccountAccessor {
    public final IBinder remote;
    public final String descriptor;
    public final int kind;

    public AccountAccessorProxy(IBinder remote, String descriptor, int kind) {
        this.remote = remote;
        this.descriptor = descriptor;
        this.kind = kind;
    }

    @Override
    public final IBinder asBinder() {
        return remote;
    }
}
