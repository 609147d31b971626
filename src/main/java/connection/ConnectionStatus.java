package connection;

/**
 * The result of a connection attempt; code 0 is success.
 */
public final class ConnectionStatus {
    public final int code;

    public ConnectionStatus(int code) {
        this.code = code;
    }

    @Override
    public final String toString() {
        return "ConnectionStatus{code=" + code + "}";
    }
}
