package via.rider.activities;

import android.content.Intent;
import android.net.Uri;

/**
 * Signing in on the web page of the rider's organisation (the integration the login page chose):
 * the page's redirect hands the result back as the result's data.
 */
public class WebLoginActivity extends RedirectWebViewActivity {

    public static final String EXTRA_INTEGRATION_NAME = "via.rider.activities.WebLoginActivity.EXTRA_INTEGRATION_NAME";
    public static final String EXTRA_INTEGRATION_TYPE = "via.rider.activities.WebLoginActivity.EXTRA_INTEGRATION_TYPE";

    @Override
    protected void onRedirect(String redirectedUrl) {
        Intent result = new Intent();
        result.setData(Uri.parse(redirectedUrl));
        result.putExtra(EXTRA_INTEGRATION_NAME, getIntent().getStringExtra(EXTRA_INTEGRATION_NAME));
        setResult(RESULT_OK, result);
        finish();
    }
}
