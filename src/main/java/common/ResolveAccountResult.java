package common;

import android.os.IBinder;

import connection.ConnectionStatus;

/**
 * The account resolution of a sign-in: its status and the account accessor's binder (may be null).
 */
public final class ResolveAccountResult {
    public final ConnectionStatus status;
    public final IBinder accessorBinder;

    public ResolveAccountResult(ConnectionStatus status, IBinder accessorBinder) {
        this.status = status;
        this.accessorBinder = accessorBinder;
    }
}
