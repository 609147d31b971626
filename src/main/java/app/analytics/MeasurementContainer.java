/*
 * Builds and owns the measurement components for one app, passing itself to each as their
 * container. The constructor creates the components in dependency order and initializes the
 * logger, scheduler, recorder and tracker on the calling thread. It then queues a startup task on
 * the single worker thread. Components count themselves through countComponent as they are built.
 * The getters throw for any component that is missing or not yet initialized, and ensureReady
 * refuses work until started is true.
 */
package app.analytics;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.concurrent.atomic.AtomicInteger;

import app.dispatch.TaskRunnable;
import support.PackageInfoWrapper;
import time.Clock;
import time.WallClock;
import util.Checks;

/**
 * App measurement for one app: the constructor builds the parts and posts startup (TaskRunnable
 * mode 6) to the worker. Each component counts itself once and is initialized once.
 */
public final class MeasurementContainer implements ScheduledTask {
    public final Context context;
    public final Clock clock = new WallClock();
    public final long startTime;
    public final String appIdOverride;
    public final AtomicInteger initializedComponents = new AtomicInteger();
    /**
     * Raised by countComponent from the constructor of each counted component.
     */
    public int expectedComponents;
    /**
     * This field is volatile because ensureReady reads it from callers' threads, and nothing in
     * this class sets it.
     */
    public volatile boolean started;
    public final Config config;
    public final Logger logger;
    public final Scheduler scheduler;
    public final Preferences preferences;
    public final MeasurementUtils utils;
    public final EventRecorder eventRecorder;
    public final ActivityTracker activityTracker;
    public final DeepLinkValidator deepLinkValidator;
    /**
     * These four are left null by the constructor, so their getters throw until the fields are
     * assigned and initialized.
     */
    public AppMonitor monitor;
    public AppIdentity identity;
    public LocalStore localStore;
    public ServiceClient serviceClient;

    public MeasurementContainer(Context context, InitConfig initConfig) {
        this.context = context;
        startTime = System.currentTimeMillis();
        appIdOverride = initConfig.appId;
        config = new Config(this);
        logger = new Logger(this);
        logger.initialize();
        // The scheduler is built and initialized before the components that follow and before the
        // final line, which posts to it.
        scheduler = new Scheduler(this);
        scheduler.initialize();
        preferences = new Preferences(this);
        utils = new MeasurementUtils(this);
        eventRecorder = new EventRecorder(this);
        eventRecorder.initialize();
        activityTracker = new ActivityTracker(this);
        activityTracker.initialize();
        deepLinkValidator = new DeepLinkValidator(this);
        // Startup is only queued here, so the constructor returns before that work runs.
        scheduler.post(new TaskRunnable(initConfig, 6, this));
    }

    /**
     * A null utility means it was never created, so this throws rather than handing null onward.
     */
    public static <T> T requireUtility(T utility) {
        if (utility == null) {
            throw new IllegalStateException("Component not created");
        }
        return utility;
    }

    /**
     * The null check comes first. For example, identity before it is assigned fails with
     * "Component not created", not with the initialized check.
     */
    public static void requireComponent(InitializableComponent component) {
        requireUtility(component);
        if (!component.initialized) {
            throw new IllegalStateException("Component not initialized: " + component.getClass());
        }
    }

    public static void requireService(InitializableComponent service) {
        requireComponent(service);
    }

    public final void countComponent() {
        expectedComponents++;
    }

    public final AppIdentity getIdentity() {
        requireComponent(identity);
        return identity;
    }

    public final ServiceClient getServiceClient() {
        requireComponent(serviceClient);
        return serviceClient;
    }

    public final LocalStore getDataStore() {
        requireComponent(localStore);
        return localStore;
    }

    public final ActivityTracker getTracker() {
        requireService(activityTracker);
        return activityTracker;
    }

    @Override
    public final Scheduler getScheduler() {
        requireComponent(scheduler);
        return scheduler;
    }

    @Override
    public final void ensureReady() {
        Checks.checkState("AppMeasurement is not initialized", started);
    }

    /**
     * App ids are compared and stored only once startup has begun.
     */
    public final void checkAppId() {
        ensureReady();
    }

    /**
     * The stored setting, else the manifest's firebase_analytics_collection_enabled, else true.
     */
    public final boolean isEnabled() {
        // requireUtility only proves the Preferences object exists; getPrefs then throws if the
        // file has not been opened in onInitialize.
        SharedPreferences prefs = requireUtility(preferences).getPrefs();
        // A stored choice wins even when it is false. contains is needed because getBoolean with
        // default true cannot tell an absent key from a stored true.
        if (prefs.contains("measurement_enabled")) {
            return prefs.getBoolean("measurement_enabled", true);
        }
        Boolean enabled = config.getBoolean("firebase_analytics_collection_enabled");
        // A missing manifest value (null) counts as enabled, so only an explicit false disables
        // collection.
        return enabled == null || enabled;
    }

    /**
     * Needs both network permissions, and an instant app, the service process, or the receiver
     * and service enabled.
     */
    public final boolean canUpload() {
        // Both permissions are required. After that, any one of these is enough: an instant app,
        // the service process, or both the receiver and the service components enabled. For
        // example, a normal app whose receiver is disabled cannot upload.
        return utils.hasPermission("android.permission.INTERNET")
                && utils.hasPermission("android.permission.ACCESS_NETWORK_STATE")
                && (PackageInfoWrapper.of(context).isInstantApp() || config.isServiceProcess()
                        || (MeasurementUtils.isReceiverEnabled(context) && MeasurementUtils.isServiceEnabled(context)));
    }
}
