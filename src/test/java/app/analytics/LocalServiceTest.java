package app.analytics;

import static app.analytics.Measurement.app;
import static app.analytics.Measurement.drain;
import static app.analytics.Measurement.logged;
import static app.analytics.Measurement.runOnWorker;
import static app.analytics.Measurement.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import app.dispatch.TaskRunnable;

@RunWith(RobolectricTestRunner.class)
public class LocalServiceTest {
    private static final String APP_ID = "1:123:android:abc";
    private MeasurementContainer container;
    private Uploader uploader;

    @Before
    public void startMeasurement() {
        Measurement.grantNetworkPermissions();
        prefs().edit().putString("default_event_parameters", "{\"currency\":\"EUR\"}").commit();
        container = start(APP_ID);
        uploader = service().uploader;
    }

    private static SharedPreferences prefs() {
        return app().getSharedPreferences("measurement_prefs", 0);
    }

    private ServiceImpl service() {
        return (ServiceImpl) container.serviceClient.service;
    }

    /** One row of a query on the service's database, or null when there is none. */
    private List<String> row(String sql, String... args) {
        try (Cursor cursor = uploader.database.helper.getReadableDatabase().rawQuery(sql, args)) {
            if (!cursor.moveToFirst()) {
                return null;
            }
            List<String> values = new ArrayList<>();
            for (int i = 0; i < cursor.getColumnCount(); i++) {
                values.add(cursor.getString(i));
            }
            return values;
        }
    }

    private static int count(String prefix) {
        return (int) ShadowLog.getLogsForTag("FA").stream().filter(item -> item.msg.startsWith(prefix)).count();
    }

    @Test
    public void uploaderStartupCreatesInitializesAndOpensOnce() {
        assertNotNull(uploader.networkChecker);
        assertNotNull(uploader.serviceConnector);
        for (ScopedComponentBase component : new ScopedComponentBase[] {uploader.database, uploader.uploadPreferences, uploader.uploadHelper,
                uploader.sessionHelper, uploader.audienceHelper}) {
            assertTrue(component.initialized);
        }
        assertEquals(5, uploader.initializedComponents);
        assertFalse(logged("Not all upload components initialized"));
        assertTrue(uploader.initialized);
        assertSame(uploader.configSource, container.config.source);
        assertTrue(app().getDatabasePath("measurement_service.db").exists());
        long initTime = prefs().getLong("upload_init_time", 0L);
        assertNotEquals(0L, initTime);

        prefs().edit().putLong("upload_init_time", 1L).commit();
        MeasurementContainer second = start(APP_ID);
        assertEquals(1L, ((ServiceImpl) second.serviceClient.service).uploader.uploadPreferences.initTime.getValue());

        Uploader later = new Uploader(container);
        boolean[] ran = new boolean[1];
        later.pendingTasks = new ArrayList<>(List.of(() -> ran[0] = true));
        runOnWorker(container, new TaskRunnable(null, 17, later));
        assertTrue(ran[0]);
    }

    @Test
    public void handedTasksRunOnTheWorkerInOrder() {
        Thread[] worker = new Thread[1];
        runOnWorker(container, () -> worker[0] = Thread.currentThread());
        List<String> ran = new ArrayList<>();
        container.scheduler.post(new TaskRunnable(uploader, () -> ran.add("first " + (Thread.currentThread() == worker[0]))));
        container.scheduler.post(new TaskRunnable(uploader, () -> ran.add("second " + (Thread.currentThread() == worker[0]))));
        drain(container);
        assertEquals(List.of("first true", "second true"), ran);

        Runnable early = new TaskRunnable(new Uploader(container), () -> ran.add("early"));
        IllegalStateException failure = assertThrows(IllegalStateException.class, () -> runOnWorker(container, early));
        assertEquals("Uploader is not initialized", failure.getMessage());
    }

