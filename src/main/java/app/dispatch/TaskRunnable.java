/*
 * Runs one of many unrelated jobs chosen by an integer mode, so a single Runnable type can be
 * posted to executors, schedulers and handlers for every one of them. The jobs include messenger
 * connection callbacks and request timeouts, API client connect and sign-in results, delayed
 * scheduled work, the full measurement startup sequence, consent and trigger bookkeeping, service
 * calls, uploader startup, task continuations and listener delivery, and a draining loop for a
 * limited-concurrency dispatcher. The constructors only store the mode and two untyped objects.
 * Every branch of run casts those objects to the types its mode expects, so a creator must pair
 * each mode with matching objects or run fails with a ClassCastException. Only the default branch
 * changes state on this object, by replacing target as it drains the dispatcher queue.
 */
package app.dispatch;

import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.google.android.gms.internal.measurement.bb;
import com.google.android.gms.internal.measurement.c5;
import com.google.android.gms.internal.measurement.d1_2;
import com.google.android.gms.internal.measurement.h8;
import com.google.android.gms.internal.measurement.ia;
import com.google.android.gms.internal.measurement.pa;
import com.google.android.gms.internal.measurement.s4;
import com.google.android.gms.internal.measurement.w0_2;
import com.google.android.gms.measurement.internal.AppMeasurementDynamiteService;
import com.google.common.util.concurrent.Futures;

import api.ClientConnector;
import api.ClientState;
import api.IndexedRunnable;
import api.ScheduledCall;
import api.SignInCoordinator;

import auth.SignInResult;

import client.ApiClient;

import common.AccountAccessor;
import common.AccountAccessorProxy;
import common.ResolveAccountResult;
import common.ThreadChecks;

import compat.ReceiverRegistrar;
import compat.ReceiverRegistrarApi33;

import concurrency.LimitedQueueDispatcher;

import connection.ConnectionStatus;

import executor.DirectExecutor;

import holder.ValueHolder;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import kotlin.coroutines.EmptyCoroutineContext;

import kotlinx.coroutines.CoroutineExceptionHandlerKt;

import support.PackageInfoWrapper;

import tasks.CanceledListener;
import tasks.CompleteListener;
import tasks.ContinuationTask;
import tasks.ExecutorHolder;
import tasks.FailureListener;
import tasks.ListenerEntry;
import tasks.ResultContinuation;
import tasks.SimpleTask;
import tasks.SuccessListener;
import tasks.TaskExecutionException;

import text.ToStringBuilder;

import time.WallClock;

import util.Checks;

import app.analytics.ActivityTracker;
import app.analytics.AppIdentity;
import app.analytics.AppMetadata;
import app.analytics.AppMonitor;
import app.analytics.AudienceHelper;
import app.analytics.ComponentBase;
import app.analytics.ConditionalProperty;
import app.analytics.Config;
import app.analytics.ConfigSource;
import app.analytics.ConsentSettings;
import app.analytics.ConsentStatus;
import app.analytics.ConsentType;
import app.analytics.Database;
import app.analytics.DelayedRunnable;
import app.analytics.DmaConsent;
import app.analytics.EventRecorder;
import app.analytics.FlagDefinition;
import app.analytics.Flags;
import app.analytics.InitConfig;
import app.analytics.LocalStore;
import app.analytics.LogChannel;
import app.analytics.Logger;
import app.analytics.LongPreference;
import app.analytics.MeasurementContainer;
import app.analytics.MeasurementService;
import app.analytics.MeasurementUtils;
import app.analytics.NetworkChecker;
import app.analytics.PendingCheck;
import app.analytics.Preferences;
import app.analytics.ScheduledTask;
import app.analytics.Scheduler;
import app.analytics.ScreenInfo;
import app.analytics.ServiceClient;
import app.analytics.ServiceConnectionHandler;
import app.analytics.ServiceConnector;
import app.analytics.ServiceImpl;
import app.analytics.ServiceTask;
import app.analytics.SessionHelper;
import app.analytics.StringPref;
import app.analytics.TcfObserver;
import app.analytics.TriggerReceiver;
import app.analytics.TriggerTask;
import app.analytics.TriggerUri;
import app.analytics.UploadHelper;
import app.analytics.UploadPreferences;
import app.analytics.Uploader;

/**
 * Runnable whose work is chosen by {@code mode}; {@code target} and {@code argument} carry the objects it acts on.
 */
public final class TaskRunnable implements Runnable {
    /**
     * Selects the branch taken by run and by toString. Any value without its own case, including
     * any outside the listed cases, falls through to the dispatcher-draining default loop.
     */
    public final int mode;
    /**
     * Final input whose type depends on mode: a connection, a request, a container, a listener
     * entry, a dispatcher and so on. It is cast again wherever it is used.
     */
    public final Object argument;
    /**
     * Left non-final because the default mode overwrites it with each task polled from the
     * dispatcher. In every other mode it is only read.
     */
    public Object target;

    /**
     * Stores the object being acted on, the mode and its companion argument. Nothing is validated
     * here; a mismatch only shows when run casts the fields.
     */
    public TaskRunnable(Object target, int mode, Object argument) {
        this.mode = mode;
        this.target = target;
        this.argument = argument;
    }

    /**
     * Takes the same three values in a different parameter order. Callers must use the order of
     * the constructor they pick, because swapping argument and target makes the casts in run fail.
     */
    public TaskRunnable(Object argument, Object target, int mode) {
        this.mode = mode;
        this.argument = argument;
        this.target = target;
    }

    /**
     * Fixes mode 16, so the runnable appends the task to the uploader's pending list and processes
     * that list when it runs.
     */
    public TaskRunnable(Uploader uploader, Runnable task) {
        this.mode = 16;
        this.target = uploader;
        this.argument = task;
    }

    /**
     * Handles a bound service binder for mode 0. A null binder disconnects with code 0 and a fixed
     * message. Otherwise the binder becomes the connection's messenger as an s4, and if that
     * construction throws RemoteException the connection disconnects with the exception text. On
     * success the state becomes 2 and a follow-up ConnectionTask is queued.
     */
    private final void onServiceConnected() {
        MessengerConnection connection = (MessengerConnection) this.target;
        IBinder iBinder = (IBinder) this.argument;
        // Every change below happens while holding the connection's monitor, so it cannot
        // interleave with other code that synchronizes on the same connection object, such as the
        // mode 1 timeout.
        synchronized (connection) {
            if (iBinder != null) {
                try {
                    connection.messenger = new s4(iBinder);
                } catch (RemoteException e) {
                    // Returns right after disconnecting so the state is never set to 2 and no
                    // follow-up task is queued for a connection without a messenger.
                    connection.disconnect(0, e.getMessage());
                    return;
                }
                // The state moves to 2 only after the messenger field is assigned, so any code
                // that sees state 2 also finds a messenger.
                connection.state = 2;
                // The follow-up work goes to the client's executor rather than running inline, so
                // it runs later on that executor instead of inside this synchronized block.
                connection.client.executor.execute(new ConnectionTask(connection, 0));
                return;
            }
            connection.disconnect(0, "Null service connection");
        }
    }

