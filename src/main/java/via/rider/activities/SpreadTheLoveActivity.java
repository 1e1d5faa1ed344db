/*
 * Loads the sharing configuration asynchronously in onCreate, with the loading state shown until
 * either callback clears it, and on success fills the screen from the LocationResponse.
 * showSharing sets the referral code text, then rebuilds two containers in code: a share button
 * for each ShareInfo that ShareFactory turns into an item, and a follow icon for each SocialLink
 * that SocialFollowFactory turns into an item. A click on a button or icon is handed to its item,
 * and no state is kept beyond the views.
 */
package via.rider.activities;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import tcl.lyon.R;

import via.rider.callbacks.LocationCallback2;
import via.rider.config.SharingConfigLoader;
import via.rider.frontend.entity.social.ShareInfo;
import via.rider.frontend.entity.social.SocialLink;
import via.rider.frontend.response.LocationResponse;
import via.rider.infra.logging.ViaLogger;
import via.rider.util.social.ShareFactory;
import via.rider.util.social.ShareItem;
import via.rider.util.social.SocialFollowFactory;
import via.rider.util.social.SocialFollowItem;

/**
 * Invite friends to ride (menu and deep link): the rider's referral code, one button per share
 * channel of the sharing configuration, and the social networks to follow.
 */
public class SpreadTheLoveActivity extends PlainScreenActivity {

    private static final ViaLogger LOGGER = ViaLogger.getLogger(SpreadTheLoveActivity.class);

    @Override
    public int getLayoutResource() {
        return R.layout.activity_spread_the_love;
    }

    @Override
    protected int getScreenTitleRes() {
        return R.string.screen_title_spread_the_love;
    }

    @Override
    protected String getToolbarTitleKey() {
        return "via.rider.repository.SHARE_TOOLBAR_TITLE";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the request starts, and each of the two callbacks clears it, so the spinner
        // stops on success and on failure alike.
        setLoading(true);
        new SharingConfigLoader().loadSharingConfig(this, getCredentials(), true, new LocationCallback2() {
            @Override
            public void onSuccess(LocationResponse response) {
                setLoading(false);
                showSharing(response);
            }

            @Override
            public void onFailure(Throwable t) {
                setLoading(false);
                // On failure only a warning is logged, and the referral code and both containers
                // stay as the layout defines them.
                LOGGER.warning("No sharing configuration: " + t);
            }
        });
    }

    private void showSharing(LocationResponse response) {
        ((TextView) findViewById(R.id.tvReferralCode)).setText(response.getReferralCode());
        ViewGroup buttons = findViewById(R.id.llShareButtons);
        // Cleared first so that a repeated call rebuilds the buttons instead of adding a second
        // set.
        buttons.removeAllViews();
        if (response.getShareInfoList() != null) {
            for (ShareInfo info : response.getShareInfoList()) {
                ShareItem item = ShareFactory.create(info);
                // When the factory returns null for a ShareInfo, that entry gets no button and the
                // loop moves on to the next one.
                if (item == null) {
                    continue;
                }
                LinearLayout button = new LinearLayout(this);
                button.setId(item.getButtonId());
                // The spoken label comes from the title resource and the visible text from the
                // name resource, so the two can differ.
                button.setContentDescription(getString(item.getTitleRes()));
                ImageView icon = new ImageView(this);
                icon.setId(item.getViewId());
                icon.setImageResource(item.getIconRes());
                button.addView(icon);
                TextView name = new TextView(this);
                name.setText(item.getNameRes());
                button.addView(name);
                button.setOnClickListener(v -> item.share(this, false));
                buttons.addView(button);
            }
        }
        ViewGroup follow = findViewById(R.id.llSocialFollow);
        follow.removeAllViews();
        if (response.getSocialLinks() != null) {
            for (SocialLink link : response.getSocialLinks()) {
                SocialFollowItem item = SocialFollowFactory.create(link);
                if (item == null) {
                    continue;
                }
                ImageView button = new ImageView(this);
                button.setId(item.getViewId());
                button.setImageResource(item.getIconRes());
                button.setContentDescription(item.getTalkbackLabel());
                // Any Throwable from opening the profile is caught and logged with the network
                // name, so a failed tap leaves the screen running.
                button.setOnClickListener(v -> {
                    try {
                        item.openProfile(this);
                    } catch (Throwable t) {
                        LOGGER.warning("Could not open " + item.getNetworkName() + ": " + t);
                    }
                });
                follow.addView(button);
            }
        }
    }
}
