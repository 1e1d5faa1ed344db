/*
 * Polls the booked ride's status while the screen is in the foreground and ends with a result for
 * the map. onResume sets the searching flag and sends the first heartbeat, unless the intent
 * disables that. onHeartbeat then finishes with OK once a driver accepted or boarded, finishes
 * with CANCELED when no driver is available, and otherwise schedules the next heartbeat on the
 * main-thread handler. A failed heartbeat is rescheduled the same way. onPause clears the flag and
 * removes the pending callback, so polling stops in the background and restarts from onResume.
 */
package via.rider.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import tcl.lyon.R;

import via.rider.config.RideStatusHolder;
import via.rider.frontend.booking.ride.PendingRideStatus;
import via.rider.frontend.response.HeartbeatResponse;
import via.rider.infra.model.RequestFailureInvestigation;

/**
 * Waiting for a driver after the rider booked a ride that no driver took yet (from the map,
 * request code 9): it sends heartbeats until the ride has a driver, then hands the last heartbeat
 * back to the map; when no driver is found, or the rider gives up, it goes back without one.
 */
public class SearchingForDriverActivity extends PlainScreenActivity {

    /**
     * Time between two heartbeats while searching, in milliseconds.
     */
    static final long HEARTBEAT_INTERVAL_MS = 3000L;

    /**
     * Bound to the main looper, so the delayed heartbeat and the result handling run on the UI
     * thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * A single Runnable instance is kept so that removeCallbacks in onPause can find and drop the
     * one that was posted.
     */
    private final Runnable heartbeat = this::sendHeartbeat;
    /**
     * True only between onResume and onPause. It stops late responses and errors from finishing
     * the screen or posting more heartbeats.
     */
    private boolean searching;

    @Override
    protected int getScreenTitleRes() {
        return R.string.screen_title_searching_driver;
    }

    @Override
    protected int getNavigationIconResource() {
        // When the ride may not be cancelled, 0 is returned instead of the parent's icon.
        return getIntent().getBooleanExtra("canCancelRide", true) ? super.getNavigationIconResource() : 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The loading state is turned on once and stays for the whole search.
        setLoading(true);
        String pickup = getIntent().getStringExtra("bookingPickupHeader");
        ((TextView) findViewById(R.id.plain_screen_text)).setText(pickup != null ? pickup : "");
    }

    @Override
    protected void onResume() {
        super.onResume();
        searching = true;
        // When this extra is false, no heartbeat is sent here, and nothing else starts the polling
        // loop.
        if (getIntent().getBooleanExtra("start_sending_heartbeat", true)) {
            sendHeartbeat();
        }
    }

    @Override
    protected void onPause() {
        searching = false;
        handler.removeCallbacks(heartbeat);
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        if (getIntent().getBooleanExtra("canCancelRide", true)) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    private void sendHeartbeat() {
        // Sends the current ride id, or null if there is none. Any error only schedules another
        // try after the interval, so the search keeps going through failures.
        RideStatusHolder.getInstance().sendHeartbeat(this, getCredentials(), true, getClientDetails(),
                null, CurrentRide.getRideId().orElse(null), false,
                new RequestFailureInvestigation(SearchingForDriverActivity.class, "sendHeartbeat"),
                this::onHeartbeat,
                error -> scheduleNextHeartbeat());
    }

    private void onHeartbeat(HeartbeatResponse response) {
        // Drops a response that arrives after onPause or after finish.
        if (!searching || isFinishing()) {
            return;
        }
        // The pending status is used first, then the current ride details' status, and null if
        // neither is present.
        PendingRideStatus status = response.getPendingRideStatus() != null ? response.getPendingRideStatus()
                : response.getCurrentRideDetails() != null ? response.getCurrentRideDetails().getRideStatus() : null;
        if (PendingRideStatus.ACCEPTED.equals(status) || PendingRideStatus.BOARDED.equals(status)) {
            Intent data = new Intent();
            data.putExtra("heartBeat", response);
            // Prefers the supplier from the response and falls back to the one the map passed in.
            data.putExtra("rideSupplier", response.getRideSupplier() != null
                    ? response.getRideSupplier() : getIntent().getSerializableExtra("rideSupplier"));
            data.putExtra("showBoardingPass", response.getBoardingPass() != null);
            setResult(RESULT_OK, data);
            finish();
        } else if (PendingRideStatus.NO_AVAILABLE_DRIVER.equals(status)) {
            // No driver: the map gets CANCELED with a flag and the server's message, unlike a back
            // press, which sends no data.
            Intent data = new Intent();
            data.putExtra("gotFTTGError", true);
            data.putExtra("noAvailableDriverMessage", response.getNoAvailableDriverMessage());
            setResult(RESULT_CANCELED, data);
            finish();
        } else {
            // Every other status, null included, keeps the polling going.
            scheduleNextHeartbeat();
        }
    }

    private void scheduleNextHeartbeat() {
        // This check keeps a late error callback from posting a heartbeat after onPause.
        if (searching && !isFinishing()) {
            handler.postDelayed(heartbeat, HEARTBEAT_INTERVAL_MS);
        }
    }
}
