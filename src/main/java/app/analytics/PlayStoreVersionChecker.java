/*
 * Decides whether the installed Play Store package is new enough for Install Referrer by comparing
 * its versionCode with a fixed minimum.
 */
package app.analytics;

import android.content.pm.PackageManager;

import support.PackageInfoWrapper;

public final class PlayStoreVersionChecker {
    private static final int OLDEST_VERSION_WITH_INSTALL_REFERRER = 80837300;
    public final MeasurementContainer container;

    public PlayStoreVersionChecker(Uploader uploader) {
        this.container = uploader.container;
    }

    /**
     * A missing PackageManager wrapper, or any exception from the lookup, is logged at debug level
     * and reported as incompatible instead of being thrown.
     */
    public final boolean isPlayStoreCompatible() {
        int versionCode;
        try {
            PackageInfoWrapper packageInfoWrapper = PackageInfoWrapper.of(container.context);
            if (packageInfoWrapper == null) {
                Logger logger = container.logger;
                MeasurementContainer.requireComponent(logger);
                logger.debug.log("Failed to get PackageManager for Install Referrer Play Store compatibility check");
                return false;
            }
            versionCode = packageInfoWrapper.getPackageInfo(PackageManager.GET_META_DATA, "com.android.vending").versionCode;
        } catch (Exception e) {
            Logger logger = container.logger;
            MeasurementContainer.requireComponent(logger);
            logger.debug.logValue(e, "Failed to retrieve Play Store version for Install Referrer");
            return false;
        }
        // The comparison is inclusive, so a versionCode equal to the minimum counts as compatible.
        return versionCode >= OLDEST_VERSION_WITH_INSTALL_REFERRER;
    }
}
