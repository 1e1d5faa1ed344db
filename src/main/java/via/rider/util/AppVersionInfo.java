/*
 * Reads the app's package info from the package manager and packs it into ClientDetails, together
 * with the platform release, device model and locale. Both static getters go through packageInfo,
 * which queries the manager on every call. When the package isn't found it yields null, so the
 * version name and build number come back as null rather than as an exception.
 */
package via.rider.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import via.rider.frontend.ride.client.ClientDetails;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.LocaleUtils;

/**
 * The app's version as the package manager reports it, and the client details that go with every
 * request.
 */
public class AppVersionInfo {

    private static final ViaLogger LOGGER = ViaLogger.getLogger(AppVersionInfo.class);

    private static final String OS_TYPE = "android";

    private final Context context;

    public AppVersionInfo(Context context) {
        this.context = context;
    }

    public String getVersionName() {
        return getVersionName(context);
    }

    public ClientDetails getClientDetails() {
        return new ClientDetails(getVersionName(context), getBuildNumber(context), OS_TYPE,
                Build.VERSION.RELEASE, Build.MODEL, LocaleUtils.getLocale(context));
    }

    public static String getVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        return info != null ? info.versionName : null;
    }

    public static Integer getBuildNumber(Context context) {
        PackageInfo info = packageInfo(context);
        // getLongVersionCode carries versionCodeMajor in its upper 32 bits; the int cast keeps
        // only the lower 32, the plain versionCode.
        return info != null ? (int) info.getLongVersionCode() : null;
    }

    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            LOGGER.error("No package info", e);
            return null;
        }
    }
}
