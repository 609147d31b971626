/*
 * Drives MessengerConnection through a MessengerClient whose executor runs submitted work at once
 * and stores scheduled timeouts instead of starting them, so each test decides when a timeout
 * fires. Each request is sent after Robolectric is told which binder the connection's service
 * binds to. Binding and replies then arrive as the main looper is stepped. The checks read the
 * connection's state number, its pendingRequests map keyed by request id, and the result or
 * exception on each request's task.
 */
package app.dispatch;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.*;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.google.android.gms.internal.measurement.s4;
import com.google.android.gms.messenger.MessengerService;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MessengerConnectionTest {
    /**
     * Holds the commands passed to schedule, in order, so index 0 is the first request's timeout.
     */
    private final List<Runnable> timeouts = new ArrayList<>();
    /** Runs tasks at once and keeps the timeouts for the test to fire. */
    private final ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(1) {
        @Override
        public void execute(Runnable command) {
            command.run();
        }

        @Override
        public ScheduledFuture<?> schedule(Runnable command, long delay, TimeUnit unit) {
            // The timeout is only stored here; it runs when a test invokes it from the list.
            timeouts.add(command);
            return null;
        }
    };
    private final MessengerConnection connection =
            new MessengerConnection(new MessengerClient(RuntimeEnvironment.getApplication(), executor));

    /** Sends the request; the host binds the connection's service to this binder. */
    private Request send(Request request, IBinder binder) {
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(MessengerConnection.SERVICE, binder);
        connection.send(request);
        return request;
    }

    @Test
    public void modeZeroSendsQueuedRequestAndReplyFinishesIt() {
        Request request = send(new Request(7), new MessengerService().onBind(null));
        // One main-looper task finishes binding: the state becomes 2 and request 7 waits in
        // pendingRequests.
        runMainLooperOneTask();
        assertEquals(2, connection.state);
        assertSame(request, connection.pendingRequests.get(7));
        // Idling delivers the reply, returns the state to 0 and unbinds the connection.
        idleMainLooper();
        assertTrue(request.task.getResult() instanceof Bundle);
        assertEquals(0, connection.state);
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().contains(connection));
    }

    @Test
    public void modeZeroDisconnectsOnNullOrForeignBinder() {
        // A null binder fails the request with the null-connection error.
        Request first = send(new Request(1), null);
        idleMainLooper();
        assertEquals("Null service connection", first.task.getException().getMessage());
        // A plain Binder fails the request with the same RemoteException message that wrapping it
        // directly throws.
        Binder foreign = new Binder();
        Request second = send(new Request(2), foreign);
        idleMainLooper();
        assertEquals(assertThrows(RemoteException.class, () -> new s4(foreign)).getMessage(),
                second.task.getException().getMessage());
    }

    @Test
    public void modeOneTimesOutOnlyRequestsStillPending() {
        Request first = send(new Request(1), new MessengerService().onBind(null));
        Request answered = new Request(2);
        connection.send(answered);
        runMainLooperOneTask();
        // The first timeout fires before any reply and fails the first request, which is still
        // pending.
        timeouts.get(0).run();
        assertEquals("Timed out waiting for response", first.task.getException().getMessage());
        assertEquals(2, connection.state); // the other request still waits
        idleMainLooper();
        // The reply has already finished this request, so its timeout leaves it without an
        // exception.
        timeouts.get(1).run();
        assertNull(answered.task.getException());
    }
}
