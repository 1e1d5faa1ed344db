package via.rider.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import tcl.lyon.R;

import via.rider.frontend.entity.support.SupportAction;

/**
 * The support center (menu, deep link, and the map's support button during a ride): the help
 * center and the support actions for the rider's current ride.
 */
public class SupportCenterActivity extends BaseSupportCenterActivity {

    public static final String EXTRA_ACTIVITY_ORIGIN = "via.rider.activities.SupportCenterActivity.EXTRA_ACTIVITY_ORIGIN";
    public static final String EXTRA_ACTIVITY_INCIDENT_ORIGIN = "via.rider.activities.SupportCenterActivity.EXTRA_ACTIVITY_INCIDENT_ORIGIN";
    public static final String EXTRA_ACTIVITY_RIDE_ID = "via.rider.activities.SupportCenterActivity.EXTRA_ACTIVITY_RIDE_ID";
    /** In a support action screen's result: the action ran. */
    public static final String ACTION_EXECUTED_EXTRA = "via.rider.activities.SupportCenterActivity.ACTION_EXECUTED_EXTRA";

    /**
     * The support center opened from the map for the request the rider asks about.
     */
    public static Intent createIntent(Context context, String requestId) {
        Intent intent = new Intent(context, SupportCenterActivity.class);
        intent.putExtra(EXTRA_ACTIVITY_ORIGIN, "map");
        intent.putExtra(EXTRA_ACTIVITY_INCIDENT_ORIGIN, requestId);
        return intent;
    }

    @Override
    public int getLayoutResource() {
        return R.layout.activity_support_center;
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
    protected String getToolbarTitleKey() {
        return "via.rider.repository.HELP_CENTER_TOOLBAR_TITLE";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // without a ride given, the support center stays with the ride current now, even once it ends;
        // its action screens take the ride from its extras
        Long currentRideId = CurrentRide.getRideId().orElse(null);
        if (!getIntent().hasExtra(EXTRA_ACTIVITY_RIDE_ID) && currentRideId != null) {
            getIntent().putExtra(EXTRA_ACTIVITY_RIDE_ID, currentRideId.longValue());
        }
        super.onCreate(savedInstanceState);
        TextView title = findViewById(R.id.textView_toolbar_title);
        if (title.getText().length() == 0) {
            title.setText(R.string.support_title);
        }
        logSupportCenterImpression();
        loadActions();
    }

    /**
     * The actions the server lists for the rider (and the ride asked about), the progress showing
     * until they are in.
     */
    private void loadActions() {
        if (getCredentials() != null) {
            setLoading(true);
            requestActionInfo(getCredentials(), getSupportRideId(), response -> {
                setLoading(false);
                showActions(response.getSupportActionsList());
            }, error -> {
                setLoading(false);
                handleApiError(error, null);
            });
        }
    }

    /**
     * One row per action the server lists, in its order; a tap runs the action.
     */
    private void showActions(java.util.List<SupportAction> actions) {
        ViewGroup list = findViewById(R.id.llSupportActions);
        list.removeAllViews();
        if (actions == null) {
            return;
        }
        for (SupportAction action : actions) {
            TextView row = new TextView(this);
            row.setPadding(48, 36, 48, 36);
            row.setTextSize(16);
            row.setText(action.getTitle());
            row.setOnClickListener(v -> onSupportActionClick(action));
            list.addView(row);
        }
    }

    @Override
    protected void setProgressVisible(boolean inProgress) {
        setLoading(inProgress);
        // an action ran: the list shows where it stands now
        if (inProgress) {
            loadActions();
        }
    }

    /**
     * The ride the rider asks about: the one the support center was opened for (given, else the one
     * current when it opened).
     */
    @Nullable
    @Override
    protected Long getSupportRideId() {
        long rideId = getIntent().getLongExtra(EXTRA_ACTIVITY_RIDE_ID, Long.MIN_VALUE);
        return rideId != Long.MIN_VALUE ? Long.valueOf(rideId) : CurrentRide.getRideId().orElse(null);
    }
}
