package via.rider.controllers;

import androidx.annotation.Nullable;

import via.rider.frontend.response.EnjoyTheRideStringsResponse;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.logging.ViaLogger;

/**
 * What the map screen does on the answers of its ride requests (cancel, ride status, ride
 * details, heartbeat) around the booking view: a failed request leaves the view usable again
 * instead of loading, and ride details go on to the in-ride view.
 */
public class RideActions {

    private static final ViaLogger logger = ViaLogger.getLogger(RideActions.class);

    /**
     * The in-ride controller of the screen, built after this object.
     */
    public interface InRideControllerSupplier {
        @Nullable
        InRideController getInRideController();
    }

    private final InRideControllerSupplier inRideControllerSupplier;
    @Nullable
    private BookingController bookingController;

    public RideActions(InRideControllerSupplier inRideControllerSupplier) {
        this.inRideControllerSupplier = inRideControllerSupplier;
    }

    public void setBookingController(@Nullable BookingController bookingController) {
        this.bookingController = bookingController;
    }

    /**
     * A cancel request failed.
     */
    public void handleRequestError(APIError error) {
        onFailure("cancel ride", error);
    }

    public void handleRideStatusError(APIError error) {
        onFailure("ride status", error);
    }

    public void handleError(APIError error) {
        onFailure("ride details", error);
    }

    /**
     * A heartbeat failed.
     */
    public void handleRouteError(APIError error) {
        onFailure("heartbeat", error);
    }

    public void handleDetails(EnjoyTheRideStringsResponse details) {
        if (bookingController != null) {
            bookingController.hideProgress();
        }
        InRideController inRideController = inRideControllerSupplier.getInRideController();
        if (inRideController != null) {
            inRideController.update(details);
        }
    }

    /**
     * The ride's layouts go: the booking view forgets its search, proposals and ride state.
     */
    public void clearAll() {
        if (bookingController != null) {
            bookingController.clearState();
        }
    }

    private void onFailure(String request, APIError error) {
        logger.warning(request + " request failed: " + error);
        if (bookingController != null) {
            bookingController.hideProgress();
            bookingController.enableViews();
        }
    }
}
