/*
 * Wraps a context's PackageManager to look up a package's info or whether the app is instant; of
 * returns null instead of a wrapper when there is no package manager.
 */
package support;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Package manager lookups for one context.
 */
public final class PackageInfoWrapper {
    private final PackageManager packageManager;

    private PackageInfoWrapper(PackageManager packageManager) {
        this.packageManager = packageManager;
    }

    /**
     * Returns null when the context has no package manager.
     */
    public static PackageInfoWrapper of(Context context) {
        PackageManager packageManager = context.getPackageManager();
        return packageManager == null ? null : new PackageInfoWrapper(packageManager);
    }

    /**
     * Takes flags before the package name, the reverse of PackageManager's order, and lets
     * NameNotFoundException through.
     */
    public final PackageInfo getPackageInfo(int flags, String packageName) throws PackageManager.NameNotFoundException {
        return packageManager.getPackageInfo(packageName, flags);
    }

    public final boolean isInstantApp() {
        return packageManager.isInstantApp();
    }
}
