package via.rider.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.core.content.ContextCompat;

/**
 * The web step of the phone verification at sign-up: once the page redirects, the verification
 * response and phone details it was opened with are broadcast to the code screen (when
 * EXTRA_BROADCAST_RESULTS asks for it) and handed back as the result.
 */
public class WebVerificationActivity extends RedirectWebViewActivity {

    public static final String EXTRA_PHONE_VERIFICATION_RESPONSE = "via.rider.activities.WebVerificationActivity.EXTRA_PHONE_VERIFICATION_RESPONSE";
    public static final String EXTRA_PHONE_DETAILS = "via.rider.activities.WebVerificationActivity.EXTRA_PHONE_DETAILS";
    public static final String EXTRA_BROADCAST_RESULTS = "via.rider.activities.WebVerificationActivity.EXTRA_BROADCAST_RESULTS";
    private static final String ACTION_RESULT = "via.rider.activities.WebVerificationActivity.ACTION_RESULT";

    public static void registerResultReceiver(Context context, BroadcastReceiver receiver) {
        ContextCompat.registerReceiver(context, receiver, new IntentFilter(ACTION_RESULT),
                ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    public static void unregisterResultReceiver(Context context, BroadcastReceiver receiver) {
        context.unregisterReceiver(receiver);
    }

    @Override
    protected void onRedirect(String redirectedUrl) {
        Intent result = new Intent(ACTION_RESULT).setPackage(getPackageName());
        result.putExtra(EXTRA_PHONE_VERIFICATION_RESPONSE, getIntent().getSerializableExtra(EXTRA_PHONE_VERIFICATION_RESPONSE));
        result.putExtra(EXTRA_PHONE_DETAILS, getIntent().getSerializableExtra(EXTRA_PHONE_DETAILS));
        if (getIntent().getBooleanExtra(EXTRA_BROADCAST_RESULTS, false)) {
            sendBroadcast(result);
        }
        setResult(RESULT_OK, result);
        finish();
    }
}
