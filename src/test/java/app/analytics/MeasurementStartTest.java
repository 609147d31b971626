/*
 * Drives full measurement startup through Measurement.start and checks what it leaves in the
 * measurement_prefs preferences, in the uploader database and in the log. Several tests call start
 * more than once on the same preferences, to show which stored values a later start keeps,
 * replaces or clears. Manifest meta-data set with setMetaData is read at start, so it has to be
 * set before the start it should affect. start drains the worker before returning, so assertions
 * see the finished startup.
 */
package app.analytics;

import static app.analytics.Measurement.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;

import androidx.privacysandbox.ads.adservices.java.measurement.MeasurementManagerFutures;

import com.google.android.gms.internal.measurement.d1_2;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.dispatch.TaskRunnable;

@RunWith(RobolectricTestRunner.class)
public class MeasurementStartTest {
    private static final String APP_ID = "1:123:android:abc";

    /**
     * Granted before each test; without these permissions start disables uploading, as
     * missingPermissionsDisableUploading shows.
     */
    @Before
    public void grant() {
        Measurement.grantNetworkPermissions();
    }

    private static SharedPreferences prefs() {
        return app().getSharedPreferences("measurement_prefs", 0);
    }

    /**
     * consent_source falls back to 0 when absent, so a check for source 0 cannot tell a missing
     * key from a stored zero.
     */
    private static void assertConsent(String settings, int source) {
        assertEquals(settings, prefs().getString("consent_settings", null));
        assertEquals(source, prefs().getInt("consent_source", 0));
    }

    /**
     * Reaches the database through the connected in-process service, so it is valid only after
     * start.
     */
    private static Database database(MeasurementContainer container) {
        return ((ServiceImpl) container.serviceClient.service).uploader.database;
    }

    @Test
    public void firstStartPersistsStateThatASecondStartKeeps() {
        MeasurementContainer container = start(APP_ID);
        assertTrue(logged("App measurement initialized, version: 92000"));
        assertFalse(logged("Not all components initialized"));
        // On the first start, first_open_time is taken from the container's start time.
        long firstOpen = prefs().getLong("first_open_time", 0L);
        assertEquals(container.startTime, firstOpen);
        assertEquals(APP_ID, prefs().getString("gmp_app_id", null));
        // The fallback of true makes a missing key fail this check, so the false must really have
        // been stored.
        assertFalse(prefs().getBoolean("deferred_analytics_collection", true));
        String appInstanceId = prefs().getString("app_instance_id", null);
        assertNotNull(appInstanceId);
        assertEquals(appInstanceId, container.identity.appInstanceId);
        assertTrue(prefs().getBoolean("first_run_complete", false));
        // A second start reuses the stored instance id and leaves first_open_time alone, so both
        // survive a restart.
        assertEquals(appInstanceId, start(APP_ID).identity.appInstanceId);
        assertEquals(firstOpen, prefs().getLong("first_open_time", 0L));
    }

    @Test
    public void manifestConsentDefaultsApplyUnlessStoredConsentTakesPrecedence() {
        // With both defaults false, start stores settings "00" with source -10, the source that
        // manifest defaults record.
        setMetaData("google_analytics_default_allow_ad_storage", false);
        setMetaData("google_analytics_default_allow_analytics_storage", false);
        start(APP_ID);
        assertConsent("00", -10);
        // After the preferences are cleared, the same defaults apply again with the
        // consent-defaults flag set to false.
        prefs().edit().clear().commit();
        setMetaData(Flags.CONSENT_DEFAULTS.name, false);
        start(APP_ID);
        assertConsent("00", -10);
        // Stored consent at source -20 outranks the manifest default at -10. A smaller source
        // number wins here, and the DMA test shows 30 losing to -10 as well.
        prefs().edit().putString("consent_settings", "11").putInt("consent_source", -20).commit();
        start(APP_ID);
        assertConsent("11", -20);
    }

