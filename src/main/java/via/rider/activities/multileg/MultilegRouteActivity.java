package via.rider.activities.multileg;

import android.content.Context;
import android.content.Intent;

import tcl.lyon.R;

import via.rider.activities.PlainScreenActivity;

/**
 * The legs of a multi-leg (public transport) proposal the rider chose on the map.
 */
public class MultilegRouteActivity extends PlainScreenActivity {

    public static final String EXTRA_PROPOSAL_UUID = "via.rider.activities.multileg.MultilegRouteActivity.EXTRA_PROPOSAL_UUID";

    public static Intent createIntent(Context context, String proposalUuid) {
        Intent intent = new Intent(context, MultilegRouteActivity.class);
        intent.putExtra(EXTRA_PROPOSAL_UUID, proposalUuid);
        return intent;
    }

    @Override
    protected int getScreenTitleRes() {
        return R.string.screen_title_multileg;
    }
}
