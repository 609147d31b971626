package app.analytics;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Test support: starts measurement as the app does and waits for its worker.
 */
final class Measurement {
    private Measurement() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Does the host's part at install: grants the normal permissions the manifest asks for. */
    static void grantNetworkPermissions() {
        shadowOf(app()).grantPermissions("android.permission.INTERNET", "android.permission.ACCESS_NETWORK_STATE");
    }

    /** Sets manifest meta-data as the package manager hands it out. */
    static void setMetaData(String key, boolean value) {
        ApplicationInfo info = shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).applicationInfo;
        if (info.metaData == null) {
            info.metaData = new Bundle();
        }
        info.metaData.putBoolean(key, value);
    }

    static MeasurementContainer start(String appId) {
        MeasurementContainer container = new MeasurementContainer(app(), new InitConfig(7L, null, appId));
        drain(container);
        return container;
    }

    /** Waits until the worker ran everything posted so far, and what that posted in turn. */
    static void drain(MeasurementContainer container) {
        for (int round = 0; round < 3; round++) {
            runOnWorker(container, () -> { });
        }
    }

    static void runOnWorker(MeasurementContainer container, Runnable task) {
        CountDownLatch done = new CountDownLatch(1);
        RuntimeException[] failure = new RuntimeException[1];
        container.scheduler.post(() -> {
            try {
                task.run();
            } catch (RuntimeException e) {
                failure[0] = e;
            } finally {
                done.countDown();
            }
        });
        try {
            if (!done.await(10, TimeUnit.SECONDS)) {
                throw new AssertionError("worker did not finish");
            }
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        if (failure[0] != null) {
            throw failure[0];
        }
    }

    static boolean logged(String message) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FA")) {
            if (item.msg.startsWith(message)) {
                return true;
            }
        }
        return false;
    }
}
