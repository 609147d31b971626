package api;

import connection.ConnectionStatus;

/**
 * The state the ApiManager keeps for one registered client: its last connection failure.
 */
public final class ClientState {
    public ConnectionStatus failure;
    public Exception failureCause;

    public final void onConnectionFailed(ConnectionStatus status, Exception cause) {
        failure = status;
        failureCause = cause;
    }
}
