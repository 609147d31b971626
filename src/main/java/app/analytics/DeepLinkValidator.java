package app.analytics;

import android.net.Uri;
import android.text.TextUtils;

public final class DeepLinkValidator extends ComponentBase {
    public DeepLinkValidator(MeasurementContainer container) {
        super(container);
    }

    /**
     * A deep link needs a scheme and a host.
     */
    public final boolean isValidDeepLink(String deepLink) {
        Uri uri = Uri.parse(deepLink);
        return !TextUtils.isEmpty(uri.getScheme()) && !TextUtils.isEmpty(uri.getHost());
    }

    /**
     * Stores the link and its time in the measurement preferences; true when written.
     */
    public final boolean saveDeepLink(String deepLink, double timestamp) {
        return getPreferences().getPrefs().edit()
                .putString("deeplink", deepLink)
                .putLong("deeplink_timestamp", Double.doubleToRawLongBits(timestamp))
                .commit();
    }
}
