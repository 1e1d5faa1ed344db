package via.rider.activities;

import android.content.Intent;
import android.os.Bundle;

import tcl.lyon.R;

/**
 * The launcher: the first screen the rider sees. A signed-in rider goes on to the map; a
 * signed-out one stays on the welcome.
 */
public class HomeActivity extends BaseActivity {

    public static final String IS_AFTER_LOGIN_EXTRA = "via.rider.activities.HomeActivity.IS_AFTER_LOGIN_EXTRA";
    public static final String IS_AFTER_LOGOUT_EXTRA = "via.rider.activities.HomeActivity.IS_AFTER_LOGOUT_EXTRA";

    private static final String MAP_ACTIVITY = "via.rider.activities.MapActivity";

    @Override
    public int getLayoutResource() {
        return R.layout.activity_home;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (credentialsRepository.getCredentials().isPresent()) {
            openMap();
        }
    }

    /**
     * True when the launcher was opened by a sign-out.
     */
    public boolean isAfterLogout() {
        return getIntent().getBooleanExtra(IS_AFTER_LOGOUT_EXTRA, false);
    }

    /**
     * Opens the map with what the sign-in handed on (the server's message, a pending proposal
     * deep link) and closes the launcher.
     */
    private void openMap() {
        Intent intent = new Intent().setClassName(this, MAP_ACTIVITY);
        intent.putExtra("startFromSplash", true);
        if (getIntent().getExtras() != null) {
            intent.putExtras(getIntent().getExtras());
        }
        intent.removeExtra(IS_AFTER_LOGIN_EXTRA);
        intent.removeExtra(IS_AFTER_LOGOUT_EXTRA);
        startActivity(intent);
        finish();
    }
}