    @Test
    public void storedConsentResetsWithAnAppIdAndTheInitBundleSetsItWithout() {
        // When start runs with an app id, consent stored at source 40 is replaced by "--" at
        // source -10.
        prefs().edit().putString("consent_settings", "00").putInt("consent_source", 40).commit();
        start(APP_ID);
        assertConsent("--", -10);
        prefs().edit().clear().commit();
        d1_2 initParams = new d1_2();
        initParams.m = "app";
        initParams.o = new Bundle();
        // These values become "10" at source 30: the first character follows ad_storage and the
        // second follows analytics_storage, matching the "00" order above.
        initParams.o.putString("ad_storage", "granted");
        initParams.o.putString("analytics_storage", "denied");
        initParams.o.putString("ad_personalization", "granted");
        // The container has a null app id, so the consent that start applies comes from the
        // bundle.
        drain(new MeasurementContainer(app(), new InitConfig(7L, initParams, null)));
        assertConsent("10", 30);
        assertEquals("true", prefs().getString("allow_personalized_ads", null));
        // A later start with ad_personalization denied leaves the stored "true" in place.
        initParams.o.putString("ad_personalization", "denied");
        drain(new MeasurementContainer(app(), new InitConfig(7L, initParams, null)));
        assertEquals("true", prefs().getString("allow_personalized_ads", null));
    }