    @Test
    public void conditionalPropertiesAreKeptOnlyForKnownApps() {
        String sql = "SELECT value FROM conditional_properties WHERE app_id = ? AND name = ?";
        service().setConditionalProperty(new ConditionalProperty(APP_ID, new UserProperty("tier", 5L)));
        service().setConditionalProperty(new ConditionalProperty("1:999:android:unknown", new UserProperty("tier", 5L)));
        drain(container);
        assertEquals(List.of("5"), row(sql, APP_ID, "tier"));
        assertNull(row(sql, "1:999:android:unknown", "tier"));

        service().setConditionalProperty(new ConditionalProperty(APP_ID, new UserProperty("tier", null)));
        drain(container);
        assertNull(row(sql, APP_ID, "tier"));
    }

    @Test
    public void currentScreenReachesTheServiceAndSchedulesTheIdleDisconnect() {
        ServiceClient client = container.serviceClient;
        String sql = "SELECT screen_time, screen_name, screen_origin FROM apps WHERE package_name = ?";
        runOnWorker(container, new TaskRunnable(new ScreenInfo(1234L, "home", "app"), 14, client));
        drain(container);
        assertEquals(List.of("1234", "home", "app"), row(sql, app().getPackageName()));

        runOnWorker(container, new TaskRunnable(null, 14, client));
        drain(container);
        assertEquals(Arrays.asList("0", null, null), row(sql, app().getPackageName()));

        assertNotNull(client.service);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        drain(container);
        assertNull(client.service);

        runOnWorker(container, new TaskRunnable(new ScreenInfo(1L, "next", "app"), 14, client));
        assertTrue(logged("Failed to send current screen to service"));
    }

    @Test
    public void disconnectCallbackReconnectsOnlyAConnectedService() {
        ServiceClient client = container.serviceClient;
        ServiceConnectionHandler handler = new ServiceConnectionHandler(client);
        handler.onServiceDisconnected(new ComponentName("com.google.android.gms", "MeasurementService"));
        drain(container);
        assertEquals(1, count("Disconnected from device MeasurementService"));
        assertSame(uploader, ((ServiceImpl) client.service).uploader);

        runOnWorker(container, client::disconnect);
        handler.onServiceDisconnected(new ComponentName("com.google.android.gms", "MeasurementService"));
        drain(container);
        assertEquals(1, count("Disconnected from device MeasurementService"));
        assertNull(client.service);
    }

    @Test
    public void defaultEventParametersAreStoredWithTheAppMetadata() {
        List<String> stored = row("SELECT package_name, version_code, default_params FROM apps WHERE app_id = ?", APP_ID);
        assertEquals(List.of(app().getPackageName(), "7", "{\"currency\":\"EUR\"}"), stored);
    }

    @Test
    public void playStoreCheckNeedsTheInstallReferrerVersion() {
        PlayStoreVersionChecker checker = new PlayStoreVersionChecker(uploader);
        assertFalse(checker.isPlayStoreCompatible());
        assertTrue(logged("Failed to retrieve Play Store version for Install Referrer"));

        PackageInfo playStore = new PackageInfo();
        playStore.packageName = "com.android.vending";
        playStore.versionCode = 80837300;
        shadowOf(app().getPackageManager()).installPackage(playStore);
        assertTrue(checker.isPlayStoreCompatible());
        playStore.versionCode = 80837299;
        shadowOf(app().getPackageManager()).installPackage(playStore);
        assertFalse(checker.isPlayStoreCompatible());
    }

    @Test
    public void scopedComponentsInitializeOnceAndReadTheUploader() {
        IllegalStateException failure = assertThrows(IllegalStateException.class, () -> uploader.database.initialize());
        assertEquals("Can't initialize twice", failure.getMessage());
        assertSame(uploader.database, uploader.sessionHelper.getStore());
        assertSame(uploader.networkChecker, uploader.sessionHelper.getNetworkClient());
        assertSame(uploader.configSource, uploader.sessionHelper.getConfigManager());
    }
}