    /**
     * Performs measurement startup for mode 6 on the scheduler's worker thread. It first builds
     * and registers the monitor, identity, local store and service client, then initializes utils,
     * preferences and identity exactly once each. After that it applies default consent, DMA
     * consent and TCF settings, persists first-open data, handles app id changes, starts
     * collection, launches trigger registration and finally marks the first run complete. Running
     * it a second time on the same container throws IllegalStateException at the first guard it
     * reaches.
     */
    private final void initializeMeasurement() {
        MeasurementContainer container = (MeasurementContainer) this.argument;
        InitConfig initConfig = (InitConfig) this.target;
        Scheduler scheduler = container.scheduler;
        MeasurementContainer.requireComponent(scheduler);
        // Startup reads and writes preferences and components that are checked against the worker
        // thread throughout, so it fails early here if called from any other thread.
        scheduler.checkOnWorkerThread();
        AppMonitor monitor = new AppMonitor(container);
        monitor.container.countComponent();
        monitor.onCreated();
        container.monitor = monitor;
        long versionCode = initConfig.versionCode;
        AppIdentity identity = new AppIdentity(container);
        identity.container.countComponent();
        // The identity's id timestamp and app instance id are cleared, and the version code is
        // copied from the init config before initialize runs.
        identity.idTimestamp = 0L;
        identity.appInstanceId = null;
        identity.versionCode = versionCode;
        identity.initialize();
        container.identity = identity;
        LocalStore localStore = new LocalStore(container);
        localStore.initialize();
        container.localStore = localStore;
        ServiceClient serviceClient = new ServiceClient(container);
        serviceClient.initialize();
        container.serviceClient = serviceClient;
        MeasurementUtils utils = container.utils;
        // Each of these three guards rejects a second initialization of the same component.
        // Setting initialized only after onInitialize means a component whose onInitialize throws
        // is never marked as done.
        if (utils.initialized) {
            throw new IllegalStateException("Can't initialize twice");
        }
        utils.onInitialize();
        // Each manual initialization bumps initializedComponents. At the end of this block that
        // count is compared with expectedComponents.
        utils.container.initializedComponents.incrementAndGet();
        utils.initialized = true;
        Preferences preferences = container.preferences;
        if (preferences.initialized) {
            throw new IllegalStateException("Can't initialize twice");
        }
        preferences.onInitialize();
        preferences.container.initializedComponents.incrementAndGet();
        preferences.initialized = true;
        AppIdentity registeredIdentity = container.identity;
        if (registeredIdentity.initialized) {
            throw new IllegalStateException("Can't initialize twice");
        }
        registeredIdentity.onInitialize();
        registeredIdentity.container.initializedComponents.incrementAndGet();
        registeredIdentity.initialized = true;
        Logger logger = container.logger;
        MeasurementContainer.requireComponent(logger);
        LogChannel info = logger.info;
        info.logValue(92000L, "App measurement initialized, version");
        MeasurementContainer.requireComponent(logger);
        info.log("To enable debug logging run: adb shell setprop log.tag.FA VERBOSE");
        String packageName = identity.getPackageName();
        // The debug-logging hint is printed only when no app id override is set. Which of the two
        // messages appears depends on isDebugApp for the current package name and the configured
        // debug app.
        if (TextUtils.isEmpty(container.appIdOverride)) {
            if (utils.isDebugApp(packageName, container.config.debugApp)) {
                MeasurementContainer.requireComponent(logger);
                info.log("Faster debug mode event logging enabled. To disable, run:\n  adb shell setprop debug.firebase.analytics.app .none.");
            } else {
                MeasurementContainer.requireComponent(logger);
                info.log("To enable faster debug mode event logging run:\n  adb shell setprop debug.firebase.analytics.app ".concat(String.valueOf(packageName)));
            }
        }
        MeasurementContainer.requireComponent(logger);
        logger.debug.log("Debug-level message logging enabled");
        int expectedComponents = container.expectedComponents;
        AtomicInteger initializedComponents = container.initializedComponents;
        // A count mismatch is only logged at error level. Startup continues and started is still
        // set, so a missing component does not stop the sequence.
        if (expectedComponents != initializedComponents.get()) {
            MeasurementContainer.requireComponent(logger);
            logger.error.logValues("Not all components initialized", Integer.valueOf(container.expectedComponents), Integer.valueOf(initializedComponents.get()));
        }
        // started becomes true before consent and upload setup run, so every remaining step below
        // runs with the container already marked as started.
        container.started = true;
        // Reads the same argument and target again under new names. measurement is the same
        // container and initParams comes from the same init config.
        MeasurementContainer measurement = (MeasurementContainer) this.argument;
        d1_2 initParams = ((InitConfig) this.target).initParams;
        Scheduler measurementScheduler = measurement.scheduler;
        MeasurementContainer.requireComponent(measurementScheduler);
        measurementScheduler.checkOnWorkerThread();
        ia.a();
        FlagDefinition triggerReceiverFlag = Flags.TRIGGER_RECEIVER;
        Config config = measurement.config;
        // The broadcast receiver is registered only when the trigger receiver flag is on and
        // getTriggerSupport returns exactly 1. Any other value skips registration without logging.
        boolean triggerReceiverEnabled = config.isEnabled(null, triggerReceiverFlag);
        MeasurementUtils measurementUtils = measurement.utils;
        if (triggerReceiverEnabled) {
            MeasurementContainer.requireUtility(measurementUtils);
            measurementUtils.checkOnWorkerThread();
            if (measurementUtils.getTriggerSupport() == 1L) {
                measurementUtils.checkOnWorkerThread();
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction("com.google.android.gms.measurement.TRIGGERS_AVAILABLE");
                MeasurementContainer utilsContainer = measurementUtils.container;
                TriggerReceiver receiver = new TriggerReceiver(0, utilsContainer);
                Context context = utilsContainer.context;
                // On API 33 and above the dedicated registrar is used. Both paths pass
                // RECEIVER_EXPORTED with no permission and no handler, so the receiver runs on the
                // main thread.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    ReceiverRegistrarApi33.register(context, receiver, intentFilter, null, null, Context.RECEIVER_EXPORTED);
                } else {
                    ReceiverRegistrar.register(context, receiver, intentFilter, null, null, Context.RECEIVER_EXPORTED);
                }
                measurementUtils.getLogger().debug.log("Registered app receiver");
            }
        }
        Preferences prefs = measurement.preferences;
        MeasurementContainer.requireUtility(prefs);
        // consent starts as the stored setting. It is replaced below only when a default consent
        // is found, and whichever value remains is then applied by applyConsent.
        ConsentSettings consent = prefs.getConsent();
        h8.a();
        FlagDefinition consentDefaultsFlag = Flags.CONSENT_DEFAULTS;
        boolean consentDefaultsEnabled = config.isEnabled(null, consentDefaultsFlag);
        ConsentType analyticsStorage = ConsentType.ANALYTICS_STORAGE;
        ConsentStatus uninitialized = ConsentStatus.UNINITIALIZED;
        long startTime = measurement.startTime;
        EventRecorder recorder = measurement.eventRecorder;
        int consentSource = consent.source;
        ConsentSettings defaultConsent;
        // Two parallel branches read manifest defaults. With CONSENT_DEFAULTS on they read
        // ConsentStatus values, where UNINITIALIZED means unset; otherwise they read Booleans,
        // where null means unset. For example, an ad storage default present with analytics
        // absent, and source -10 accepted, gives a map with AD_STORAGE set and ANALYTICS_STORAGE
        // left UNINITIALIZED, at source -10.
        if (consentDefaultsEnabled) {
            ConsentStatus adStorage = config.getConsentDefault("google_analytics_default_allow_ad_storage");
            ConsentStatus analyticsStorageStatus = config.getConsentDefault("google_analytics_default_allow_analytics_storage");
            // The manifest default wins only if at least one of the two values is set and
            // preferences accept source -10. Otherwise the app-id and bundle cases below are
            // tried.
            if ((adStorage != uninitialized || analyticsStorageStatus != uninitialized) && prefs.acceptsConsentSource(-10)) {
                EnumMap<ConsentType, ConsentStatus> statuses = new EnumMap<>(ConsentType.class);
                statuses.put(ConsentType.AD_STORAGE, adStorage);
                statuses.put(analyticsStorage, analyticsStorageStatus);
                defaultConsent = new ConsentSettings(statuses, -10);
            } else if (!TextUtils.isEmpty(measurement.getIdentity().getGmpAppId())
                    && (consentSource == 0 || consentSource == 30 || consentSource == 10 || consentSource == 30 || consentSource == 30 || consentSource == 40)) {
                // With a GMP app id and a stored source from the listed set, an all-null consent
                // at source -10 is recorded right away and defaultConsent stays null, so no second
                // setConsent happens at the end.
                MeasurementContainer.requireService(recorder);
                recorder.setConsent(new ConsentSettings(null, null, -10), startTime, false);
                defaultConsent = null;
            } else {
                Bundle bundle;
                // The bundle path applies only when there is no GMP app id, initParams carries a
                // bundle in o, and source 30 is accepted. defaultConsent is assigned inside the
                // condition and is reset to null when the parsed consent is not set. Any earlier
                // failing clause also leaves it null.
                if (!TextUtils.isEmpty(measurement.getIdentity().getGmpAppId()) || initParams == null || (bundle = initParams.o) == null || !prefs.acceptsConsentSource(30)
                        || !(defaultConsent = ConsentSettings.fromBundle(30, bundle)).isSet()) {
                    defaultConsent = null;
                }
            }
        } else {
            Boolean adStorage = config.getBoolean("google_analytics_default_allow_ad_storage");
            Boolean analyticsStorageAllowed = config.getBoolean("google_analytics_default_allow_analytics_storage");
            if ((adStorage != null || analyticsStorageAllowed != null) && prefs.acceptsConsentSource(-10)) {
                defaultConsent = new ConsentSettings(adStorage, analyticsStorageAllowed, -10);
            } else if (!TextUtils.isEmpty(measurement.getIdentity().getGmpAppId())
                    && (consentSource == 0 || consentSource == 30 || consentSource == 10 || consentSource == 30 || consentSource == 30 || consentSource == 40)) {
                MeasurementContainer.requireService(recorder);
                recorder.setConsent(new ConsentSettings(null, null, -10), startTime, false);
                defaultConsent = null;
            } else {
                Bundle bundle;
                if (!TextUtils.isEmpty(measurement.getIdentity().getGmpAppId()) || initParams == null || (bundle = initParams.o) == null || !prefs.acceptsConsentSource(30)
                        || !(defaultConsent = ConsentSettings.fromBundle(30, bundle)).isSet()) {
                    defaultConsent = null;
                }
            }
        }
        // A found default is recorded with the startup time, together with the consent source
        // tracking flag, and replaces consent so applyConsent below uses it.
        if (defaultConsent != null) {
            MeasurementContainer.requireService(recorder);
            recorder.setConsent(defaultConsent, startTime, config.isEnabled(null, Flags.CONSENT_SOURCE_TRACKING));
            consent = defaultConsent;
        }
        MeasurementContainer.requireService(recorder);
        recorder.applyConsent(consent);
        prefs.checkOnWorkerThread();
        // The stored DMA consent source is parsed once and is the reference for every precedence
        // check on ad user data below.
        int dmaSource = DmaConsent.parse(prefs.getPrefs().getString("dma_consent_settings", null)).source;
        h8.a();
        // A manifest ad user data default at source -10, if present and of higher precedence than
        // the stored source, is applied and exits the block. That skips the app-id and bundle
        // handling that follows.
        dmaDefaults: {
            if (config.isEnabled(null, consentDefaultsFlag)) {
                ConsentStatus adUserData = config.getConsentDefault("google_analytics_default_allow_ad_user_data");
                if (adUserData != uninitialized && ConsentSettings.isHigherPrecedence(-10, dmaSource)) {
                    MeasurementContainer.requireService(recorder);
                    EnumMap<ConsentType, ConsentStatus> statuses = new EnumMap<>(ConsentType.class);
                    statuses.put(ConsentType.AD_USER_DATA, adUserData);
                    recorder.setDmaConsent(new DmaConsent(statuses, -10, null, null), config.isEnabled(null, Flags.CONSENT_SOURCE_TRACKING));
                    break dmaDefaults;
                }
            } else {
                Boolean adUserData = config.getBoolean("google_analytics_default_allow_ad_user_data");
                if (adUserData != null && ConsentSettings.isHigherPrecedence(-10, dmaSource)) {
                    MeasurementContainer.requireService(recorder);
                    recorder.setDmaConsent(new DmaConsent(adUserData, -10, null, null), config.isEnabled(null, Flags.CONSENT_SOURCE_TRACKING));
                    break dmaDefaults;
                }
            }
            // With a GMP app id and a stored DMA source of 0 or 30, an unset DMA consent at source
            // -10 is recorded. The bundle and personalized-ads paths run only when this condition
            // is false.
            if (!TextUtils.isEmpty(measurement.getIdentity().getGmpAppId()) && (dmaSource == 0 || dmaSource == 30)) {
                MeasurementContainer.requireService(recorder);
                recorder.setDmaConsent(new DmaConsent((Boolean) null, -10, null, null), config.isEnabled(null, Flags.CONSENT_SOURCE_TRACKING));
            } else {
                bundleConsent: {
                    if (TextUtils.isEmpty(measurement.getIdentity().getGmpAppId()) && initParams != null) {
                        Bundle bundle = initParams.o;
                        if (bundle != null && ConsentSettings.isHigherPrecedence(30, dmaSource)) {
                            DmaConsent bundleDmaConsent = DmaConsent.fromBundle(30, bundle);
                            // The loop ends the labeled block as soon as the iterator runs out, so
                            // the bundle is applied only when some status is not UNINITIALIZED. A
                            // bundle whose statuses are all UNINITIALIZED records nothing.
                            Iterator iterator = bundleDmaConsent.statuses.values().iterator();
                            // Only apply the bundle's consent if it sets at least one status.
                            do {
                                if (!iterator.hasNext()) {
                                    break bundleConsent;
                                }
                            } while ((ConsentStatus) iterator.next() == uninitialized);
                            MeasurementContainer.requireService(recorder);
                            recorder.setDmaConsent(bundleDmaConsent, config.isEnabled(null, Flags.CONSENT_SOURCE_TRACKING));
                        }
                    }
                }
                if (TextUtils.isEmpty(measurement.getIdentity().getGmpAppId()) && initParams != null) {
                    Bundle bundle = initParams.o;
                    // The personalized-ads value from the bundle is used only when no value is
                    // stored yet. It is written as the user property string "true" or "false", and
                    // a null result from the bundle writes nothing.
                    if (bundle != null && prefs.personalizedAdsPref.getValue() == null) {
                        Boolean personalizedAds = DmaConsent.personalizedAdsFromBundle(bundle);
                        if (personalizedAds != null) {
                            MeasurementContainer.requireService(recorder);
                            String value = personalizedAds.toString();
                            recorder.setUserProperty(initParams.m, "allow_personalized_ads", value, false);
                        }
                    }
                }
            }
        }
        bb.j.get().getClass();
        // TCF handling runs when the TCF client flag is on and the manifest setting is absent or
        // true. Only an explicit false turns it off.
        boolean tcfClientEnabled = config.isEnabled(null, Flags.TCF_CLIENT);
        Logger measurementLogger = measurement.logger;
        if (tcfClientEnabled) {
            Boolean tcfDataEnabled = config.getBoolean("google_analytics_tcf_data_enabled");
            if (tcfDataEnabled == null || tcfDataEnabled) {
                MeasurementContainer.requireComponent(measurementLogger);
                measurementLogger.debug.log("TCF client enabled.");
                MeasurementContainer.requireService(recorder);
                recorder.checkOnWorkerThread();
                recorder.getLogger().debug.log("Register tcfPrefChangeListener.");
                // The observer and the listener are created once and kept in fields.
                // SharedPreferences holds change listeners only weakly, so the field is what keeps
                // the listener alive while it stays registered.
                if (recorder.tcfListener == null) {
                    MeasurementContainer recorderContainer = recorder.container;
                    recorder.tcfObserver = new TcfObserver(recorder, recorderContainer, 1);
                    recorder.tcfListener = new c5(1, recorder);
                }
                recorder.getPreferences().getDefaultPrefs().registerOnSharedPreferenceChangeListener(recorder.tcfListener);
                MeasurementContainer.requireService(recorder);
                // Refreshes TCF data right after registering, so values already in preferences are
                // handled without waiting for a change event.
                recorder.refreshTcfData();
            }
        }
        LongPreference firstOpenTime = prefs.firstOpenTime;
        // First open time is written only while it is still 0, so later startups keep the original
        // value. An app id change below overwrites it.
        if (firstOpenTime.getValue() == 0L) {
            MeasurementContainer.requireComponent(measurementLogger);
            measurementLogger.verbose.logValue(Long.valueOf(startTime), "Persisting first open");
            firstOpenTime.setValue(startTime);
        }
        MeasurementContainer.requireService(recorder);
        PendingCheck pendingCheck = recorder.pendingCheck;
        // A pending check that is both active and expired has its stored pending value cleared
        // before collection starts.
        if (pendingCheck.isActive() && pendingCheck.isExpired()) {
            Preferences checkPreferences = pendingCheck.container.preferences;
            MeasurementContainer.requireUtility(checkPreferences);
            checkPreferences.pendingValue.setValue(null);
        }
        startup: {
            // When uploading is impossible, problems are logged only if measurement is enabled.
            // That covers missing permissions and, outside instant apps and the service process,
            // unregistered receiver or service, followed by the final error. A disabled app logs
            // nothing here.
            if (!measurement.canUpload()) {
                if (measurement.isEnabled()) {
                    MeasurementContainer.requireUtility(measurementUtils);
                    if (!measurementUtils.hasPermission("android.permission.INTERNET")) {
                        MeasurementContainer.requireComponent(measurementLogger);
                        measurementLogger.error.log("App is missing INTERNET permission");
                    }
                    if (!measurementUtils.hasPermission("android.permission.ACCESS_NETWORK_STATE")) {
                        MeasurementContainer.requireComponent(measurementLogger);
                        measurementLogger.error.log("App is missing ACCESS_NETWORK_STATE permission");
                    }
                    Context appContext = measurement.context;
                    if (!PackageInfoWrapper.of(appContext).isInstantApp() && !config.isServiceProcess()) {
                        if (!MeasurementUtils.isReceiverEnabled(appContext)) {
                            MeasurementContainer.requireComponent(measurementLogger);
                            measurementLogger.error.log("AppMeasurementReceiver not registered/enabled");
                        }
                        if (!MeasurementUtils.isServiceEnabled(appContext)) {
                            MeasurementContainer.requireComponent(measurementLogger);
                            measurementLogger.error.log("AppMeasurementService not registered/enabled");
                        }
                    }
                    MeasurementContainer.requireComponent(measurementLogger);
                    measurementLogger.error.log("Uploading is not possible. App measurement disabled");
                }
            } else {
                // The app-id block is skipped when there is neither a GMP app id nor an AdMob app
                // id, so stored ids are neither compared nor rewritten in that case.
                boolean noGmpAppId = TextUtils.isEmpty(measurement.getIdentity().getGmpAppId());
                StringPref appInstanceIdPref = prefs.appInstanceIdPref;
                appIds: {
                    if (noGmpAppId) {
                        AppIdentity checkedIdentity = measurement.getIdentity();
                        checkedIdentity.checkInitialized();
                        if (TextUtils.isEmpty(checkedIdentity.admobAppId)) {
                            break appIds;
                        }
                    }
                    measurement.checkAppId();
                    String gmpAppId = measurement.getIdentity().getGmpAppId();
                    prefs.checkOnWorkerThread();
                    String storedGmpAppId = prefs.getPrefs().getString("gmp_app_id", null);
                    AppIdentity admobIdentity = measurement.getIdentity();
                    admobIdentity.checkInitialized();
                    String admobAppId = admobIdentity.admobAppId;
                    prefs.checkOnWorkerThread();
                    // Compares the current GMP and AdMob ids with the stored ones. On a change,
                    // all preferences are wiped except measurement_enabled. After that the data
                    // store is reset, the service connection is cycled, first open time is reset
                    // to now and the app instance id is cleared.
                    if (MeasurementUtils.appIdsChanged(gmpAppId, storedGmpAppId, admobAppId, prefs.getPrefs().getString("admob_app_id", null))) {
                        MeasurementContainer.requireComponent(measurementLogger);
                        measurementLogger.info.log("Rechecking which service to use due to a GMP App Id change");
                        prefs.checkOnWorkerThread();
                        prefs.checkOnWorkerThread();
                        Boolean measurementEnabled;
                        // measurement_enabled is read before the wipe so it can be written back. A
                        // missing key stays missing instead of becoming the default true.
                        if (prefs.getPrefs().contains("measurement_enabled")) {
                            measurementEnabled = prefs.getPrefs().getBoolean("measurement_enabled", true);
                        } else {
                            measurementEnabled = null;
                        }
                        // apply updates the in-memory preferences at once, so the restore edit and
                        // later reads see the cleared state even before the disk write finishes.
                        SharedPreferences.Editor edit = prefs.getPrefs().edit();
                        edit.clear();
                        edit.apply();
                        if (measurementEnabled != null) {
                            prefs.checkOnWorkerThread();
                            SharedPreferences.Editor enabledEdit = prefs.getPrefs().edit();
                            enabledEdit.putBoolean("measurement_enabled", measurementEnabled);
                            enabledEdit.apply();
                        }
                        measurement.getDataStore().resetData();
                        measurement.serviceClient.disconnect();
                        measurement.serviceClient.connectIfNeeded();
                        firstOpenTime.setValue(startTime);
                        appInstanceIdPref.setValue(null);
                    }
                    // The current ids are stored whether or not they changed, so the next startup
                    // compares against this run's values.
                    String newGmpAppId = measurement.getIdentity().getGmpAppId();
                    prefs.checkOnWorkerThread();
                    SharedPreferences.Editor gmpEdit = prefs.getPrefs().edit();
                    gmpEdit.putString("gmp_app_id", newGmpAppId);
                    gmpEdit.apply();
                    AppIdentity newIdentity = measurement.getIdentity();
                    newIdentity.checkInitialized();
                    String newAdmobAppId = newIdentity.admobAppId;
                    prefs.checkOnWorkerThread();
                    SharedPreferences.Editor admobEdit = prefs.getPrefs().edit();
                    admobEdit.putString("admob_app_id", newAdmobAppId);
                    admobEdit.apply();
                }
                // Without analytics storage consent the stored app instance id is cleared before
                // it is handed to the recorder.
                if (!prefs.getConsent().isGranted(analyticsStorage)) {
                    appInstanceIdPref.setValue(null);
                }
                MeasurementContainer.requireService(recorder);
                recorder.setCachedAppInstanceId(appInstanceIdPref.getValue());
                MeasurementContainer.requireUtility(measurementUtils);
                // Probes for the remote config class by name. Only when the class is missing and
                // rollouts are stored is the stale rollout value logged and cleared. If the class
                // loads, nothing happens.
                try {
                    measurementUtils.container.context.getClassLoader().loadClass("com.google.firebase.remoteconfig.FirebaseRemoteConfig");
                } catch (ClassNotFoundException e) {
                    StringPref rolloutsPref = prefs.rolloutsPref;
                    if (!TextUtils.isEmpty(rolloutsPref.getValue())) {
                        MeasurementContainer.requireComponent(measurementLogger);
                        measurementLogger.warning.log("Remote config removed with active feature rollouts");
                        rolloutsPref.setValue(null);
                    }
                }
                // Without a GMP or AdMob app id the rest of startup is skipped. Control continues
                // at the trigger task section, and firstRunComplete is still set.
                if (TextUtils.isEmpty(measurement.getIdentity().getGmpAppId())) {
                    AppIdentity currentIdentity = measurement.getIdentity();
                    currentIdentity.checkInitialized();
                    if (TextUtils.isEmpty(currentIdentity.admobAppId)) {
                        break startup;
                    }
                }
                boolean enabled = measurement.isEnabled();
                SharedPreferences sharedPreferences = prefs.sharedPreferences;
                // Deferred collection is recorded only if it has never been stored and collection
                // is not explicitly deactivated in the manifest. For example, enabled true stores
                // false and enabled false stores true.
                if (sharedPreferences == null || !sharedPreferences.contains("deferred_analytics_collection")) {
                    Boolean deactivated = config.getBoolean("firebase_analytics_collection_deactivated");
                    if (deactivated == null || !deactivated) {
                        prefs.setDeferredCollection(!enabled);
                    }
                }
                if (enabled) {
                    MeasurementContainer.requireService(recorder);
                    recorder.onMeasurementEnabled();
                }
                ActivityTracker activityTracker = measurement.activityTracker;
                MeasurementContainer.requireService(activityTracker);
                activityTracker.lifecycle.onStart();
                // Requests the app instance id with a new reference that is not kept, so only the
                // request's side effects on the service client matter here.
                measurement.getServiceClient().fetchAppInstanceId(new AtomicReference<>());
                ServiceClient client = measurement.getServiceClient();
                Bundle defaultParams = prefs.defaultParams.getValue();
                client.checkOnWorkerThread();
                client.checkInitialized();
                // Builds app metadata and queues an IndexedRunnable in mode 10 with the stored
                // default event parameters to run against the measurement service.
                AppMetadata appMetadata = client.buildAppMetadata(false);
                client.runOnService(new IndexedRunnable(client, appMetadata, defaultParams, 10));
            }
        }
        ia.a();
        // When the trigger receiver flag is on and trigger support is 1, trigger registration runs
        // on a new plain thread, not on the scheduler.
        if (config.isEnabled(null, Flags.TRIGGER_RECEIVER)) {
            MeasurementContainer.requireUtility(measurementUtils);
            measurementUtils.checkOnWorkerThread();
            if (measurementUtils.getTriggerSupport() == 1L) {
                MeasurementContainer.requireService(recorder);
                TriggerTask triggerTask = new TriggerTask(recorder, 0);
                new Thread(triggerTask).start();
            }
        }
        // Runs on every path through startup, including the upload-impossible case and the
        // skipped-startup case, so the first run counts as complete in all of them.
        prefs.firstRunComplete.setValue(true);
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Each case reads target and argument as the types its creator paired with that mode. Any
        // mode without a case runs the dispatcher loop in default.
        switch (this.mode) {
            case 0:
                onServiceConnected();
                return;
            // Mode 1 times out a request. It acts only if the request id is still pending under
            // the connection's monitor. It removes the request, fails it with a timeout
            // RequestException and lets the connection decide whether to unbind. If a response
            // already removed the entry, nothing happens.
            case 1: {
                MessengerConnection connection = (MessengerConnection) this.target;
                int requestId = ((Request) this.argument).requestId;
                synchronized (connection) {
                    Request request = connection.pendingRequests.get(requestId);
                    if (request != null) {
                        Log.w("MessengerIpcClient", "Timing out request: " + requestId);
                        connection.pendingRequests.remove(requestId);
                        request.fail(new RequestException("Timed out waiting for response", null));
                        connection.maybeUnbind();
                    }
                }
                return;
            }
            // Mode 2 handles a connect result. It does nothing when the manager no longer tracks a
            // client for this api key. A status code other than 0 goes to onConnectionFailed.
            case 2: {
                ClientConnector connector = (ClientConnector) this.argument;
                ClientState clientState = connector.manager.clients.get(connector.apiKey);
                if (clientState != null) {
                    ConnectionStatus status = (ConnectionStatus) this.target;
                    if (status.code == 0) {
                        connector.connected = true;
                        // Clients that need sign-in get their service only once mode 3 has stored
                        // an account accessor. If sign-in has not finished yet, mode 3 makes the
                        // call later when it sees connected set.
                        if (connector.client.requiresSignIn()) {
                            if (connector.connected) {
                                AccountAccessor accessor = connector.accountAccessor;
                                if (accessor != null) {
                                    connector.client.getRemoteService(accessor, connector.scopes);
                                }
                            }
                        } else {
                            // Without sign-in the service is requested with the client's own
                            // scopes. A SecurityException disconnects the client and reports
                            // status 10 to the client state.
                            try {
                                ApiClient apiClient = connector.client;
                                apiClient.getRemoteService(null, apiClient.getScopesForConnection());
                            } catch (SecurityException e) {
                                Log.e("GoogleApiManager", "Failed to get service from broker. ", e);
                                connector.client.disconnect("Failed to get service from broker.");
                                clientState.onConnectionFailed(new ConnectionStatus(10), null);
                            }
                        }
                    } else {
                        clientState.onConnectionFailed(status, null);
                    }
                }
                return;
            }
            // Mode 3 handles a sign-in result. The sign-in client is disconnected on every path,
            // on the early return for a failed account resolution and at the end for the others. A
            // non-zero sign-in status is passed straight to the connector.
            case 3: {
                SignInCoordinator coordinator = (SignInCoordinator) this.argument;
                SignInResult signInResult = (SignInResult) this.target;
                ConnectionStatus status = signInResult.status;
                if (status.code == 0) {
                    ResolveAccountResult resolveResult = signInResult.resolveResult;
                    Checks.checkNotNull(resolveResult);
                    ConnectionStatus resolveStatus = resolveResult.status;
                    if (resolveStatus.code != 0) {
                        Log.wtf("SignInCoordinator", "Sign-in succeeded with resolve account failure: ".concat(String.valueOf(resolveStatus)), new Exception());
                        coordinator.connector.onConnectionFailed(resolveStatus);
                        coordinator.signInClient.disconnect();
                        return;
                    }
                    ClientConnector connector = coordinator.connector;
                    IBinder iBinder = resolveResult.accessorBinder;
                    AccountAccessor accessor = null;
                    // queryLocalInterface returns the local object when the binder lives in this
                    // process. Otherwise a proxy is built over the binder with the same
                    // descriptor.
                    if (iBinder != null) {
                        IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.common.internal.IAccountAccessor");
                        if (queryLocalInterface instanceof AccountAccessor) {
                            accessor = (AccountAccessor) queryLocalInterface;
                        } else {
                            accessor = new AccountAccessorProxy(iBinder, "com.google.android.gms.common.internal.IAccountAccessor", 1);
                        }
                    }
                    connector.getClass();
                    Set scopes;
                    // Accessor and scopes are stored first, and the service is requested only if
                    // mode 2 already marked the connector connected. Either order of the two
                    // results leads to exactly one getRemoteService call. A missing accessor or
                    // scopes reports status 4.
                    if (accessor != null && (scopes = coordinator.scopes) != null) {
                        connector.accountAccessor = accessor;
                        connector.scopes = scopes;
                        if (connector.connected) {
                            connector.client.getRemoteService(accessor, scopes);
                        }
                    } else {
                        Log.wtf("GoogleApiManager", "Received null response from onSignInSuccess", new Exception());
                        connector.onConnectionFailed(new ConnectionStatus(4));
                    }
                } else {
                    coordinator.connector.onConnectionFailed(status);
                }
                coordinator.signInClient.disconnect();
                return;
            }
            // Mode 4 does nothing besides dereferencing the argument, which throws
            // NullPointerException when it is null.
            case 4:
                ((ScheduledCall) this.argument).getClass();
                return;
            // Mode 5 runs a delayed job. On the main thread it reposts this same runnable to the
            // scheduler, so the work happens off the main thread. Elsewhere it clears scheduledAt
            // and calls onDue only if the value had been non-zero, so running it twice calls onDue
            // at most once.
            case 5: {
                ((ScheduledTask) this.target).ensureReady();
                if (ThreadChecks.isMainThread()) {
                    ((ScheduledTask) this.target).getScheduler().post(this);
                } else {
                    boolean due = ((DelayedRunnable) this.argument).scheduledAt != 0L;
                    ((DelayedRunnable) this.argument).scheduledAt = 0L;
                    if (due) {
                        ((DelayedRunnable) this.argument).onDue();
                    }
                }
                return;
            }
            case 6:
                initializeMeasurement();
                return;
            // Mode 7 applies a conditional property. A null property value removes it and any
            // other value sets it. Both need app metadata for the property's app id, and a missing
            // record skips the change silently, while a null app id throws.
            case 7:
                ((ServiceImpl) this.argument).uploader.ensureInitialized();
                if (((ConditionalProperty) this.target).property.getValue() == null) {
                    Uploader uploader = ((ServiceImpl) this.argument).uploader;
                    ConditionalProperty property = (ConditionalProperty) this.target;
                    uploader.getClass();
                    String appId = property.appId;
                    Checks.checkNotNull(appId);
                    AppMetadata appMetadata = uploader.getAppMetadata(appId);
                    if (appMetadata != null) {
                        uploader.removeConditionalProperty(property, appMetadata);
                    }
                } else {
                    Uploader uploader = ((ServiceImpl) this.argument).uploader;
                    ConditionalProperty property = (ConditionalProperty) this.target;
                    uploader.getClass();
                    String appId = property.appId;
                    Checks.checkNotNull(appId);
                    AppMetadata appMetadata = uploader.getAppMetadata(appId);
                    if (appMetadata != null) {
                        uploader.setConditionalProperty(property, appMetadata);
                    }
                }
                return;
            // Mode 8 installs the event interceptor. Null or the same interceptor is always
            // accepted, but replacing a different non-null interceptor fails checkState.
            case 8: {
                EventRecorder recorder = ((AppMeasurementDynamiteService) this.argument).a.eventRecorder;
                MeasurementContainer.requireService(recorder);
                s4 interceptor = (s4) this.target;
                recorder.checkOnWorkerThread();
                recorder.checkInitialized();
                if (interceptor != null) {
                    s4 currentInterceptor = recorder.eventInterceptor;
                    if (interceptor != currentInterceptor) {
                        Checks.checkState("EventInterceptor already set.", currentInterceptor == null);
                    }
                }
                recorder.eventInterceptor = interceptor;
                return;
            }
            // Mode 9 queues trigger URIs. Below API 30 the whole list is dropped. Otherwise a
            // trigger whose source has no stored timestamp is queued. For example, with 1000
            // stored for its source, a trigger at 1000 is skipped and one at 1001 is queued.
            case 9: {
                EventRecorder recorder = (EventRecorder) this.target;
                List triggers = (List) this.argument;
                recorder.checkOnWorkerThread();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    SparseArray timestamps = recorder.getPreferences().getTriggerTimestamps();
                    Iterator it = triggers.iterator();
                    while (it.hasNext()) {
                        TriggerUri trigger = (TriggerUri) it.next();
                        int source = trigger.source;
                        // Skip triggers already registered at this timestamp or later.
                        if (!timestamps.contains(source) || ((Long) timestamps.get(source)).longValue() < trigger.timestamp) {
                            recorder.getTriggerQueue().add(trigger);
                        }
                    }
                    // registerNextTrigger runs even if no trigger was added, so work already in
                    // the queue still proceeds.
                    recorder.registerNextTrigger();
                }
                return;
            }
            // Mode 10 stores a new app instance id. The identity is reset only when a previous id
            // existed and differs. For example, null to "x" gives no reset, "x" to "y" resets, and
            // "x" to "x" does nothing.
            case 10: {
                ComponentBase component = (EventRecorder) this.target;
                String newId = (String) this.argument;
                AppIdentity identity = component.container.getIdentity();
                String currentId = identity.appInstanceId;
                boolean changed = currentId != null && !currentId.equals(newId);
                identity.appInstanceId = newId;
                if (changed) {
                    component.container.getIdentity().resetAppInstanceId();
                }
                return;
            }
            // Mode 11 answers a session id request. The id is null when the session id flag is
            // off, when analytics storage consent is missing, when the session has expired at the
            // current wall time, or when the stored id is 0. A non-null id is sent through
            // utils.sendLong to target, while null calls target's d with null.
            case 11: {
                ComponentBase component = ((EventRecorder) this.argument).getComponent();
                pa.j.get().getClass();
                MeasurementContainer container = component.container;
                Long sessionId;
                if (container.config.isEnabled(null, Flags.SESSION_ID_API)) {
                    if (!component.getPreferences().getConsent().isGranted(ConsentType.ANALYTICS_STORAGE)) {
                        component.getLogger().notice.log("Analytics storage consent denied; will not get session id");
                        sessionId = null;
                    } else {
                        Preferences preferences = component.getPreferences();
                        container.clock.getClass();
                        if (!preferences.isSessionExpired(System.currentTimeMillis()) && component.getPreferences().sessionId.getValue() != 0L) {
                            sessionId = component.getPreferences().sessionId.getValue();
                        } else {
                            sessionId = null;
                        }
                    }
                } else {
                    component.getLogger().notice.log("getSessionId has been disabled.");
                    sessionId = null;
                }
                if (sessionId != null) {
                    MeasurementUtils utils = ((EventRecorder) this.argument).container.utils;
                    MeasurementContainer.requireUtility(utils);
                    utils.sendLong((w0_2) this.target, sessionId);
                } else {
                    try {
                        ((w0_2) this.target).d(null);
                    } catch (RemoteException e) {
                        Logger logger = ((EventRecorder) this.argument).container.logger;
                        MeasurementContainer.requireComponent(logger);
                        logger.error.logValue(e, "getSessionId failed with exception");
                    }
                }
                return;
            }
            // Mode 12 stores a proposed DMA consent only when isHigherPrecedence favours its
            // source over the stored one, writing its serialized form. It then tells the service,
            // either through a ServiceTask when the DMA update flag is on and the client is local
            // or at version 241200 or above, or else by refreshing the service connection. A
            // lower-precedence proposal is only logged.
            case 12: {
                Preferences preferences = ((EventRecorder) this.argument).getPreferences();
                DmaConsent newConsent = (DmaConsent) this.target;
                preferences.checkOnWorkerThread();
                preferences.checkOnWorkerThread();
                DmaConsent storedConsent = DmaConsent.parse(preferences.getPrefs().getString("dma_consent_settings", null));
                if (ConsentSettings.isHigherPrecedence(newConsent.source, storedConsent.source)) {
                    SharedPreferences.Editor edit = preferences.getPrefs().edit();
                    edit.putString("dma_consent_settings", newConsent.serialized);
                    edit.apply();
                    Logger logger = ((EventRecorder) this.argument).getLogger();
                    DmaConsent appliedConsent = (DmaConsent) this.target;
                    logger.verbose.logValue(appliedConsent, "Setting DMA consent. consent");
                    if (((EventRecorder) this.argument).container.config.isEnabled(null, Flags.DMA_SERVICE_UPDATE)) {
                        ServiceClient client = ((EventRecorder) this.argument).container.getServiceClient();
                        client.checkOnWorkerThread();
                        client.checkInitialized();
                        if (!client.usesRemoteService() || client.getUtils().getClientVersion() >= 241200) {
                            ServiceClient serviceClient = ((EventRecorder) this.argument).container.getServiceClient();
                            serviceClient.checkOnWorkerThread();
                            serviceClient.checkInitialized();
                            serviceClient.runOnService(new ServiceTask(serviceClient, 0));
                            // Returning here keeps the refreshService call below from also running
                            // after the ServiceTask has been queued.
                            return;
                        }
                    }
                    ((EventRecorder) this.argument).container.getServiceClient().refreshService(false);
                } else {
                    Logger logger = ((EventRecorder) this.argument).getLogger();
                    Integer source = ((DmaConsent) this.target).source;
                    logger.info.logValue(source, "Lower precedence consent source ignored, proposed source");
                }
                return;
            }
            // Mode 13 forwards the Boolean target to setMeasurementEnabled with true as the second
            // argument.
            case 13:
                ((EventRecorder) this.argument).setMeasurementEnabled((Boolean) this.target, true);
                return;
            // Mode 14 reports the current screen. Without a connected service it only logs an
            // error. A null screen sends timestamp 0 and null name and origin. onServiceCallSent
            // runs only after a call that did not throw, and a RemoteException is logged.
            case 14: {
                ServiceClient client = (ServiceClient) this.argument;
                MeasurementService service = client.service;
                if (service == null) {
                    client.getLogger().error.log("Failed to send current screen to service");
                } else {
                    try {
                        ScreenInfo screenInfo = (ScreenInfo) this.target;
                        if (screenInfo == null) {
                            service.setCurrentScreen(0L, null, null, ((ServiceClient) this.argument).container.context.getPackageName());
                        } else {
                            service.setCurrentScreen(screenInfo.timestamp, screenInfo.name, screenInfo.origin, ((ServiceClient) this.argument).container.context.getPackageName());
                        }
                        ((ServiceClient) this.argument).onServiceCallSent();
                    } catch (RemoteException e) {
                        ((ServiceClient) this.argument).getLogger().error.logValue(e, "Failed to send current screen to the service");
                    }
                }
                return;
            }
            // Mode 15 handles a service disconnect. It acts only while a service is still
            // recorded, clearing it and reconnecting, so repeated disconnect events reconnect
            // once.
            case 15: {
                ServiceClient client = ((ServiceConnectionHandler) this.argument).client;
                ComponentName componentName = (ComponentName) this.target;
                client.checkOnWorkerThread();
                if (client.service != null) {
                    client.service = null;
                    client.getLogger().verbose.logValue(componentName, "Disconnected from device MeasurementService");
                    client.checkOnWorkerThread();
                    client.connectIfNeeded();
                }
                return;
            }
            // Mode 16 enqueues uploader work on the worker thread. The pending list is created the
            // first time it is needed, and processPendingTasks runs after every add.
            case 16: {
                ((Uploader) this.target).ensureInitialized();
                Uploader uploader = (Uploader) this.target;
                Runnable task = (Runnable) this.argument;
                uploader.getScheduler().checkOnWorkerThread();
                if (uploader.pendingTasks == null) {
                    uploader.pendingTasks = new ArrayList<>();
                }
                uploader.pendingTasks.add(task);
                uploader.processPendingTasks();
                return;
            }
            // Mode 17 starts the uploader. Components are built in a fixed order, and
            // config.source is assigned before the later helpers are constructed. A null config
            // source throws here. A count mismatch is only logged, and initialized is set before
            // the database startup and the upload start.
            case 17: {
                Uploader uploader = (Uploader) this.argument;
                uploader.getScheduler().checkOnWorkerThread();
                uploader.networkChecker = new NetworkChecker(uploader);
                Database database = new Database(uploader);
                database.initialize();
                uploader.database = database;
                Config config = uploader.getConfig();
                ConfigSource configSource = uploader.configSource;
                Checks.checkNotNull(configSource);
                config.source = configSource;
                UploadPreferences uploadPreferences = new UploadPreferences(uploader);
                uploadPreferences.initialize();
                uploader.uploadPreferences = uploadPreferences;
                UploadHelper uploadHelper = new UploadHelper(uploader);
                uploadHelper.initialize();
                uploader.uploadHelper = uploadHelper;
                SessionHelper sessionHelper = new SessionHelper(uploader);
                sessionHelper.initialize();
                uploader.sessionHelper = sessionHelper;
                AudienceHelper audienceHelper = new AudienceHelper(uploader);
                audienceHelper.initialize();
                uploader.audienceHelper = audienceHelper;
                uploader.serviceConnector = new ServiceConnector(uploader);
                if (uploader.registeredComponents != uploader.initializedComponents) {
                    uploader.getLogger().error.logValues("Not all upload components initialized", Integer.valueOf(uploader.registeredComponents), Integer.valueOf(uploader.initializedComponents));
                }
                uploader.initialized = true;
                uploader.getScheduler().checkOnWorkerThread();
                Uploader.requireInitialized(database);
                database.onStartup();
                // The init time is written only once, when it is still 0, using the current
                // wall-clock time.
                if (uploader.uploadPreferences.initTime.getValue() == 0L) {
                    LongPreference initTime = uploader.uploadPreferences.initTime;
                    ((WallClock) uploader.getClock()).getClass();
                    initTime.setValue(System.currentTimeMillis());
                }
                uploader.startUploading();
                return;
            }
            // Mode 18 runs a plain continuation. If the source task was canceled, the result task
            // is canceled without calling the continuation. A TaskExecutionException is unwrapped
            // to its cause when that cause is an Exception, any other exception is set as is, and
            // a normal return becomes the result.
            case 18:
                if (((SimpleTask) this.target).canceled) {
                    ((ContinuationTask) this.argument).resultTask.setCanceled();
                } else {
                    Object result;
                    try {
                        result = ((ContinuationTask) this.argument).continuation.then((SimpleTask) this.target);
                    } catch (TaskExecutionException e) {
                        if (e.getCause() instanceof Exception) {
                            ((ContinuationTask) this.argument).resultTask.setException((Exception) e.getCause());
                            return;
                        }
                        ((ContinuationTask) this.argument).resultTask.setException(e);
                        return;
                    } catch (Exception e) {
                        ((ContinuationTask) this.argument).resultTask.setException(e);
                        return;
                    }
                    ((ContinuationTask) this.argument).resultTask.setResult(result);
                }
                return;
            // Mode 19 runs a continuation that returns another task. Exceptions are handled as in
            // mode 18, and a null return fails with NullPointerException. Otherwise the
            // continuation task is attached to the returned task as success, failure and cancel
            // listener, all on the direct executor.
            case 19: {
                SimpleTask task;
                try {
                    task = (SimpleTask) ((ContinuationTask) this.argument).continuation.then((SimpleTask) this.target);
                } catch (TaskExecutionException e) {
                    if (e.getCause() instanceof Exception) {
                        ((ContinuationTask) this.argument).resultTask.setException((Exception) e.getCause());
                        return;
                    }
                    ((ContinuationTask) this.argument).resultTask.setException(e);
                    return;
                } catch (Exception e) {
                    ((ContinuationTask) this.argument).resultTask.setException(e);
                    return;
                }
                if (task == null) {
                    ((ContinuationTask) this.argument).onFailure(new NullPointerException("Continuation returned null"));
                } else {
                    ContinuationTask successTarget = (ContinuationTask) this.argument;
                    DirectExecutor executor = ExecutorHolder.defaultExecutor;
                    task.addSuccessListener(executor, successTarget);
                    ContinuationTask failureTarget = (ContinuationTask) this.argument;
                    // Failure and cancel listeners are added straight to the listener queue, and
                    // flushListeners is called after each add.
                    ListenerEntry failureEntry = new ListenerEntry(executor, (FailureListener) failureTarget);
                    task.listenerQueue.add(failureEntry);
                    task.flushListeners();
                    ContinuationTask cancelTarget = (ContinuationTask) this.argument;
                    ListenerEntry cancelEntry = new ListenerEntry(executor, (CanceledListener) cancelTarget);
                    task.listenerQueue.add(cancelEntry);
                    task.flushListeners();
                }
                return;
            }
            // Mode 20 delivers a completion callback. The listener is read under the entry's lock,
            // and a null listener skips the call.
            case 20:
                synchronized (((ListenerEntry) this.argument).lockOrContinuation) {
                    Object listener = ((ListenerEntry) this.argument).listener;
                    if (listener != null) {
                        ((CompleteListener) listener).onComplete((SimpleTask) this.target);
                    }
                }
                return;
            case 21:
                // Mode 21 delivers a failure. The task must hold a non-null exception, otherwise
                // checkNotNull throws before the listener runs.
                synchronized (((ListenerEntry) this.argument).lockOrContinuation) {
                    Object listener = ((ListenerEntry) this.argument).listener;
                    if (listener != null) {
                        FailureListener failureListener = (FailureListener) listener;
                        Exception exception = ((SimpleTask) this.target).getException();
                        Checks.checkNotNull(exception);
                        failureListener.onFailure(exception);
                    }
                }
                return;
            case 22:
                // Mode 22 delivers the task's result to a success listener under the entry's lock.
                // A null listener skips the call.
                synchronized (((ListenerEntry) this.argument).lockOrContinuation) {
                    Object listener = ((ListenerEntry) this.argument).listener;
                    if (listener != null) {
                        ((SuccessListener) listener).onSuccess(((SimpleTask) this.target).getResult());
                    }
                }
                return;
            // Mode 23 applies the continuation stored in the entry's lockOrContinuation to the
            // source task's result. A CancellationException cancels through onCanceled. Other
            // failures, including a null task, go to onFailure, and a returned task is chained to
            // the entry exactly as in mode 19.
            case 23: {
                SimpleTask task;
                try {
                    task = ((ResultContinuation) ((ListenerEntry) this.argument).lockOrContinuation).then(((SimpleTask) this.target).getResult());
                } catch (TaskExecutionException e) {
                    if (e.getCause() instanceof Exception) {
                        ((ListenerEntry) this.argument).onFailure((Exception) e.getCause());
                        return;
                    }
                    ((ListenerEntry) this.argument).onFailure(e);
                    return;
                } catch (CancellationException e) {
                    ((ListenerEntry) this.argument).onCanceled();
                    return;
                } catch (Exception e) {
                    ((ListenerEntry) this.argument).onFailure(e);
                    return;
                }
                if (task == null) {
                    ((ListenerEntry) this.argument).onFailure(new NullPointerException("Continuation returned null"));
                } else {
                    ListenerEntry successTarget = (ListenerEntry) this.argument;
                    DirectExecutor executor = ExecutorHolder.defaultExecutor;
                    task.addSuccessListener(executor, successTarget);
                    ListenerEntry failureTarget = (ListenerEntry) this.argument;
                    ListenerEntry failureEntry = new ListenerEntry(executor, (FailureListener) failureTarget);
                    task.listenerQueue.add(failureEntry);
                    task.flushListeners();
                    ListenerEntry cancelTarget = (ListenerEntry) this.argument;
                    ListenerEntry cancelEntry = new ListenerEntry(executor, (CanceledListener) cancelTarget);
                    task.listenerQueue.add(cancelEntry);
                    task.flushListeners();
                }
                return;
            }
            // Mode 24 runs a Callable into a task. Checked and runtime exceptions are set
            // directly, and any other Throwable is wrapped in RuntimeException, so the task's
            // exception is always an Exception.
            case 24:
                try {
                    ((SimpleTask) this.target).setResult(((Callable) this.argument).call());
                } catch (Exception e) {
                    ((SimpleTask) this.target).setException(e);
                } catch (Throwable th) {
                    ((SimpleTask) this.target).setException(new RuntimeException(th));
                }
                return;
            // Mode 25 finishes an asynchronous trigger registration. Futures.getDone throws if the
            // future is not done or failed. An ExecutionException passes its cause to the
            // callback's k, and runtime exceptions and errors pass themselves, with no timestamp
            // update in any of these cases.
            case 25: {
                try {
                    Futures.getDone((Future) this.target);
                } catch (ExecutionException e) {
                    ((s4) this.argument).k(e.getCause());
                    return;
                } catch (RuntimeException e) {
                    ((s4) this.argument).k(e);
                    return;
                } catch (Error e) {
                    ((s4) this.argument).k(e);
                    return;
                }
                s4 callback = (s4) this.argument;
                ((EventRecorder) callback.c_3).checkOnWorkerThread();
                if (((EventRecorder) callback.c_3).container.config.isEnabled(null, Flags.TRIGGER_TIMESTAMPS)) {
                    SparseArray timestamps = ((EventRecorder) callback.c_3).getPreferences().getTriggerTimestamps();
                    TriggerUri trigger = (TriggerUri) callback.b;
                    // Records the trigger's timestamp under its source. Mode 9 compares incoming
                    // triggers against these stored values to skip ones already handled.
                    timestamps.put(trigger.source, trigger.timestamp);
                    ((EventRecorder) callback.c_3).getPreferences().setTriggerTimestamps(timestamps);
                    EventRecorder recorder = (EventRecorder) callback.c_3;
                    // registeringTrigger is cleared before registerNextTrigger runs, in both
                    // branches, so the next trigger can start.
                    recorder.registeringTrigger = false;
                    recorder.triggerState = 1;
                    Logger logger = recorder.getLogger();
                    String uri = ((TriggerUri) callback.b).uri;
                    logger.debug.logValue(uri, "Successfully registered trigger URI");
                    ((EventRecorder) callback.c_3).registerNextTrigger();
                } else {
                    EventRecorder recorder = (EventRecorder) callback.c_3;
                    recorder.registeringTrigger = false;
                    recorder.registerNextTrigger();
                    Logger logger = ((EventRecorder) callback.c_3).getLogger();
                    String uri = ((TriggerUri) callback.b).uri;
                    logger.debug.logValue(uri, "registerTriggerAsync ran. uri");
                }
                return;
            }
            // A throwing task goes to the coroutine exception handler with an empty context and
            // the loop carries on. runCount counts tasks taken from the queue. After the 16th,
            // isDispatchNeeded is checked after every further task, and once it is true the loop
            // stops. The loop ends quietly whenever the queue is empty.
            default: {
                // Runs queued tasks; after 16 in a row, yields back to the dispatcher if it asks for a dispatch.
                int runCount = 0;
                do {
                    try {
                        ((Runnable) this.target).run();
                    } catch (Throwable th) {
                        CoroutineExceptionHandlerKt.handleCoroutineException(EmptyCoroutineContext.INSTANCE, th);
                    }
                    LimitedQueueDispatcher queueDispatcher = (LimitedQueueDispatcher) this.argument;
                    Runnable next = queueDispatcher.pollTask();
                    if (next == null) {
                        return;
                    }
                    // Replacing target lets the same runnable go on with the next queued task
                    // instead of allocating a new one.
                    this.target = next;
                } while (++runCount < 16 || !((LimitedQueueDispatcher) this.argument).delegate.isDispatchNeeded((LimitedQueueDispatcher) this.argument));
                LimitedQueueDispatcher queueDispatcher = (LimitedQueueDispatcher) this.argument;
                // Hands this same runnable back to the underlying dispatcher, so the remaining
                // queue is drained in a new dispatch instead of holding the current thread.
                queueDispatcher.delegate.dispatch(queueDispatcher, this);
                return;
            }
        }
    }

    @Override
    public final String toString() {
        // Only mode 25 gets a custom string. It is the simple class name with the callback
        // appended as an unnamed value by adding a ValueHolder node at the builder's tail. Every
        // other mode uses Object's default.
        switch (this.mode) {
            case 25: {
                ToStringBuilder builder = new ToStringBuilder(TaskRunnable.class.getSimpleName());
                s4 callback = (s4) this.argument;
                ValueHolder holder = new ValueHolder();
                builder.tail.next = holder;
                builder.tail = holder;
                holder.value = callback;
                return builder.toString();
            }
            default:
                return super.toString();
        }
    }
}
