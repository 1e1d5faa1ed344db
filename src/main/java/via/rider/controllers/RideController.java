package via.rider.controllers;

import androidx.annotation.Nullable;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import via.rider.ViaRiderApplication;
import via.rider.activities.pp.walking.WalkingRouteData;
import via.rider.frontend.booking.ride.CurrentRideDetails;
import via.rider.frontend.response.HeartbeatResponse;
import via.rider.frontend.response.ServiceAreaResponse;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.logging.ViaLogger;

/**
 * Follows the rider's ride for a map screen: the ride the heartbeats report, the walking routes
 * to the pickup and from the dropoff, and the service areas loaded for the screen. What the map
 * must show is posted on the event bus while the screen is started and not hidden.
 */
public class RideController {

    private static final ViaLogger logger = ViaLogger.getLogger(RideController.class);

    private boolean active;
    private boolean hidden;
    private CurrentRideDetails activeRide;
    private ServiceAreaResponse serviceArea;
    private List<LatLng> pickupWalkingRoute = Collections.emptyList();
    private List<LatLng> dropoffWalkingRoute = Collections.emptyList();
    private int heartbeatErrorCount;

    /**
     * Asks the map to show the rider's location together with the points given (the walking
     * route of the current part of the ride).
     */
    public static class ZoomToLocationEvent {
        private final List<LatLng> points;

        public ZoomToLocationEvent(List<LatLng> points) {
            this.points = points;
        }

        public List<LatLng> getPoints() {
            return points;
        }
    }

    public void setActive(boolean active) {
        this.active = active;
        // A screen that comes back shows the service areas it missed.
        if (active && serviceArea != null) {
            ViaRiderApplication.getInstance().getEventBus().post(serviceArea);
        }
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public void onHeartbeat(HeartbeatResponse response, boolean changed) {
        heartbeatErrorCount = 0;
        activeRide = response != null ? response.getCurrentRideDetails() : null;
        if (activeRide == null) {
            pickupWalkingRoute = Collections.emptyList();
            dropoffWalkingRoute = Collections.emptyList();
        }
        if (changed) {
            logger.debug("ride changed, active ride: " + (activeRide != null));
        }
    }

    @Nullable
    public CurrentRideDetails getActiveRide() {
        return activeRide;
    }

    /**
     * A ride is on and the rider has not boarded yet.
     */
    public boolean isInPickup() {
        return activeRide != null && activeRide.getRideStatus() != null
                && !"BOARDED".equals(activeRide.getRideStatus().toString());
    }

    public void onHeartbeatError(APIError error) {
        heartbeatErrorCount++;
        logger.warning("heartbeat failed " + heartbeatErrorCount + " time(s): " + error);
    }

    /**
     * The ride shown stays as the last heartbeat told until a heartbeat comes through again.
     */
    public void handleHeartbeatError(APIError error) {
        onHeartbeatError(error);
    }

    /**
     * A ride request failed: no ride was booked, so the walking routes worked out for it go.
     */
    public void onRideRequestFailed() {
        logger.debug("ride request failed, active ride: " + (activeRide != null));
        if (activeRide == null) {
            pickupWalkingRoute = Collections.emptyList();
            dropoffWalkingRoute = Collections.emptyList();
        }
    }

    public void onServiceAreaLoaded(ServiceAreaResponse response) {
        serviceArea = response;
        // The service areas are the map's, not the ride's views: hiding the ride leaves them drawn.
        if (active) {
            ViaRiderApplication.getInstance().getEventBus().post(response);
        }
    }

    public void setPickupWalkingRoute(List<LatLng> route) {
        pickupWalkingRoute = route != null ? route : Collections.emptyList();
    }

    public void setDropoffWalkingRoute(List<LatLng> route, WalkingRouteData routes) {
        dropoffWalkingRoute = route != null ? route : Collections.emptyList();
    }

    public void zoomToCurrentLocation() {
        List<LatLng> points = new ArrayList<>(isInPickup() ? pickupWalkingRoute : dropoffWalkingRoute);
        post(new ZoomToLocationEvent(points));
    }

    public void destroy() {
        active = false;
        activeRide = null;
        serviceArea = null;
        pickupWalkingRoute = Collections.emptyList();
        dropoffWalkingRoute = Collections.emptyList();
    }

    private void post(Object event) {
        if (active && !hidden) {
            ViaRiderApplication.getInstance().getEventBus().post(event);
        }
    }
}
