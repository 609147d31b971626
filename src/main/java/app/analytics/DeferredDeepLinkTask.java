/*
 * Handles the result of a deferred deep link network request for the owner's ComponentBase. A
 * successful status with no exception sets the preferences flag and parses the body as JSON. It
 * then validates the deep link and logs a _cmp event with the click identifiers. If the link is
 * saved, it broadcasts the deep link action. Every failure path only logs and returns.
 */
package app.analytics;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.gms.internal.measurement.l9;

import org.json.JSONException;
import org.json.JSONObject;

public final class DeferredDeepLinkTask implements Runnable {

    /**
     * responseCode, exception and responseBody must be set before this runs; owner must hold a
     * ComponentBase.
     */
    @Override
    public final void run() {
        ComponentBase component = (ComponentBase) owner.holder;
        MeasurementContainer container = component.container;
        Logger logger = container.logger;
        // Only 200, 204 and 304 with no exception count as success. For example, a 500, or a 200
        // with an exception, skips straight to the warning at the end.
        if ((responseCode == 200 || responseCode == 204 || responseCode == 304) && exception == null) {
            Preferences preferences = container.preferences;
            MeasurementContainer.requireUtility(preferences);
            // The flag is set before the body is inspected, so it stays set even when the body is
            // empty, unparsable or the link is invalid.
            preferences.deferredDeepLinkFlag.setValue(true);
            if (responseBody == null || responseBody.length == 0) {
                MeasurementContainer.requireComponent(logger);
                logger.verbose.log("Deferred Deep Link response empty.");
                return;
            }
            String response = new String(this.responseBody);
            try {
                JSONObject json = new JSONObject(response);
                // Missing keys fall back to empty strings and a zero timestamp, so of these fields
                // only an absent or empty deeplink ends processing at the next check.
                String deepLink = json.optString("deeplink", "");
                String gclid = json.optString("gclid", "");
                String gbraid = json.optString("gbraid", "");
                double timestamp = json.optDouble("timestamp", 0.0d);
                if (TextUtils.isEmpty(deepLink)) {
                    MeasurementContainer.requireComponent(logger);
                    logger.verbose.log("Deferred Deep Link is empty.");
                    return;
                }
                Bundle bundle = new Bundle();
                l9.a();
                boolean gbraidEnabled = container.config.isEnabled(null, Flags.DEEP_LINK_GBRAID);
                DeepLinkValidator deepLinkValidator = container.deepLinkValidator;
                // Both branches validate the same link. The flag only decides whether gbraid is
                // logged on failure and added to the bundle.
                if (gbraidEnabled) {
                    MeasurementContainer.requireUtility(deepLinkValidator);
                    if (!deepLinkValidator.isValidDeepLink(deepLink)) {
                        MeasurementContainer.requireComponent(logger);
                        logger.warning.logValues("Deferred Deep Link validation failed. gclid, gbraid, deep link", gclid, gbraid, deepLink);
                        return;
                    }
                    bundle.putString("gbraid", gbraid);
                } else {
                    MeasurementContainer.requireUtility(deepLinkValidator);
                    if (!deepLinkValidator.isValidDeepLink(deepLink)) {
                        MeasurementContainer.requireComponent(logger);
                        logger.warning.logValues("Deferred Deep Link validation failed. gclid, deep link", gclid, deepLink);
                        return;
                    }
                }
                bundle.putString("gclid", gclid);
                bundle.putString("_cis", "ddp");
                // The event is logged before saveDeepLink runs, so the campaign event is recorded
                // even when saving fails and no broadcast follows.
                container.eventRecorder.logEvent("auto", "_cmp", bundle);
                MeasurementContainer.requireUtility(deepLinkValidator);
                if (!TextUtils.isEmpty(deepLink) && deepLinkValidator.saveDeepLink(deepLink, timestamp)) {
                    Intent intent = new Intent("android.google.analytics.action.DEEPLINK_ACTION");
                    deepLinkValidator.container.context.sendBroadcast(intent);
                }
            } catch (JSONException e) {
                MeasurementContainer.requireComponent(logger);
                logger.error.logValue(e, "Failed to parse the Deferred Deep Link response. exception");
            }
            return;
        }
        MeasurementContainer.requireComponent(logger);
        logger.warning.logValues("Network Request for Deferred Deep Link failed. response, exception", Integer.valueOf(responseCode), exception);
    }

    public int responseCode;
    public Exception exception;
    public byte[] responseBody;
    public DeferredDeepLinkOwner owner;
}
