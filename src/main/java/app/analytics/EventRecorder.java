/*
 * Takes the app's measurement calls and routes them. Events go to the measurement service through
 * the container's ServiceClient, and storage consent, the TCF string and the measurement flag are
 * written to Preferences. DMA consent and cached app instance ids are posted to the scheduler as
 * TaskRunnable jobs in modes 12 and 10. Trigger URIs wait in a FIFO queue and are registered with
 * the privacy sandbox MeasurementManager one at a time. Methods that call checkOnWorkerThread
 * expect to run on the worker.
 */
package app.analytics;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.privacysandbox.ads.adservices.java.measurement.MeasurementManagerFutures;

import com.google.android.gms.internal.measurement.c5;
import com.google.android.gms.internal.measurement.s4;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.ArrayDeque;
import java.util.Queue;

import app.dispatch.TaskRunnable;
import events.EventLogger;

/**
 * Records the app's events, consent, user properties and triggers, and hands them to the
 * measurement service.
 */
public final class EventRecorder extends InitializableComponent implements EventLogger {
    public c5 tcfListener;
    public TcfObserver tcfObserver;
    public final PendingCheck pendingCheck;
    public s4 eventInterceptor;
    public ConsentSettings consent;
    /**
     * True while one trigger's registration is outstanding; registerNextTrigger returns early
     * while it is set.
     */
    public boolean registeringTrigger;
    public int triggerState;
    /**
     * ArrayDeque keeps insertion order, so poll takes the oldest trigger first. getTriggerQueue
     * hands out this same instance.
     */
    private final Queue<TriggerUri> triggerQueue = new ArrayDeque<>();

    public EventRecorder(MeasurementContainer container) {
        super(container);
        container.countComponent();
        pendingCheck = new PendingCheck(container);
    }

    @Override
    public boolean performInitialize() {
        return false;
    }

    public final ComponentBase getComponent() {
        return this;
    }

    public final void logEvent(String origin, String name, Bundle params) {
        ServiceClient client = container.getServiceClient();
        // The metadata is built inside the lambda, when it runs on the service, not at the time
        // logEvent is called.
        client.runOnService(() -> client.service.logEvent(origin, name, params, client.buildAppMetadata(true)));
    }

    /**
     * Stores the consent unless the stored one comes from a source of higher precedence.
     */
    public final void setConsent(ConsentSettings consent, long time, boolean trackSource) {
        Preferences preferences = getPreferences();
        if (!preferences.acceptsConsentSource(consent.source)) {
            getLogger().info.logValue(consent.source, "Lower precedence consent source ignored, proposed source");
            // A rejected consent is only logged; nothing in Preferences changes.
            return;
        }
        preferences.setConsent(consent);
        getLogger().verbose.logValue(consent, "Setting storage consent");
    }

    public final void applyConsent(ConsentSettings consent) {
        // Replaces only the in-memory consent; nothing is written to Preferences.
        this.consent = consent;
    }

    public final void setDmaConsent(DmaConsent consent, boolean trackSource) {
        // The consent is applied later, when the scheduler runs mode 12, so this returns before it
        // takes effect.
        getScheduler().post(new TaskRunnable(consent, 12, this));
    }

    public final void setUserProperty(String origin, String name, String value, boolean fromApi) {
        // Only allow_personalized_ads is kept here; every other name is ignored.
        if ("allow_personalized_ads".equals(name)) {
            getPreferences().personalizedAdsPref.setValue(value);
        }
    }

    /**
     * Copies the TCF string from the default preferences when it changed.
     */
    public final void refreshTcfData() {
        checkOnWorkerThread();
        String tcString = getPreferences().getDefaultPrefs().getString("IABTCF_TCString", null);
        StringPref stored = getPreferences().tcfString;
        // TextUtils.equals treats two nulls as equal, so nothing is written when both are absent.
        // A TCF string removed from the default prefs writes null over the stored one.
        if (!TextUtils.equals(tcString, stored.getValue())) {
            stored.setValue(tcString);
            getLogger().verbose.logValue(tcString, "Stored TCF string");
        }
    }

    public final void setCachedAppInstanceId(String appInstanceId) {
        getScheduler().post(new TaskRunnable(this, 10, appInstanceId));
    }

    public final void onMeasurementEnabled() {
        container.getServiceClient().connectIfNeeded();
    }

    /**
     * Stores the setting (null removes it) and connects the service when measurement is enabled.
     */
    public final void setMeasurementEnabled(Boolean enabled, boolean fromApi) {
        checkOnWorkerThread();
        if (enabled == null) {
            // Null removes the key rather than storing false.
            getPreferences().getPrefs().edit().remove("measurement_enabled").apply();
        } else {
            getPreferences().getPrefs().edit().putBoolean("measurement_enabled", enabled).apply();
        }
        // Checked after the write. Only the enabled case acts: disabling does not disconnect the
        // service here.
        if (container.isEnabled()) {
            onMeasurementEnabled();
        }
    }

    public final Queue<TriggerUri> getTriggerQueue() {
        return triggerQueue;
    }

    /**
     * Hands the next queued trigger to the attribution service, one at a time; the outcome comes
     * back on the worker as TaskRunnable mode 25.
     */
    public final void registerNextTrigger() {
        checkOnWorkerThread();
        if (registeringTrigger) {
            return;
        }
        TriggerUri trigger = triggerQueue.poll();
        if (trigger == null) {
            // With an empty queue nothing happens, and the flag stays false.
            return;
        }
        // Set before the async call, so any further call on the worker stops at the guard above.
        registeringTrigger = true;
        ListenableFuture<Object> future = MeasurementManagerFutures.from(getContext()).registerTriggerAsync(Uri.parse(trigger.uri));
        // The scheduler's post is the listener's executor, so the mode 25 job runs on the worker
        // with the future, this recorder and the trigger.
        future.addListener(new TaskRunnable(future, 25, new s4(this, trigger)), getScheduler()::post);
    }
}
