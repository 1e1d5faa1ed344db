package via.rider.config;

import android.content.Context;
import android.graphics.Typeface;
import android.location.Location;
import android.widget.TextView;
import retrofit2.Call;
import via.rider.activities.ActionItem;
import via.rider.frontend.ViaApi;
import via.rider.frontend.booking.location.GeoPoint;
import via.rider.frontend.booking.ride.PendingRideStatus;
import via.rider.frontend.request.concession.HeartbeatRequest;
import via.rider.frontend.response.HeartbeatResponse;
import via.rider.frontend.ride.auth.BookingRequest;
import via.rider.frontend.ride.client.ClientDetails;
import via.rider.infra.frontend.BaseRequest;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.model.RequestFailureInvestigation;

/**
 * Keeps the state of the ride as the last heartbeat reported it, and sends the heartbeats.
 */
public class RideStatusHolder {

    private static final ViaLogger LOGGER = ViaLogger.getLogger(RideStatusHolder.class);

    /** Timeout, in milliseconds, of an ordinary heartbeat and of one the screen waits for. */
    private static final long HEARTBEAT_TIMEOUT = 10000;
    private static final long ACTIVE_HEARTBEAT_TIMEOUT = 30000;

    private static RideStatusHolder instance;

    private HeartbeatResponse heartbeat;
    private long lastHeartbeatTime;

    private RideStatusHolder() {
    }

    public static synchronized RideStatusHolder getInstance() {
        if (instance == null) {
            instance = new RideStatusHolder();
        }
        return instance;
    }

    /** The last heartbeat answer, or null before the first one. */
    public HeartbeatResponse getHeartbeat() {
        return heartbeat;
    }

    /** When the last heartbeat answer came, in milliseconds since the epoch; 0 before the first. */
    public long getLastHeartbeatTime() {
        return lastHeartbeatTime;
    }

    /** The status of the rider's ride, from the last heartbeat; null without a ride. */
    public PendingRideStatus getRideStatus() {
        if (heartbeat == null || heartbeat.getCurrentRideDetails() == null) {
            return null;
        }
        return heartbeat.getCurrentRideDetails().getRideStatus();
    }

    public PendingRideStatus getStatus() {
        return getRideStatus();
    }

    /** Shows a text about a problem with the accepted ride in bold. */
    public void applyTextStyle(Context context, TextView textView) {
        textView.setTypeface(textView.getTypeface(), Typeface.BOLD);
    }

    /**
     * Sends a heartbeat for the rider's ride (or proposal) and the current location; the answer
     * is kept, with its time, before the listener hears it.
     */
    public void sendHeartbeat(ActionItem activity, BookingRequest credentials, boolean active, ClientDetails clientDetails,
                              Location location, Long rideId, boolean batteryEfficientMode,
                              RequestFailureInvestigation investigation,
                              ResponseListener<HeartbeatResponse> responseListener, ErrorListener errorListener) {
        GeoPoint point = location != null ? new GeoPoint(location.getLatitude(), location.getLongitude()) : null;
        HeartbeatRequest body = new HeartbeatRequest(credentials, activity.getCityId(), clientDetails, rideId, point, batteryEfficientMode);
        long timeout = active ? ACTIVE_HEARTBEAT_TIMEOUT : HEARTBEAT_TIMEOUT;
        new HeartbeatSender(body, timeout, response -> {
            heartbeat = response;
            lastHeartbeatTime = System.currentTimeMillis();
            responseListener.onResponse(response);
        }, error -> {
            LOGGER.warning("heartbeat failed: " + error.getMessage());
            errorListener.onErrorResponse(error);
        }).setFailureInvestigation(investigation).send();
    }

    /** Sends one heartbeat with its timeout. */
    private static class HeartbeatSender extends BaseRequest<HeartbeatResponse, HeartbeatRequest> {

        private final long timeout;

        HeartbeatSender(HeartbeatRequest request, long timeout, ResponseListener<? super HeartbeatResponse> responseListener,
                        ErrorListener errorListener) {
            super(request, responseListener, errorListener);
            this.timeout = timeout;
        }

        @Override
        protected Call<HeartbeatResponse> createCall(HeartbeatRequest request) {
            return getApi(ViaApi.class).heartBeat(timeout, request);
        }
    }
}
