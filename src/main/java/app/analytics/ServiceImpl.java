/*
 * Implements the measurement service in-process on top of the uploader's database. Writes are
 * posted to the uploader's scheduler, so callers return at once and the writes apply in posting
 * order. Reads query the database directly on the calling thread, so a read can run before writes
 * that are still queued.
 */
package app.analytics;

import android.os.Bundle;

import java.util.List;

import app.dispatch.TaskRunnable;

/**
 * The in-process measurement service: each write goes to its Uploader on the worker
 * (TaskRunnable mode 16); reads come straight from the Database.
 */
public final class ServiceImpl implements MeasurementService {
    public final Uploader uploader;

    public ServiceImpl(Uploader uploader) {
        this.uploader = uploader;
    }

    private void write(Runnable task) {
        uploader.getScheduler().post(new TaskRunnable(uploader, task));
    }

    @Override
    public final void setCurrentScreen(long timestamp, String name, String origin, String packageName) {
        // The interface takes packageName last, but the database call takes it first.
        write(() -> uploader.database.setCurrentScreen(packageName, timestamp, name, origin));
    }

    @Override
    public final void setDefaultEventParameters(Bundle params, AppMetadata app) {
        write(() -> uploader.database.saveApp(app, params));
    }

    @Override
    public final void logEvent(String origin, String name, Bundle params, AppMetadata app) {
        // Only the app id from the metadata reaches the database; the other AppMetadata fields are
        // not passed on.
        write(() -> uploader.database.insertEvent(app.appId, origin, name, params));
    }

    @Override
    public final void setDmaConsent(String serialized, AppMetadata app) {
        write(() -> uploader.database.setDmaConsent(app.appId, serialized));
    }

    @Override
    public final String getAppInstanceId(AppMetadata app) {
        // This runs on the caller's thread, not through write, so an id from a write that is still
        // queued is not yet visible.
        return uploader.database.getAppInstanceId(app.appId);
    }

    @Override
    public final List<TriggerUri> getTriggerUris(AppMetadata app) {
        return uploader.database.getTriggerUris(app.appId);
    }

    public final void setConditionalProperty(ConditionalProperty property) {
        // Conditional properties go through TaskRunnable mode 7 with this service, not through
        // write.
        uploader.getScheduler().post(new TaskRunnable(property, 7, this));
    }
}
