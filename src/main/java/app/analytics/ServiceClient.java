package app.analytics;

import android.text.TextUtils;

import java.util.concurrent.atomic.AtomicReference;

import app.dispatch.TaskRunnable;

/**
 * The app's side of the measurement service. There is no Play Services here, so it always talks
 * to the in-process ServiceImpl, created with its Uploader on the first connect.
 */
public final class ServiceClient extends InitializableComponent {
    private static final long IDLE_DISCONNECT_MILLIS = 60 * 1000L;
    public MeasurementService service;
    private ServiceImpl localService;
    private final DelayedRunnable idleDisconnect;

    public ServiceClient(MeasurementContainer container) {
        super(container);
        container.countComponent();
        idleDisconnect = new DelayedRunnable(container) {
            @Override
            public void onDue() {
                disconnect();
            }
        };
    }

    @Override
    public boolean performInitialize() {
        return false;
    }

    /**
     * Connects to the local service; the first connect creates it and starts its uploader
     * (TaskRunnable mode 17) there and then.
     */
    public final void connectIfNeeded() {
        checkOnWorkerThread();
        if (service != null) {
            return;
        }
        if (localService == null) {
            Uploader uploader = new Uploader(container);
            localService = new ServiceImpl(uploader);
            new TaskRunnable(null, 17, uploader).run();
        }
        service = localService;
    }

    public final void disconnect() {
        service = null;
    }

    public final void runOnService(Runnable task) {
        checkOnWorkerThread();
        if (service == null) {
            connectIfNeeded();
        }
        task.run();
    }

    /**
     * Gets the app instance id from the service, keeps it in preferences and hands it to the
     * recorder; without analytics storage consent there is none.
     */
    public final void fetchAppInstanceId(AtomicReference<String> result) {
        if (!getPreferences().getConsent().isGranted(ConsentType.ANALYTICS_STORAGE)) {
            getLogger().notice.log("Analytics storage consent denied; will not get app instance id");
            return;
        }
        runOnService(() -> {
            String appInstanceId = service.getAppInstanceId(buildAppMetadata(false));
            result.set(appInstanceId);
            getPreferences().appInstanceIdPref.setValue(appInstanceId);
            container.eventRecorder.setCachedAppInstanceId(appInstanceId);
        });
    }

    /**
     * The app id is the GMP app id, else the AdMob app id.
     */
    public final AppMetadata buildAppMetadata(boolean withAppInstanceId) {
        AppIdentity identity = container.getIdentity();
        String appId = identity.getGmpAppId();
        return new AppMetadata(TextUtils.isEmpty(appId) ? identity.admobAppId : appId, identity.getPackageName(), identity.versionCode,
                withAppInstanceId ? identity.appInstanceId : null);
    }

    /**
     * A sent call (re)starts the idle disconnect.
     */
    public final void onServiceCallSent() {
        idleDisconnect.schedule(IDLE_DISCONNECT_MILLIS);
    }

    public final boolean usesRemoteService() {
        return false;
    }

    public final MeasurementUtils getUtils() {
        return MeasurementContainer.requireUtility(container.utils);
    }

    /**
     * Reconnects and sends the stored DMA consent again.
     */
    public final void refreshService(boolean force) {
        disconnect();
        runOnService(new ServiceTask(this, 0));
    }
}
