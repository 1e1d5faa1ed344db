package via.rider.activities;

import android.os.Bundle;

import tcl.lyon.R;

import via.rider.ViaRiderApplication;
import via.rider.analytics.AnalyticsTracker;
import via.rider.analytics.event.signup.LogoutButtonClickEvent;
import via.rider.infra.utils.ObjectUtils;

/**
 * The rider's profile (menu and deep link): the profile photo the rider can take, pick or delete,
 * the way to the rider's concessions and the log out, which the map carries out on this screen's
 * RESULT_OK (request 3124).
 */
public class ProfileActivity extends PhotoPickerActivity {

    @Override
    public int getLayoutResource() {
        return R.layout.activity_profile;
    }

    @Override
    public int getToolbarResId() {
        return R.id.toolbar;
    }

    @Override
    protected int getNavigationIconResource() {
        return R.drawable.ic_keyboard_arrow_left_white_24dp;
    }

    @Override
    protected String getScreenName() {
        return "profile";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initPhotoView(savedInstanceState);
        findViewById(R.id.profile_concessions).setOnClickListener(v -> launchActivity(
                ConcessionsActivity.createIntent(this,
                        ObjectUtils.resolveOrNull(() -> ViaRiderApplication.getInstance().getAccountRepository()
                                .getAccountResponse().getWavInfo()),
                        "profile")));
        findViewById(R.id.profile_logout).setOnClickListener(v -> {
            AnalyticsTracker.getInstance().logEvent(new LogoutButtonClickEvent());
            setResult(RESULT_OK);
            finish();
        });
    }
}
