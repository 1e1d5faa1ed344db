/*
 * Takes the SupportAction and its SupportActionDetailsResponse from the intent and shows the
 * details' title (or the action's own title when that is empty), the body, and a run button
 * labelled with the action title. A tap sends a SupportActionExecuteRequest for the action and for
 * the ride from getSupportRideId. On success the server's message is shown, RESULT_OK is returned
 * with ACTION_EXECUTED_EXTRA set, and the screen closes. On an error the button is enabled again
 * and the error goes to handleApiError.
 */
package via.rider.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import retrofit2.Call;

import tcl.lyon.R;

import via.rider.frontend.ViaApi;
import via.rider.frontend.entity.support.SupportAction;
import via.rider.frontend.request.concession.support.SupportActionExecuteRequest;
import via.rider.frontend.response.SupportActionDetailsResponse;
import via.rider.frontend.response.SupportActionExecuteResponse;
import via.rider.infra.frontend.BaseRequest;

/**
 * A support action's details (from the support center, with the action and its details as the
 * server gave them): the rider runs the action here, and the support center hears that it ran.
 */
public class SupportActionActivity extends PlainScreenActivity {

    public static final String SUPPORT_ORIGINAL_ACTION_EXTRA = "via.rider.activities.SupportActionActivity.SUPPORT_ORIGINAL_ACTION_EXTRA";
    public static final String SUPPORT_ACTION_DETAILS_EXTRA = "via.rider.activities.SupportActionActivity.SUPPORT_ACTION_DETAILS_EXTRA";

    /**
     * Set in onCreate from the intent and read again when the request is built, so it is non-null
     * by the time executeAction can run.
     */
    private SupportAction action;

    @Override
    protected int getScreenTitleRes() {
        return R.string.support_title;
    }

    @Override
    public int getLayoutResource() {
        return R.layout.activity_support_action;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        action = (SupportAction) getIntent().getSerializableExtra(SUPPORT_ORIGINAL_ACTION_EXTRA);
        SupportActionDetailsResponse details =
                (SupportActionDetailsResponse) getIntent().getSerializableExtra(SUPPORT_ACTION_DETAILS_EXTRA);
        // Both extras are required, and if either is missing the screen finishes before any view
        // is filled.
        if (action == null || details == null) {
            finish();
            return;
        }
        ((TextView) findViewById(R.id.tvSupportActionTitle)).setText(
                TextUtils.isEmpty(details.getTitle()) ? action.getTitle() : details.getTitle());
        ((TextView) findViewById(R.id.tvSupportActionBody)).setText(details.getBody());
        Button run = findViewById(R.id.btnSupportActionRun);
        run.setText(action.getTitle());
        run.setOnClickListener(v -> executeAction());
    }

    /**
     * The ride the action is about: the one the support center was opened for, else the current one.
     */
    private Long getSupportRideId() {
        // Long.MIN_VALUE marks the extra as absent, since getLongExtra cannot return null. Any
        // other value, zero included, is taken as the ride id.
        long rideId = getIntent().getLongExtra(SupportCenterActivity.EXTRA_ACTIVITY_RIDE_ID, Long.MIN_VALUE);
        return rideId != Long.MIN_VALUE ? Long.valueOf(rideId) : CurrentRide.getRideId().orElse(null);
    }

    private void executeAction() {
        // Disabled while the request runs so a second tap cannot send it twice. Only the error
        // path enables it again, because success finishes the screen.
        findViewById(R.id.btnSupportActionRun).setEnabled(false);
        setLoading(true);
        new BaseRequest<SupportActionExecuteResponse, SupportActionExecuteRequest>(
                new SupportActionExecuteRequest(getCredentials(), getCityId(), getClientDetails(),
                        action.getActionId(), getSupportRideId()), this::onActionExecuted, error -> {
            setLoading(false);
            findViewById(R.id.btnSupportActionRun).setEnabled(true);
            handleApiError(error, null);
        }) {
            @Override
            protected Call<SupportActionExecuteResponse> createCall(SupportActionExecuteRequest request) {
                return getApi(ViaApi.class).executeSupportAction(request);
            }
        }.send();
    }

    /**
     * The server ran the action: its message is shown and the support center follows it up.
     */
    private void onActionExecuted(SupportActionExecuteResponse response) {
        setLoading(false);
        if (!TextUtils.isEmpty(response.getMessage())) {
            Toast.makeText(this, response.getMessage(), Toast.LENGTH_LONG).show();
        }
        // The support center learns from this extra that the action ran. It is set to true on
        // every success, whether or not a message came back.
        setResult(Activity.RESULT_OK, new Intent().putExtra(SupportCenterActivity.ACTION_EXECUTED_EXTRA, true));
        finish();
    }
}
