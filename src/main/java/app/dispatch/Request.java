package app.dispatch;

import android.os.Bundle;

import tasks.SimpleTask;

/**
 * One message sent through a MessengerConnection; its task is finished by the reply's data or by
 * the failure.
 */
public final class Request {
    public final int requestId;
    public final SimpleTask task = new SimpleTask();

    public Request(int requestId) {
        this.requestId = requestId;
    }

    public final void finish(Bundle data) {
        task.setResult(data);
    }

    public final void fail(RequestException exception) {
        task.setException(exception);
    }
}
