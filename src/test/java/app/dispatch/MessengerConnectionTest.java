package app.dispatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.google.android.gms.internal.measurement.s4;
import com.google.android.gms.messenger.MessengerService;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MessengerConnectionTest {
    private final List<Runnable> timeouts = new CopyOnWriteArrayList<>();
    /** Runs tasks at once on the calling thread and keeps the timeouts for the test to fire. */
    private final ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(1) {
        @Override
        public void execute(Runnable command) {
            command.run();
        }

        @Override
        public ScheduledFuture<?> schedule(Runnable command, long delay, TimeUnit unit) {
            timeouts.add(command);
            return null;
        }
    };
    private final Application application = RuntimeEnvironment.getApplication();
    private final MessengerConnection connection = new MessengerConnection(new MessengerClient(application, executor));

    /** Does the host's part: binding the connection's service gives this binder. */
    private void serviceBinds(IBinder binder) {
        shadowOf(application).setComponentNameAndServiceForBindService(MessengerConnection.SERVICE, binder);
    }

    private static IBinder messengerService() {
        return Robolectric.buildService(MessengerService.class).create().get().onBind(null);
    }

    @Test
    public void modeZeroSendsQueuedRequestAndReplyFinishesIt() {
        serviceBinds(messengerService());
        Request request = new Request(7);
        connection.send(request);
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertEquals(2, connection.state);
        assertTrue(connection.queue.isEmpty());
        assertSame(request, connection.pendingRequests.get(7));
        TaskRunnable timeout = (TaskRunnable) timeouts.get(0);
        assertEquals(1, timeout.mode);
        assertSame(request, timeout.argument);

        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(request.task.getResult() instanceof Bundle);
        assertEquals(0, connection.pendingRequests.size());
        assertEquals(0, connection.state);
    }

    @Test
    public void modeZeroDisconnectsOnNullOrForeignBinder() {
        serviceBinds(null);
        Request first = new Request(1);
        connection.send(first);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Null service connection", first.task.getException().getMessage());
        assertEquals(0, connection.state);
        assertTrue(shadowOf(application).getUnboundServiceConnections().contains(connection));

        Binder foreign = new Binder();
        String refusal = null;
        try {
            new s4(foreign);
            fail();
        } catch (RemoteException e) {
            refusal = e.getMessage();
        }
        serviceBinds(foreign);
        Request second = new Request(2);
        connection.send(second);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(refusal, second.task.getException().getMessage());
        assertEquals(0, connection.state);
        assertNull(connection.messenger);
    }

    @Test
    public void modeOneTimesOutOnlyRequestsStillPending() {
        serviceBinds(messengerService());
        Request first = new Request(1);
        Request second = new Request(2);
        connection.send(first);
        connection.send(second);
        shadowOf(Looper.getMainLooper()).runOneTask();
        timeouts.get(0).run();
        assertEquals("Timed out waiting for response", first.task.getException().getMessage());
        assertNull(connection.pendingRequests.get(1));
        assertEquals(2, connection.state);
        timeouts.get(1).run();
        assertTrue(second.task.getException() instanceof RequestException);
        assertEquals(0, connection.state);
        assertTrue(shadowOf(application).getUnboundServiceConnections().contains(connection));

        Request answered = new Request(3);
        connection.send(answered);
        shadowOf(Looper.getMainLooper()).idle();
        Object result = answered.task.getResult();
        timeouts.get(2).run();
        assertNull(answered.task.getException());
        assertSame(result, answered.task.getResult());
    }
}
