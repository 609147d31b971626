/*
 * Tests the uploader behind the in-process measurement service inside a Robolectric application.
 * Before each test, startMeasurement grants network permissions, seeds default event parameters in
 * shared preferences and starts a container, so the service and its uploader already exist. Tests
 * then post work to the container's scheduler, drain it, and check the outcome through SQL on the
 * uploader's database, through log lines, or through fields of the uploader and service client.
 * The query helper returns one string, so each check concatenates its columns into a single cell.
 */
package app.analytics;

import static app.analytics.Measurement.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.dispatch.TaskRunnable;

@RunWith(RobolectricTestRunner.class)
public class LocalServiceTest {
    private static final String APP_ID = "1:123:android:abc";
    private MeasurementContainer container;
    private Uploader uploader;

    @Before
    public void startMeasurement() {
        grantNetworkPermissions();
        // Written before start so that startup copies it into the app's row;
        // defaultEventParametersAreStoredWithTheAppMetadata reads it back as stored JSON.
        app().getSharedPreferences("measurement_prefs", 0).edit().putString("default_event_parameters", "{\"currency\":\"EUR\"}").commit();
        container = start(APP_ID);
        // The uploader field is on ServiceImpl, so this cast needs start to have connected the
        // in-process implementation.
        uploader = ((ServiceImpl) container.serviceClient.service).uploader;
    }

    private String query(String sql, String... args) {
        // stringForQuery reads the first column of the first row. group_concat over no rows still
        // yields one row holding NULL, which comes back as null.
        return android.database.DatabaseUtils.stringForQuery(uploader.database.helper.getReadableDatabase(), sql, args);
    }

    @Test
    public void uploaderStartupCreatesInitializesAndOpensOnce() {
        assertNotNull(uploader.serviceConnector);
        // Five components reported initialization, and the absent warning shows startup raised no
        // shortfall.
        assertEquals(5, uploader.initializedComponents);
        assertFalse(logged("Not all upload components initialized"));
        assertSame(uploader.configSource, container.config.source);
        assertNotEquals(0L, uploader.uploadPreferences.initTime.getValue());
        // Setting initTime to 1 shows whether a second uploader overwrites an existing init time;
        // the last assertion shows that it keeps it.
        uploader.uploadPreferences.initTime.setValue(1L);
        Uploader later = new Uploader(container);
        // A new Uploader refuses to run tasks until it is initialized, and runOnWorker rethrows
        // that refusal on the test thread.
        assertEquals("Uploader is not initialized", assertThrows(IllegalStateException.class,
                () -> runOnWorker(container, new TaskRunnable(later, () -> { }))).getMessage());
        boolean[] ran = new boolean[1];
        // Work queued in pendingTasks before initialization runs once the uploader's own task with
        // 17 has initialized it, as ran[0] shows.
        later.pendingTasks = new ArrayList<>(List.of(() -> ran[0] = true));
        runOnWorker(container, new TaskRunnable(null, 17, later));
        assertTrue(ran[0]);
        assertEquals(1L, later.uploadPreferences.initTime.getValue());
    }

    @Test
    public void handedTasksRunOnTheWorkerInOrder() {
        List<String> ran = new ArrayList<>();
        for (String name : List.of("first", "second")) {
            // checkOnWorkerThread inside each task confirms that the work runs on the scheduler's
            // worker and not on the posting thread.
            container.scheduler.post(new TaskRunnable(uploader, () -> { container.scheduler.checkOnWorkerThread(); ran.add(name); }));
        }
        drain(container);
        assertEquals(List.of("first", "second"), ran);
    }

    @Test
    public void conditionalPropertiesAreKeptOnlyForKnownApps() {
        ServiceImpl service = (ServiceImpl) container.serviceClient.service;
        String sql = "SELECT group_concat(app_id || name || value) FROM conditional_properties";
        // The second id was never registered, so its property is dropped and only the APP_ID row
        // remains.
        for (String appId : List.of(APP_ID, "1:999:android:unknown")) {
            service.setConditionalProperty(new ConditionalProperty(appId, new UserProperty("tier", 5L)));
        }
        drain(container);
        assertEquals(APP_ID + "tier5", query(sql));
        // A null value for a name that is already stored removes the row instead of storing a
        // null.
        service.setConditionalProperty(new ConditionalProperty(APP_ID, new UserProperty("tier", null)));
        drain(container);
        assertNull(query(sql));
    }

