/*
 * Declares the calls the app side makes to the measurement service. Writes carry an AppMetadata
 * that identifies the app, and two of the calls return data directly to the caller.
 */
package app.analytics;

import android.os.Bundle;
import android.os.RemoteException;

import java.util.List;

/**
 * The calls the app makes to the measurement service.
 */
public interface MeasurementService {
    void setCurrentScreen(long timestamp, String name, String origin, String packageName) throws RemoteException;

    void setDefaultEventParameters(Bundle params, AppMetadata app);

    void logEvent(String origin, String name, Bundle params, AppMetadata app);

    void setDmaConsent(String serialized, AppMetadata app);

    String getAppInstanceId(AppMetadata app);

    List<TriggerUri> getTriggerUris(AppMetadata app);
}
