/*
 * Runs single recorder, tracker and deep-link tasks against a started container and checks the
 * state they leave behind. Setup grants network permissions and starts measurement for one app id.
 * Most tests post a TaskRunnable with runOnWorker, which rethrows any RuntimeException from the
 * task, then read the result from preferences, the uploader's database, broadcast intents or
 * fields. SwitchTask, ResetTask and IncrementTask are run directly on the test thread.
 */
package app.analytics;

import static app.analytics.Measurement.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.RemoteException;

import androidx.privacysandbox.ads.adservices.java.measurement.MeasurementManagerFutures;

import com.google.android.gms.internal.measurement.s4;
import com.google.android.gms.internal.measurement.w0_2;
import com.google.android.gms.internal.measurement.w4;
import com.google.android.gms.measurement.internal.AppMeasurementDynamiteService;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.dispatch.TaskRunnable;

@RunWith(RobolectricTestRunner.class)
public class RecorderJobsTest {
    private MeasurementContainer c;

    @Before
    public void started() {
        grantNetworkPermissions();
        c = start("1:123:android:abc");
    }

    @Test
    public void interceptorIsSetOnceUnlessNullOrSame() {
        // The service's field is pointed at this container, so its tasks act on this container's
        // recorder.
        AppMeasurementDynamiteService service = new AppMeasurementDynamiteService();
        service.a = c;
        s4 first = new s4(null, null), second = new s4(null, null);
        runOnWorker(c, new TaskRunnable(first, 8, service));
        // Setting the same interceptor twice is allowed; a different one is refused while one is
        // set.
        runOnWorker(c, new TaskRunnable(first, 8, service));
        assertEquals("EventInterceptor already set.", assertThrows(IllegalStateException.class, () -> runOnWorker(c, new TaskRunnable(second, 8, service))).getMessage());
        // Null clears the interceptor, after which a different one is accepted.
        runOnWorker(c, new TaskRunnable(null, 8, service));
        runOnWorker(c, new TaskRunnable(second, 8, service));
        assertSame(second, c.eventRecorder.eventInterceptor);
    }

    private Bundle sessionId() {
        // The slot starts with a non-null Bundle, so a null reply can be told apart from no reply.
        Bundle[] reply = {new Bundle()};
        runOnWorker(c, new TaskRunnable((w0_2) bundle -> reply[0] = bundle, 11, c.eventRecorder));
        return reply[0];
    }

    @Test
    public void sessionIdNeedsALiveSessionConsentAndTheFlag() {
        // The session id under key "r" is read while the startup session is still live.
        long startupId = sessionId().getLong("r"), now = System.currentTimeMillis();
        // 31 minutes without activity leaves no live session, so the reply is null. After handle
        // with a time 20 minutes back, the startup id returns unchanged.
        c.activityTracker.track(now - 31 * 60000L);
        assertNull(sessionId());
        c.activityTracker.handle(now - 20 * 60000L);
        assertEquals(startupId, sessionId().getLong("r"));
        // Turning the flag off suppresses the reply, and so does the consent set below.
        setMetaData("measurement.session_id_api", false);
        assertNull(sessionId());
        setMetaData("measurement.session_id_api", true);
        c.preferences.setConsent(new ConsentSettings(null, false, 100));
        assertNull(sessionId());
        // A RemoteException from the callback is caught and logged with its text; it does not
        // propagate.
        runOnWorker(c, new TaskRunnable((w0_2) bundle -> { throw new RemoteException("gone"); }, 11, c.eventRecorder));
        assertTrue(logged("getSessionId failed with exception: android.os.RemoteException: gone"));
    }

    @Test
    public void triggersAreRegisteredInTurnAfterTheStoredTimestamps() {
        List<?> device = MeasurementManagerFutures.from(app()).registeredTriggers;
        device.clear();
        // A stored time of 100 for source 1 means only later triggers of that source are
        // registered.
        c.preferences.getPrefs().edit().putString("trigger_timestamps", "1:100").commit();
        runOnWorker(c, new TaskRunnable(c.eventRecorder, 9, List.of(new TriggerUri("https://t/old", 100L, 1), new TriggerUri("https://t/new", 101L, 1),
                new TriggerUri("http://t/refused", 50L, 2), new TriggerUri("https://t/other", 5L, 2))));
        drain(c);
        assertEquals("[https://t/new, https://t/other]", device.toString());
        assertEquals("{1=101, 2=5}", c.preferences.getTriggerTimestamps().toString());
        s4 callback = new s4(null, null);
        // A TaskRunnable's text is its wrapped callback's text inside braces.
        assertEquals("TaskRunnable{" + callback + "}", new TaskRunnable(null, 25, callback).toString());
    }