    @Test
    public void currentScreenReachesTheServiceAndSchedulesTheIdleDisconnect() {
        ServiceClient client = container.serviceClient;
        String sql = "SELECT screen_time || quote(screen_name) || quote(screen_origin) FROM apps WHERE app_id = ?";
        // quote() renders strings in single quotes and NULL as the bare word. A ScreenInfo of
        // 1234, home, app therefore reads 1234'home''app', and a null screen reads 0NULLNULL.
        runOnWorker(container, new TaskRunnable(new ScreenInfo(1234L, "home", "app"), 14, client));
        drain(container);
        assertEquals("1234'home''app'", query(sql, APP_ID));
        runOnWorker(container, new TaskRunnable(null, 14, client));
        drain(container);
        assertEquals("0NULLNULL", query(sql, APP_ID));
        // Advancing the main looper 61 seconds lets the scheduled idle disconnect fire. Draining
        // afterwards lets worker work finish before client.service is checked.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(61));
        drain(container);
        assertNull(client.service);
        // With no service bound, the same call logs a failure and does not throw.
        runOnWorker(container, new TaskRunnable(null, 14, client));
        assertTrue(logged("Failed to send current screen to service"));
    }

    @Test
    public void disconnectCallbackReconnectsOnlyAConnectedService() {
        ServiceClient client = container.serviceClient;
        ServiceConnectionHandler handler = new ServiceConnectionHandler(client);
        // While the client still holds a service, the callback logs and reconnects, leaving the
        // same ServiceImpl and uploader in place.
        handler.onServiceDisconnected(null);
        drain(container);
        assertTrue(logged("Disconnected from device MeasurementService"));
        assertSame(uploader, ((ServiceImpl) client.service).uploader);
        // After an explicit disconnect, the callback leaves the client unconnected.
        runOnWorker(container, client::disconnect);
        handler.onServiceDisconnected(null);
        drain(container);
        assertNull(client.service);
    }

    @Test
    public void defaultEventParametersAreStoredWithTheAppMetadata() {
        // Version code 7 comes from the InitConfig that start builds; the JSON comes from the
        // preference seeded in startMeasurement.
        assertEquals(app().getPackageName() + " 7 {\"currency\":\"EUR\"}",
                query("SELECT package_name || ' ' || version_code || ' ' || default_params FROM apps WHERE app_id = ?", APP_ID));
    }

    @Test
    public void playStoreCheckNeedsTheInstallReferrerVersion() {
        PlayStoreVersionChecker checker = new PlayStoreVersionChecker(uploader);
        assertFalse(checker.isPlayStoreCompatible());
        assertTrue(logged("Failed to retrieve Play Store version for Install Referrer"));
        PackageInfo playStore = new PackageInfo();
        playStore.packageName = "com.android.vending";
        // 80837300 is accepted and 80837299 is rejected, so the boundary lies between them.
        // Mutating the installed PackageInfo changes the next answer, so the checker reads the
        // version on each call.
        playStore.versionCode = 80837300;
        shadowOf(app().getPackageManager()).installPackage(playStore);
        assertTrue(checker.isPlayStoreCompatible());
        playStore.versionCode = 80837299;
        assertFalse(checker.isPlayStoreCompatible());
    }

    @Test
    public void scopedComponentsInitializeOnceAndReadTheUploader() {
        // start already initialized the database, so a second initialize throws.
        assertEquals("Can't initialize twice", assertThrows(IllegalStateException.class, uploader.database::initialize).getMessage());
        // The session helper returns the network checker of the uploader that owns it.
        assertSame(uploader.networkChecker, uploader.sessionHelper.getNetworkChecker());
    }
}
