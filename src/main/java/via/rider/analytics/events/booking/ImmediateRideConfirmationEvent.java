package via.rider.analytics.events.booking;

import com.mparticle.MParticle;
import via.rider.frontend.response.RideConfirmationResponse;

/**
 * Logged when a ride for now (not a reserved one) is confirmed.
 */
public class ImmediateRideConfirmationEvent extends RideConfirmationEvent {
    public ImmediateRideConfirmationEvent(RideConfirmationResponse response) {
        super(response);
    }

    @Override
    public String getName() {
        return "immediate_ride_confirmation";
    }
}