    private void deepLinkReply(int code, Exception exception, String body) {
        // The reply fields are filled in by hand, and the task runs on the worker with an owner
        // bound to the recorder.
        DeferredDeepLinkTask task = new DeferredDeepLinkTask();
        task.responseCode = code;
        task.exception = exception;
        task.responseBody = body.getBytes();
        task.owner = new DeferredDeepLinkOwner(c.eventRecorder);
        runOnWorker(c, task);
        drain(c);
    }

    @Test
    public void deferredDeepLinkIsLoggedSavedAndBroadcast() {
        // Each reply becomes an auto_cmp event with gclid and the _cis marker ddp. With the gbraid
        // flag off, the second event omits gbraid.
        deepLinkReply(200, null, "{\"deeplink\":\"https://app/p\",\"gclid\":\"g1\",\"gbraid\":\"b1\"}");
        setMetaData("measurement.deep_link_gbraid", false);
        deepLinkReply(200, null, "{\"deeplink\":\"https://app/q\",\"gclid\":\"g2\",\"gbraid\":\"b2\"}");
        assertEquals("auto_cmp{\"gbraid\":\"b1\",\"_cis\":\"ddp\",\"gclid\":\"g1\"},auto_cmp{\"_cis\":\"ddp\",\"gclid\":\"g2\"}",
                android.database.DatabaseUtils.stringForQuery(((ServiceImpl) c.serviceClient.service).uploader.database.helper.getReadableDatabase(),
                        "SELECT group_concat(origin || name || params) FROM events", null));
        // Only the latest deep link stays in preferences, and the broadcast at index 1 carries the
        // deep-link action.
        assertEquals("https://app/q", c.preferences.getPrefs().getString("deeplink", null));
        assertEquals("android.google.analytics.action.DEEPLINK_ACTION", shadowOf(app()).getBroadcastIntents().get(1).getAction());
    }

    @Test
    public void deferredDeepLinkFailuresSaveNothing() {
        // Status 500 and an exception both stop the task before the flag is set; an empty 200 body
        // sets it and logs.
        deepLinkReply(500, null, "");
        deepLinkReply(200, new java.io.IOException(), "");
        assertFalse(c.preferences.deferredDeepLinkFlag.getValue());
        deepLinkReply(200, null, "");
        assertTrue(c.preferences.deferredDeepLinkFlag.getValue());
        assertTrue(logged("Deferred Deep Link response empty."));
        // An empty link, a link that is plain text and a body that is not JSON all leave no stored
        // deeplink.
        deepLinkReply(200, null, "{\"deeplink\":\"\"}");
        assertTrue(logged("Deferred Deep Link is empty."));
        deepLinkReply(200, null, "{\"deeplink\":\"no link\"}");
        deepLinkReply(200, null, "{not json");
        assertTrue(logged("Failed to parse the Deferred Deep Link response. exception: org.json.JSONException"));
        assertFalse(c.preferences.getPrefs().contains("deeplink"));
    }

    @Test
    public void switchAndResetTasksUpdateTheTrackerState() {
        // SwitchTask and ResetTask run directly here with different int arguments. The assertions
        // show what each choice leaves in the tracker state and the preferences.
        ServiceState state = c.activityTracker.lifecycle;
        long later = System.currentTimeMillis() + 40 * 60000L;
        // With 0 and a time 40 minutes ahead, a session starts whose id is that time in seconds.
        new SwitchTask(c.activityTracker, later, 0).run();
        assertEquals(later / 1000L, c.preferences.sessionId.getValue());
        state.pendingTask = () -> { };
        // With 1 on the lifecycle state, it records last activity, keeps the session id and clears
        // pendingTask.
        new SwitchTask(state, later + 60 * 60000L, 1).run();
        assertEquals(later + 60 * 60000L, c.preferences.lastActivityTime.getValue());
        assertEquals(later / 1000L, c.preferences.sessionId.getValue());
        assertNull(state.pendingTask);
        Runnable active = () -> { };
        state.activeTask = active;
        // With 0, ResetTask copies activeTask into pendingTask; with 1, it clears activeTask.
        new ResetTask(state, 0).run();
        assertSame(active, state.pendingTask);
        assertSame(active, state.activeTask);
        new ResetTask(state, 1).run();
        assertNull(state.activeTask);
    }

    @Test
    public void incrementTaskCountsRunsAndTimestampedNameKeepsElapsedRealtime() {
        // The counter is compared with its own earlier reading, so the check holds whatever value
        // it started at.
        int before = w4.j.get();
        new IncrementTask().run();
        assertEquals(before + 1, w4.j.get());
        // Robolectric's paused clock does not advance here, so the constructor's reading equals
        // the test's.
        assertEquals(android.os.SystemClock.elapsedRealtime(), new TimestampedName(new Uploader(c), "screen").startTime);
    }
}
