package app.dispatch;

/**
 * Why a messenger request failed.
 */
public final class RequestException extends Exception {
    public RequestException(String message, Throwable cause) {
        super(message, cause);
    }
}
