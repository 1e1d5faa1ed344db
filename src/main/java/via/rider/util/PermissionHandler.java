package via.rider.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.util.SparseArray;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import tcl.lyon.R;
import via.rider.ViaRiderApplication;
import via.rider.components.ProposalView;
import via.rider.infra.interfaces.ActionCallback;
import via.rider.infra.logging.ViaLogger;

/**
 * Asks for runtime permissions on behalf of a screen and tells the screen's callback, once the
 * user has answered, whether every asked permission was granted. The screen passes its
 * onRequestPermissionsResult on to {@link #handleResult}.
 */
public class PermissionHandler {

    private static final ViaLogger LOGGER = ViaLogger.getLogger(PermissionHandler.class);

    public static final String CAMERA = Manifest.permission.CAMERA;
    public static final String[] CAMERA_PERMISSIONS = {Manifest.permission.CAMERA};
    public static final String[] PHOTO_PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE};
    public static final String[] LOCATION_PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    public static final String[] CALL_PHONE_PERMISSIONS = {Manifest.permission.CALL_PHONE};

    /** Request code of the camera request that follows the rationale. */
    private static final int CAMERA_REQUEST_CODE = 8;

    private static boolean sQrImpressionShown;
    private static boolean sVanReminderShown;

    private final SparseArray<ActionCallback<Boolean>> mPendingCallbacks = new SparseArray<>();

    public static boolean hasPermissions(Context context, String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public boolean hasPermissions(String[] permissions) {
        return hasPermissions(ViaRiderApplication.getInstance(), permissions);
    }

    public boolean isPermissionGranted(String permission) {
        return hasPermissions(ViaRiderApplication.getInstance(), permission);
    }

    /**
     * Calls back at once with true when every permission is already granted; otherwise asks the
     * user and calls back from {@link #handleResult}.
     */
    public void requestPermission(Activity activity, int requestCode, ActionCallback<Boolean> callback, String... permissions) {
        if (hasPermissions(activity, permissions)) {
            callback.call(true);
            return;
        }
        mPendingCallbacks.put(requestCode, callback);
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    /**
     * Delivers the user's answer to the callback of the request with this code; an empty result
     * (the request was interrupted) counts as refused. A refused request keeps its callback.
     */
    public void handleResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        ActionCallback<Boolean> callback = mPendingCallbacks.get(requestCode);
        if (callback == null) {
            return;
        }
        mPendingCallbacks.remove(requestCode);
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                granted = false;
                break;
            }
        }
        if (!granted) {
            // Kept for the request that asks again after the rationale (requestPermission(Activity)).
            mPendingCallbacks.put(requestCode, callback);
        }
        LOGGER.debug("Permissions: request " + requestCode + " granted = " + granted);
        callback.call(granted);
    }

    /**
     * Asks again for the camera, after the rationale was accepted; the answer goes to the callback
     * of the refused camera request.
     */
    public static void requestPermission(Activity activity) {
        ActivityCompat.requestPermissions(activity, CAMERA_PERMISSIONS, CAMERA_REQUEST_CODE);
    }

    /**
     * Explains why a permission is needed; the callback gets true when the user agrees to be asked.
     */
    public static void showRationale(Activity activity, String message, ActionCallback<Boolean> callback) {
        DialogUtils.showMessageWithButtons(activity, message,
                activity.getString(R.string.ok), (dialog, which) -> callback.call(true),
                activity.getString(R.string.cancel), (dialog, which) -> callback.call(false),
                false);
    }

    /**
     * Tells the user a permission was refused for good; the callback gets true when the user wants
     * to open the app's settings.
     */
    public static ProposalView showPermissionPrompt(Activity activity, String message, ActionCallback<Boolean> callback) {
        return DialogUtils.showMessageWithButtons(activity, message,
                activity.getString(R.string.ok), (dialog, which) -> callback.call(true),
                activity.getString(R.string.cancel), (dialog, which) -> callback.call(false),
                false);
    }

    public static void openAppSettings(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }

    public static boolean wasQrImpressionShown() {
        return sQrImpressionShown;
    }

    public static void setQrImpressionShown(boolean shown) {
        sQrImpressionShown = shown;
    }

    public static boolean wasVanReminderShown() {
        return sVanReminderShown;
    }

    public static void setVanReminderShown(boolean shown) {
        sVanReminderShown = shown;
    }
}
