package via.rider.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import via.rider.infra.logging.ViaLogger;

/**
 * Opens what a menu item links to: another app, by its package name (its store page when it is
 * not installed), or a web address.
 */
public final class LinkUtils {

    private static final ViaLogger LOGGER = ViaLogger.getLogger(LinkUtils.class);

    private LinkUtils() {
    }

    public static void openLink(Activity activity, String packageName, String url) {
        Intent intent;
        if (!TextUtils.isEmpty(packageName)) {
            intent = activity.getPackageManager().getLaunchIntentForPackage(packageName);
            if (intent == null) {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
            }
        } else if (!TextUtils.isEmpty(url)) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        } else {
            LOGGER.warning("openLink: nothing to open");
            return;
        }
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LOGGER.error("openLink: no app can open " + intent, e);
        }
    }
}
