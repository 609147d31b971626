/*
 * Gives components typed access to the services held by one MeasurementContainer, which the
 * constructor requires to be non-null. Logger and Scheduler go through requireComponent, and
 * Preferences and DeepLinkValidator through requireUtility, before being returned. Clock, Context,
 * Config and the event logger are returned unchecked.
 */
package app.analytics;

import android.content.Context;

import events.EventLogger;
import time.Clock;
import util.Checks;

/**
 * Hands out the shared services of one MeasurementContainer. Every getter reads the container's field on
 * each call and never caches it.
 */
public abstract class ComponentBase implements ComponentProvider
{
    @Override
    public final EventLogger getEventLogger()
    {
        return container.eventRecorder;
    }

    @Override
    public final Context getContext()
    {
        return container.context;
    }
    public final Config getConfig() { return container.config; }
    public final Preferences getPreferences()
    {
        Preferences preferences = container.preferences;
        MeasurementContainer.requireUtility(preferences);
        return preferences;
    }

    public final MeasurementContainer container;
    public ComponentBase(MeasurementContainer container)
    {
        Checks.checkNotNull(container);
        this.container = container;
    }
    @Override
    public final Logger getLogger()
    {
        Logger logger = container.logger;
        MeasurementContainer.requireComponent(logger);
        return logger;
    }
    @Override
    public final Scheduler getScheduler()
    {
        Scheduler scheduler = container.scheduler;
        MeasurementContainer.requireComponent(scheduler);
        return scheduler;
    }
    @Override
    public final Clock getClock()
    {
        return container.clock;
    }
    public final DeepLinkValidator getDeepLinkValidator()
    {
        DeepLinkValidator deepLinkValidator = container.deepLinkValidator;
        MeasurementContainer.requireUtility(deepLinkValidator);
        return deepLinkValidator;
    }
    /**
     * flush only asserts, through the scheduler, that it runs on the worker thread. It is not
     * final, so subclasses may override it.
     */
    public void flush()
    {
        Scheduler scheduler = container.scheduler;
        MeasurementContainer.requireComponent(scheduler);
        scheduler.checkOnWorkerThread();
    }

    /**
     * Like flush, but it goes through getScheduler, so the scheduler passes requireComponent
     * before the thread assertion.
     */
    public void checkOnWorkerThread()
    {
        getScheduler().checkOnWorkerThread();
    }

}
