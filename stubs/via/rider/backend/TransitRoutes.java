package via.rider.backend;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Arrays;
import java.util.List;

import via.rider.frontend.booking.ride.BookingDetails;
import via.rider.frontend.booking.ride.Proposal;
import via.rider.frontend.request.concession.MultilegRouteRequest;
import via.rider.frontend.response.MultilegProposalResponse;
import via.rider.frontend.ride.multileg.CallToAction;
import via.rider.frontend.ride.multileg.MultilegHeader;
import via.rider.frontend.ride.multileg.MultilegLeg;

import static via.rider.backend.StandInBackend.build;
import static via.rider.backend.StandInBackend.uuid;

/**
 * Stand-in backend, rides combined with public transport (when the operator offers them,
 * {@link StandInBackend#configureMultilegRoutes}): a trip whose ends lie nearest to two different
 * stations gets a multi-leg proposal besides the others (a ride to the station nearest the origin,
 * the train to the station nearest the destination, a walk from there), and /trip/legs_details
 * describes its legs, each timed from its length.
 */
final class TransitRoutes {

    /** A multi-leg trip the server proposed: its ride leg's quote, the two stations and the destination. */
    static final class Trip {
        final BackendState.Quote rideLeg;
        final BackendState.Place from;
        final BackendState.Place to;
        final double[] destination;
        final String destinationText;

        Trip(BackendState.Quote rideLeg, BackendState.Place from, BackendState.Place to, double[] destination, String destinationText) {
            this.rideLeg = rideLeg;
            this.from = from;
            this.to = to;
            this.destination = destination;
            this.destinationText = destinationText;
        }
    }

    private TransitRoutes() {
    }

    static void register(StandInBackend backend) {
        backend.route("/trip/legs_details", call -> {
            call.rider();
            MultilegRouteRequest request = call.read(MultilegRouteRequest.class);
            Trip trip = backend.state.multilegTrips.get(request.getProposalUUID());
            if (trip == null) {
                throw new StandInBackend.Failure(400, "TException", "This route is no longer offered");
            }
            BackendState.Quote ride = trip.rideLeg;
            long rideSeconds = Math.round(meters(ride.origin, new double[]{trip.from.lat, trip.from.lng}) / BackendState.DRIVING_METERS_PER_SECOND);
            long trainSeconds = Math.round(meters(new double[]{trip.from.lat, trip.from.lng}, new double[]{trip.to.lat, trip.to.lng})
                    / ScheduleRoutes.TRAIN_METERS_PER_SECOND);
            long walkSeconds = Math.round(meters(new double[]{trip.to.lat, trip.to.lng}, trip.destination) / ScheduleRoutes.WALKING_METERS_PER_SECOND);
            List<MultilegLeg> legs = Arrays.asList(
                    new MultilegLeg("ride", "Ride to " + trip.from.name, minutes(rideSeconds), null),
                    new MultilegLeg("train", "Train from " + trip.from.name + " to " + trip.to.name, minutes(trainSeconds), null),
                    new MultilegLeg("walk", "Walk to " + trip.destinationText, minutes(walkSeconds), null));
            long total = ride.etaSeconds + rideSeconds + ScheduleRoutes.HEADWAY_SECONDS / 2 + trainSeconds + walkSeconds;
            return new MultilegProposalResponse(uuid(), request.getRequestId(), null,
                    new MultilegHeader("Pickup", minutes(ride.etaSeconds)), new MultilegHeader("Trip", minutes(total)),
                    ride.originText, trip.destinationText, new CallToAction("Take this route", null), legs);
        });
    }

    /**
     * Adds the multi-leg proposal for a trip to the rows, when the stations nearest its ends differ:
     * its price and pickup are those of the ride to the first station.
     */
    static void addMultilegProposal(BackendState state, long riderId, double[] origin, double[] destination, String originText,
                                    String destinationText, int passengers, List<BookingDetails> rows) {
        BackendState.Place from = nearestStation(state, origin);
        BackendState.Place to = nearestStation(state, destination);
        if (from == to) {
            return;
        }
        double[] station = {from.lat, from.lng};
        BackendState.Quote quote = new BackendState.Quote(state.nextId(), "VIA", origin, station, originText, from.name, passengers,
                BackendState.priceCents(meters(origin, station), passengers),
                BackendState.drivingSeconds(BackendState.nearestDriver(origin), origin));
        state.quotes.put(quote.proposalId, quote);
        state.multilegTrips.put(quote.proposalUuid, new Trip(quote, from, to, destination, destinationText));
        ObjectNode proposal = StandInBackend.MAPPER.valueToTree(RideRoutes.proposal(quote, riderId, false));
        proposal.put("proposal_type", "multi_leg_public_transportation");
        rows.add(build(BookingDetails.class, "proposal", StandInBackend.MAPPER.convertValue(proposal, Proposal.class),
                "ride_supplier", quote.supplier, "currency", "EUR", "ride_category_label", "Ride + train"));
    }

    private static BackendState.Place nearestStation(BackendState state, double[] point) {
        BackendState.Place best = null;
        for (BackendState.Place stop : state.pois) {
            if (best == null || meters(point, new double[]{stop.lat, stop.lng}) < meters(point, new double[]{best.lat, best.lng})) {
                best = stop;
            }
        }
        return best;
    }

    private static double meters(double[] a, double[] b) {
        return BackendState.distanceMeters(a[0], a[1], b[0], b[1]);
    }

    private static String minutes(long seconds) {
        return Math.max(1, Math.round(seconds / 60.0)) + " min";
    }
}
