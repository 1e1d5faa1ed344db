/*
 * Collects analytics properties for a ride proposal as strings. They are the flow, the ride cost
 * and currency, the original cost and walking distance when present, and a source of kiosk or the
 * literal text NULL. Ride data comes from the proposal response looked up by the map activity's
 * proposalId.
 */
package via.rider.activities;

import java.util.HashMap;

import via.rider.frontend.booking.ride.RideInfo2;
import via.rider.infra.utils.ObjectUtils;
import via.rider.infra.utils.Optional;
import via.rider.config.AppConfig;

/**
 * Ride proposal properties
 */
class RideProposalProperties extends HashMap<String, String> {
    final MapActivity mapActivity;
    final String flow;

    /**
     * Init
     *
     * @param activity {@link MapActivity} instance
     * @param flow flow type
     */
    RideProposalProperties(MapActivity activity, String flow) {
        super();
        this.mapActivity = activity;
        this.flow = flow;
        put("flow", flow);
        // The ride_cost value is the proposal's price, from minor units (625 becomes 6.25); 0.0 without one.
        put("ride_cost", String.valueOf(ObjectUtils.resolve(() -> mapActivity.proposalController.getProposalResponse(mapActivity.proposalId)
                .getProposal().getRideInfo().getRideCost().intValue() / 100.0).orElse(0.0)));
        // Stored as is, so a null currencyCode becomes a null value under this key.
        put("ride_cost_currency", mapActivity.currencyCode);
        Optional<RideInfo2> rideOpt = ObjectUtils.resolve(() ->
                mapActivity.proposalController.getProposalResponse(mapActivity.proposalId)
                        .getProposal().getRideInfo());
        if (rideOpt.isPresent()) {
            final RideInfo2 ride = rideOpt.get();
            // Converted like ride_cost, so an original price of 1099 becomes 10.99; the key is
            // left out when the value is empty.
            final Optional<Double> originalPrice = ObjectUtils.resolve(
                    () -> ride.getOriginalPrice().intValue() / 100.0
            );
            if (originalPrice.isPresent()) {
                put("original_ride_cost", String.valueOf(originalPrice.get()));
            }
            // Kept as whole meters, so 120 becomes the string 120; the key is left out when the
            // value is empty.
            final Optional<Integer> walkingDistance = ObjectUtils.resolve(
                    () -> ride.getPickup().getWalkingDistanceInMeters()
            );
            if (walkingDistance.isPresent()) {
                put("walking_distance", String.valueOf(walkingDistance.get()));
            }
        }
        // Outside kiosk mode the value is the four-letter string NULL, not a null.
        put("source", AppConfig.Kiosk.isEnabled() ? "kiosk" : "NULL");
    }
}
