package via.rider.backend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import via.rider.frontend.entity.ride.Ride;
import via.rider.frontend.request.concession.PromoCodeRequest;
import via.rider.frontend.request.concession.RideDetailsRequest;
import via.rider.frontend.response.PromoCodeResponse;
import via.rider.frontend.response.RideHistoryDetailsResponse;
import via.rider.infra.entity.announcement.Announcement;

import static via.rider.backend.StandInBackend.build;
import static via.rider.backend.StandInBackend.map;
import static via.rider.backend.StandInBackend.uuid;

/**
 * Stand-in backend, part 9: the rider's ride history (the summary of the rides the rider took,
 * newest first, and a ride's details) and promo codes, which take a share off the rider's fares.
 */
final class HistoryAndPromoRoutes {

    /** The promo codes the city's operator offers: code, percent off the rider's fares. */
    private static final String[][] PROMO_CODES = {{"LYON20", "20"}, {"WELCOME10", "10"}};

    private HistoryAndPromoRoutes() {
    }

    static void register(StandInBackend backend) {
        BackendState state = backend.state;

        // untyped: the history screen reads these fields itself
        backend.route("/ops/rider/ride/summary", call -> {
            BackendState.Rider rider = call.rider();
            List<Map<String, Object>> rides = new ArrayList<>();
            for (BackendState.Ride ride : state.rides.values()) {
                if (ride.riderId == rider.id && state.activeRide(rider.id) != ride) {
                    rides.add(map("ride_id", ride.id, "ride_status", ride.status(), "booked_ts", ride.bookedAt,
                            "origin", ride.quote.originText, "destination", ride.quote.destinationText,
                            "ride_cost_str", BackendState.money(ride.feeCents != null ? ride.feeCents : ride.quote.costCents)));
                }
            }
            Collections.reverse(rides);
            return map("uuid", uuid(), "rides", rides);
        });

        backend.route("/ops/rider/ride/details", call -> {
            BackendState.Rider rider = call.rider();
            BackendState.Ride ride = state.rides.get(call.read(RideDetailsRequest.class).getRideId());
            if (ride == null || ride.riderId != rider.id) {
                throw new StandInBackend.Failure(400, "NoSuchRide", "There is no such ride");
            }
            Long driverId = ride.driverAssigned() ? 500 + ride.id : null;
            return new RideHistoryDetailsResponse(uuid(), new Ride(ride.id,
                    RideRoutes.rideInfo(ride.quote, rider.id, ride.passengers, driverId, null, null),
                    via.rider.frontend.booking.ride.PendingRideStatus.valueOf(ride.status())));
        });

        backend.route("/account/rider/promo_code/apply", call -> {
            BackendState.Rider rider = call.rider();
            String code = call.read(PromoCodeRequest.class).getPromoCode();
            for (String[] promo : PROMO_CODES) {
                if (promo[0].equalsIgnoreCase(code == null ? "" : code.trim())) {
                    if (!rider.usedPromoCodes.add(promo[0])) {
                        throw new StandInBackend.Failure(400, "PromoCodeError", "You have already used the code " + promo[0]);
                    }
                    rider.discountPercent = Math.min(100, rider.discountPercent + Integer.parseInt(promo[1]));
                    return new PromoCodeResponse(uuid(), promo[1] + "% off your rides with the code " + promo[0],
                            build(Announcement.class, "title", "Promo code applied"));
                }
            }
            throw new StandInBackend.Failure(400, "PromoCodeError", "The promo code " + code + " is not valid");
        });
    }
}
