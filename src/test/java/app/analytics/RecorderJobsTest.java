package app.analytics;

import static app.analytics.Measurement.logged;
import static app.analytics.Measurement.runOnWorker;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Bundle;
import android.os.RemoteException;
import android.os.SystemClock;
import android.util.SparseArray;

import androidx.privacysandbox.ads.adservices.java.measurement.MeasurementManagerFutures;

import com.google.android.gms.internal.measurement.s4;
import com.google.android.gms.internal.measurement.w0_2;
import com.google.android.gms.internal.measurement.w4;
import com.google.android.gms.measurement.internal.AppMeasurementDynamiteService;
import com.google.common.util.concurrent.Futures;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.dispatch.TaskRunnable;

@RunWith(RobolectricTestRunner.class)
public class RecorderJobsTest {
    private static final long MINUTE = 60 * 1000L;

    private static MeasurementContainer started() {
        Measurement.grantNetworkPermissions();
        return Measurement.start("1:123:android:abc");
    }

    @Test
    public void interceptorIsSetOnceUnlessNullOrSame() {
        MeasurementContainer c = started();
        AppMeasurementDynamiteService service = new AppMeasurementDynamiteService();
        service.a = c;
        s4 first = new s4(null, null);
        s4 second = new s4(null, null);
        runOnWorker(c, new TaskRunnable(first, 8, service));
        runOnWorker(c, new TaskRunnable(first, 8, service));
        try {
            runOnWorker(c, new TaskRunnable(second, 8, service));
            fail();
        } catch (IllegalStateException e) {
            assertEquals("EventInterceptor already set.", e.getMessage());
        }
        assertSame(first, c.eventRecorder.eventInterceptor);
        runOnWorker(c, new TaskRunnable(null, 8, service));
        assertNull(c.eventRecorder.eventInterceptor);
        runOnWorker(c, new TaskRunnable(second, 8, service));
        assertSame(second, c.eventRecorder.eventInterceptor);
    }

    /** Runs mode 11 as its caller does and returns what the receiver got. */
    private static Bundle sessionId(MeasurementContainer c) {
        Bundle[] reply = {new Bundle()};
        runOnWorker(c, new TaskRunnable((w0_2) bundle -> reply[0] = bundle, 11, c.eventRecorder));
        return reply[0];
    }

    @Test
    public void sessionIdFollowsTheTrackedSession() {
        long before = System.currentTimeMillis() / 1000L;
        MeasurementContainer c = started();
        long startupId = sessionId(c).getLong("r");
        assertTrue(startupId >= before && startupId <= System.currentTimeMillis() / 1000L);

        long now = System.currentTimeMillis();
        c.activityTracker.track(now - 31 * MINUTE);
        assertNull(sessionId(c));
        c.activityTracker.handle(now - 20 * MINUTE);
        assertEquals(startupId, sessionId(c).getLong("r"));
        c.activityTracker.track(now - 70 * MINUTE);
        c.activityTracker.handle(now - 20 * MINUTE);
        assertEquals((now - 20 * MINUTE) / 1000L, sessionId(c).getLong("r"));
    }

    @Test
    public void sessionIdIsNullWithoutConsentOrFlagAndFailedRepliesAreLogged() {
        MeasurementContainer c = started();
        c.preferences.setConsent(new ConsentSettings(null, false, 100));
        assertNull(sessionId(c));
        assertTrue(logged("Analytics storage consent denied; will not get session id"));

        c.preferences.setConsent(new ConsentSettings(null, true, 100));
        Measurement.setMetaData("measurement.session_id_api", false);
        assertNull(sessionId(c));
        assertTrue(logged("getSessionId has been disabled."));

        runOnWorker(c, new TaskRunnable((w0_2) bundle -> {
            throw new RemoteException("gone");
        }, 11, c.eventRecorder));
        assertTrue(logged("getSessionId failed with exception: android.os.RemoteException: gone"));
    }

    @Test
    public void triggersAreRegisteredInTurnAfterTheStoredTimestamps() {
        MeasurementContainer c = started();
        List<android.net.Uri> device = MeasurementManagerFutures.from(c.context).registeredTriggers;
        device.clear();
        SparseArray<Long> stored = new SparseArray<>();
        stored.put(1, 100L);
        c.preferences.setTriggerTimestamps(stored);
        List<TriggerUri> triggers = Arrays.asList(new TriggerUri("https://t.example/old", 100L, 1),
                new TriggerUri("https://t.example/new", 101L, 1), new TriggerUri("http://t.example/refused", 50L, 2),
                new TriggerUri("https://t.example/other", 5L, 2));
        runOnWorker(c, new TaskRunnable(c.eventRecorder, 9, triggers));
        Measurement.drain(c);

        assertEquals("[https://t.example/new, https://t.example/other]", device.toString());
        assertTrue(logged("registerTriggerAsync failed with throwable: http://t.example/refused"));
        SparseArray<Long> timestamps = c.preferences.getTriggerTimestamps();
        assertEquals(2, timestamps.size());
        assertEquals(101L, (long) timestamps.get(1));
        assertEquals(5L, (long) timestamps.get(2));
        assertFalse(c.eventRecorder.registeringTrigger);
        assertTrue(c.eventRecorder.getTriggerQueue().isEmpty());

        s4 callback = new s4(c.eventRecorder, triggers.get(0));
        assertEquals("TaskRunnable{" + callback + "}", new TaskRunnable(Futures.immediateFuture(null), 25, callback).toString());
    }