    @Test
    public void dmaConsentDefaultReachesTheServiceAndLowerPrecedenceIsIgnored() {
        // Allowing ad user data in the manifest stores "-10:1", the source and then the setting,
        // in both the preferences and the apps row.
        setMetaData("google_analytics_default_allow_ad_user_data", true);
        MeasurementContainer container = start(APP_ID);
        assertEquals("-10:1", prefs().getString("dma_consent_settings", null));
        try (Cursor cursor = database(container).helper.getReadableDatabase().rawQuery("SELECT dma_consent FROM apps", null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals("-10:1", cursor.getString(0));
        }
        // A proposal at source 30 ranks below the stored -10, so it is logged and dropped and the
        // stored value stays the same.
        container.eventRecorder.setDmaConsent(new DmaConsent(false, 30, null, null), true);
        drain(container);
        assertTrue(logged("Lower precedence consent source ignored, proposed source: 30"));
        assertEquals("-10:1", prefs().getString("dma_consent_settings", null));
    }

    @Test
    public void missingPermissionsDisableUploading() {
        // Start logs each missing permission and disables uploading, yet still writes
        // first_run_complete. The receiver warning stays absent on this path.
        shadowOf(app()).denyPermissions("android.permission.INTERNET", "android.permission.ACCESS_NETWORK_STATE");
        start(APP_ID);
        assertTrue(logged("App is missing INTERNET permission"));
        assertTrue(logged("App is missing ACCESS_NETWORK_STATE permission"));
        assertFalse(logged("AppMeasurementReceiver not registered/enabled"));
        assertTrue(logged("Uploading is not possible. App measurement disabled"));
        assertTrue(prefs().getBoolean("first_run_complete", false));
    }

    @Test
    public void appIdChangeClearsStoredStateButMeasurementEnabled() {
        start(APP_ID);
        String firstInstanceId = prefs().getString("app_instance_id", null);
        // These values are seeded so the reset caused by the new app id can be seen: the session
        // id changes while measurement_enabled survives.
        prefs().edit().putBoolean("measurement_enabled", true).putLong("session_id", 5L).commit();
        MeasurementContainer second = start("1:123:android:def");
        assertTrue(logged("Rechecking which service to use due to a GMP App Id change"));
        assertTrue(logged("Resetting local analytics data"));
        assertNotEquals(5L, prefs().getLong("session_id", 5L));
        assertTrue(prefs().getBoolean("measurement_enabled", false));
        assertEquals("1:123:android:def", prefs().getString("gmp_app_id", null));
        // first_open_time restarts at the second container's start time, and a new instance id
        // replaces the old one.
        assertEquals(second.startTime, prefs().getLong("first_open_time", 0L));
        assertNotNull(second.serviceClient.service);
        assertNotEquals(firstInstanceId, prefs().getString("app_instance_id", null));
        // With this stored consent and these rollouts, a restart under the same app id clears
        // app_instance_id and removes stored_rollouts, logging the removal.
        prefs().edit().putString("consent_settings", "-0").putInt("consent_source", 20).putString("stored_rollouts", "rollout").commit();
        start("1:123:android:def");
        assertNull(prefs().getString("app_instance_id", null));
        assertTrue(logged("Remote config removed with active feature rollouts"));
        assertNull(prefs().getString("stored_rollouts", null));
    }

    @Test
    public void tcfChangesAreCopiedByTheScheduledObserverUnlessTcfDataIsDisabled() {
        MeasurementContainer container = start(APP_ID);
        assertTrue(logged("Register tcfPrefChangeListener."));
        // The listener watches the default shared preferences, where TCF strings are written.
        SharedPreferences defaults = container.preferences.getDefaultPrefs();
        defaults.edit().putString("IABTCF_TCString", "CPtcf").commit();
        // A change does not copy the string at once; it schedules the observer, which shows as a
        // nonzero scheduledAt.
        assertNotEquals(0L, container.eventRecorder.tcfObserver.scheduledAt);
        // One second of main-looper time fires the scheduled observer. drain lets the worker
        // finish, after which the string is copied and scheduledAt is back to 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        drain(container);
        assertEquals("CPtcf", prefs().getString("stored_tcf_string", null));
        assertEquals(0L, container.eventRecorder.tcfObserver.scheduledAt);
        defaults.edit().putString("IABTCF_TCString", "CPlater").commit();
        // After cancel, running the observer's task directly copies nothing, so the stored string
        // stays "CPtcf".
        container.eventRecorder.tcfObserver.cancel();
        runOnWorker(container, new TaskRunnable(container, 5, container.eventRecorder.tcfObserver));
        assertEquals("CPtcf", prefs().getString("stored_tcf_string", null));
        // With TCF data disabled in the manifest, a new start registers no listener.
        setMetaData("google_analytics_tcf_data_enabled", false);
        assertNull(start(APP_ID).eventRecorder.tcfListener);
    }

    @Test
    public void triggersAvailableBroadcastRegistersTheStoredTriggers() throws Exception {
        MeasurementContainer container = start(APP_ID);
        // A stored trigger for the app, which the broadcast below asks the recorder to register
        // with the attribution manager.
        database(container).helper.getWritableDatabase().execSQL("INSERT INTO trigger_uris VALUES (?, ?, ?, ?)",
                new Object[] {APP_ID, "https://example.test/trigger", 10L, 1});
        MeasurementManagerFutures attribution = MeasurementManagerFutures.from(app());
        // Cleared so only registrations caused by this broadcast are counted.
        attribution.registeredTriggers.clear();
        app().sendBroadcast(new Intent("com.google.android.gms.measurement.TRIGGERS_AVAILABLE"));
        shadowOf(Looper.getMainLooper()).idle();
        // Registration finishes off the test thread, so the loop polls for up to 50 rounds of 100
        // ms, about five seconds, draining the worker each round.
        for (int i = 0; i < 50 && attribution.registeredTriggers.isEmpty(); i++) {
            Thread.sleep(100);
            drain(container);
        }
        assertEquals("https://example.test/trigger", attribution.registeredTriggers.get(0).toString());
    }

    @Test
    public void measurementEnabledSettingIsStoredAndConnects() {
        MeasurementContainer container = start(APP_ID);
        // Passing FALSE through the recorder's task stores measurement_enabled as false and
        // disables the container.
        runOnWorker(container, new TaskRunnable(Boolean.FALSE, 13, container.eventRecorder));
        assertFalse(prefs().getBoolean("measurement_enabled", true));
        assertFalse(container.isEnabled());
        // Disconnecting first shows that re-enabling reconnects the service.
        runOnWorker(container, container.serviceClient::disconnect);
        runOnWorker(container, new TaskRunnable(Boolean.TRUE, 13, container.eventRecorder));
        assertTrue(container.isEnabled());
        assertNotNull(container.serviceClient.service);
    }

    @Test
    public void onlyAChangeOfAKnownAppInstanceIdResets() {
        MeasurementContainer container = start(APP_ID);
        AppIdentity identity = container.identity;
        // Sending the current id again changes nothing.
        runOnWorker(container, new TaskRunnable(container.eventRecorder, 10, identity.appInstanceId));
        // With the known id cleared, the first id is taken without a reset, so idTimestamp stays
        // 0.
        identity.appInstanceId = null;
        runOnWorker(container, new TaskRunnable(container.eventRecorder, 10, "first"));
        assertEquals(0L, identity.idTimestamp);
        // A different id replacing a known one resets, which sets a nonzero idTimestamp.
        runOnWorker(container, new TaskRunnable(container.eventRecorder, 10, "second"));
        assertEquals("second", identity.appInstanceId);
        assertNotEquals(0L, identity.idTimestamp);
    }
}
