/*
 * Fills the version_new_style resource with the app version name and build number.
 */
package via.rider.util;

import android.content.Context;

import tcl.lyon.R;

public class VersionFormatter {
	public static String formatVersionString(Context context) {
		return context.getString(R.string.version_new_style, AppVersionInfo.getVersionName(context), AppVersionInfo.getBuildNumber(context));
	}
}