    private static void deepLinkReply(MeasurementContainer c, int code, Exception exception, String body) {
        DeferredDeepLinkTask task = new DeferredDeepLinkTask();
        task.responseCode = code;
        task.exception = exception;
        task.responseBody = body == null ? null : body.getBytes();
        task.owner = new DeferredDeepLinkOwner(c.eventRecorder);
        runOnWorker(c, task);
        Measurement.drain(c);
    }

    /** The params of the logged _cmp events, from the local service's events table. */
    private static List<JSONObject> campaignEvents(MeasurementContainer c) throws Exception {
        List<JSONObject> events = new ArrayList<>();
        Database database = ((ServiceImpl) c.serviceClient.service).uploader.database;
        try (Cursor cursor = database.helper.getReadableDatabase().rawQuery(
                "SELECT params FROM events WHERE name = ? AND origin = ?", new String[] {"_cmp", "auto"})) {
            while (cursor.moveToNext()) {
                events.add(new JSONObject(cursor.getString(0)));
            }
        }
        return events;
    }

    @Test
    public void deferredDeepLinkIsLoggedSavedAndBroadcast() throws Exception {
        MeasurementContainer c = started();
        deepLinkReply(c, 200, null, "{\"deeplink\":\"https://app.example/p\",\"gclid\":\"g1\",\"gbraid\":\"b1\",\"timestamp\":12.5}");
        Measurement.setMetaData("measurement.deep_link_gbraid", false);
        deepLinkReply(c, 200, null, "{\"deeplink\":\"https://app.example/q\",\"gclid\":\"g2\",\"gbraid\":\"b2\"}");

        assertTrue(c.preferences.deferredDeepLinkFlag.getValue());
        List<JSONObject> events = campaignEvents(c);
        assertEquals(2, events.size());
        assertEquals("g1 b1 ddp", events.get(0).getString("gclid") + " " + events.get(0).getString("gbraid") + " " + events.get(0).getString("_cis"));
        assertEquals("g2 ddp", events.get(1).getString("gclid") + " " + events.get(1).getString("_cis"));
        assertFalse(events.get(1).has("gbraid"));
        assertEquals("https://app.example/q", c.preferences.getPrefs().getString("deeplink", null));
        assertEquals(2, shadowOf(Measurement.app()).getBroadcastIntents().stream()
                .filter(i -> "android.google.analytics.action.DEEPLINK_ACTION".equals(i.getAction())).count());
    }

    @Test
    public void deferredDeepLinkFailuresSaveNothing() throws Exception {
        MeasurementContainer c = started();
        deepLinkReply(c, 500, null, "{}");
        deepLinkReply(c, 200, new IOException("offline"), null);
        assertFalse(c.preferences.deferredDeepLinkFlag.getValue());
        assertTrue(logged("Network Request for Deferred Deep Link failed. response, exception: 500, null"));
        assertTrue(logged("Network Request for Deferred Deep Link failed. response, exception: 200, java.io.IOException: offline"));

        deepLinkReply(c, 200, null, "");
        assertTrue(c.preferences.deferredDeepLinkFlag.getValue());
        assertTrue(logged("Deferred Deep Link response empty."));
        c.preferences.deferredDeepLinkFlag.setValue(false);
        deepLinkReply(c, 200, null, "{\"deeplink\":\"\",\"gclid\":\"g\"}");
        assertTrue(c.preferences.deferredDeepLinkFlag.getValue());
        assertTrue(logged("Deferred Deep Link is empty."));

        deepLinkReply(c, 200, null, "{\"deeplink\":\"no link\",\"gclid\":\"g\",\"gbraid\":\"b\"}");
        assertTrue(logged("Deferred Deep Link validation failed. gclid, gbraid, deep link: g, b, no link"));
        deepLinkReply(c, 200, null, "{not json");
        assertTrue(logged("Failed to parse the Deferred Deep Link response. exception: org.json.JSONException"));

        assertTrue(campaignEvents(c).isEmpty());
        assertFalse(c.preferences.getPrefs().contains("deeplink"));
        assertTrue(shadowOf(Measurement.app()).getBroadcastIntents().isEmpty());
    }

    @Test
    public void switchAndResetTasksUpdateTheTrackerState() {
        MeasurementContainer c = started();
        ServiceState state = c.activityTracker.lifecycle;
        long later = System.currentTimeMillis() + 40 * MINUTE;
        new SwitchTask(c.activityTracker, later, 0).run();
        assertEquals(later / 1000L, c.preferences.sessionId.getValue());

        Runnable pending = () -> { };
        state.pendingTask = pending;
        new SwitchTask(state, later + 60 * MINUTE, 1).run();
        assertEquals(later + 60 * MINUTE, c.preferences.lastActivityTime.getValue());
        assertEquals(later / 1000L, c.preferences.sessionId.getValue());
        assertNull(state.pendingTask);

        Runnable active = () -> { };
        state.activeTask = active;
        new ResetTask(state, 0).run();
        assertSame(active, state.pendingTask);
        assertSame(active, state.activeTask);
        new ResetTask(state, 1).run();
        assertNull(state.activeTask);
        assertSame(active, state.pendingTask);
    }

    @Test
    public void incrementTaskCountsRunsAndTimestampedNameKeepsElapsedRealtime() {
        int before = w4.j.get();
        IncrementTask task = new IncrementTask();
        task.run();
        assertEquals(before + 1, w4.j.get());
        task.run();
        assertEquals(before + 2, w4.j.get());

        MeasurementContainer c = started();
        long created = SystemClock.elapsedRealtime();
        TimestampedName name = new TimestampedName(new Uploader(c), "screen");
        assertEquals("screen", name.name);
        assertEquals(created, name.startTime);
    }
}
