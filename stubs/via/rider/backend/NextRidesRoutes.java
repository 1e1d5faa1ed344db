package via.rider.backend;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import via.rider.frontend.request.concession.PrescheduledRidesRequest;
import via.rider.frontend.request.concession.RecurringCancelRequest;
import via.rider.frontend.request.concession.RecurringEditRequest;
import via.rider.frontend.response.ProposalUpdate;
import via.rider.frontend.response.RecurringCancelResponse;
import via.rider.frontend.response.RecurringPreScheduledRideResponse;
import via.rider.frontend.ride.model.prescheduled.PrescheduledRide;
import via.rider.frontend.ride.model.prescheduled.RecurringSeriesSummary;
import via.rider.frontend.ride.model.prescheduled.RideTimeslot;

import static via.rider.backend.StandInBackend.map;
import static via.rider.backend.StandInBackend.uuid;

/**
 * Stand-in backend, part 7: the rides a rider booked ahead (the next-rides screen): the rides in a
 * time range, the series they belong to, cancelling one of the rides and moving a series to
 * another time. The series
 * are those the book route stored ({@link BackendState#bookedSeries}).
 */
final class NextRidesRoutes {

    /** The display status of a booked ride; the rider configuration gives its colour. */
    static final String BOOKED = "booked";

    private NextRidesRoutes() {
    }

    /** How many rides the rider has booked ahead, in all the rider's series. */
    static int scheduledRides(BackendState state, long riderId) {
        int count = 0;
        for (BackendState.BookedSeries series : state.bookedSeries.values()) {
            count += series.riderId == riderId ? series.rides.size() : 0;
        }
        return count;
    }

    static void register(StandInBackend backend) {
        BackendState state = backend.state;

        // the answer is the list of rides itself (the app reads the body untyped)
        backend.route("/ops/rider/ride/prescheduled/get", call -> {
            BackendState.Rider rider = call.rider();
            PrescheduledRidesRequest request = call.read(PrescheduledRidesRequest.class);
            List<Object> rides = new ArrayList<>();
            for (BackendState.BookedSeries series : state.bookedSeries.values()) {
                if (series.riderId != rider.id) {
                    continue;
                }
                for (PrescheduledRide ride : series.rides) {
                    Long opening = ride.getPrescheduledRecurringSeriesRideDetails().getOpeningTimeSlotsTs();
                    if ((request.getFromTs() == null || opening >= request.getFromTs())
                            && (request.getToTs() == null || opening <= request.getToTs())) {
                        rides.add(json(ride));
                    }
                }
            }
            return rides;
        });

        backend.route("/ops/rider/ride/prescheduled/recurring/get", call -> {
            BackendState.Rider rider = call.rider();
            List<RecurringSeriesSummary> summaries = new ArrayList<>();
            for (BackendState.BookedSeries series : state.bookedSeries.values()) {
                if (series.riderId == rider.id) {
                    summaries.add(new RecurringSeriesSummary(series.summary.getId(),
                            series.summary.getPrescheduledRecurringSeriesDetails(), series.rides.size()));
                }
            }
            return new RecurringPreScheduledRideResponse(uuid(), summaries);
        });

        // a series left without rides is gone
        backend.route("/ops/rider/proposal/prescheduled/recurring/cancel", call -> {
            BackendState.Rider rider = call.rider();
            RecurringCancelRequest request = call.read(RecurringCancelRequest.class);
            BackendState.BookedSeries series = request.getSeriesId() == null ? null : state.bookedSeries.get(request.getSeriesId());
            if (series == null || series.riderId != rider.id) {
                throw new StandInBackend.Failure(400, "PrescheduledRideError", "This ride is no longer scheduled");
            }
            boolean cancelled = false;
            for (Iterator<PrescheduledRide> it = series.rides.iterator(); it.hasNext(); ) {
                PrescheduledRide ride = it.next();
                if (ride.getId().equals(request.getPrescheduledRideId())) {
                    it.remove();
                    cancelled = true;
                }
            }
            if (!cancelled) {
                throw new StandInBackend.Failure(400, "PrescheduledRideError", "This ride is no longer scheduled");
            }
            if (series.rides.isEmpty()) {
                state.bookedSeries.remove(request.getSeriesId());
            }
            return new RecurringCancelResponse(uuid(), "Your ride was cancelled");
        });

        backend.route("/ops/rider/proposal/prescheduled/recurring/edit", call -> {
            BackendState.Rider rider = call.rider();
            RecurringEditRequest request = call.read(RecurringEditRequest.class);
            BackendState.BookedSeries series = request.getSeriesId() == null ? null : state.bookedSeries.get(request.getSeriesId());
            if (series == null || series.riderId != rider.id || series.rides.isEmpty()) {
                throw new StandInBackend.Failure(400, "PrescheduledRideError", "This ride is no longer scheduled");
            }
            return edit(series, request);
        });
    }

    /**
     * The edit moves the series to the new timeslot: its first ride opens and closes at the
     * timeslot's times and each later one keeps its distance from the first (a day or a week).
     */
    private static ProposalUpdate edit(BackendState.BookedSeries series, RecurringEditRequest request) throws StandInBackend.Failure {
        RideTimeslot slot = request.getRideTimeslot();
        if (slot == null || slot.getOpeningTimeSlotsTs() == null) {
            throw new StandInBackend.Failure(400, "PrescheduledRideError", "Pick a time for the ride");
        }
        long opening = slot.getOpeningTimeSlotsTs();
        long closing = slot.getClosingTimeSlotsTs() == null ? opening : slot.getClosingTimeSlotsTs();
        long first = series.rides.get(0).getPrescheduledRecurringSeriesRideDetails().getOpeningTimeSlotsTs();
        for (int i = 0; i < series.rides.size(); i++) {
            PrescheduledRide ride = series.rides.get(i);
            RideTimeslot old = ride.getPrescheduledRecurringSeriesRideDetails();
            long shift = old.getOpeningTimeSlotsTs() - first;
            series.rides.set(i, new PrescheduledRide(ride.getId(), new RideTimeslot(opening + shift, closing + shift,
                    slot.getTimeslotMethod() != null ? slot.getTimeslotMethod() : old.getTimeslotMethod(),
                    old.getDisplayStatus(), null, null), ride.getSeriesId()));
        }
        return StandInBackend.build(ProposalUpdate.class, "uuid", uuid(), "confirmation_type", "RESERVED",
                "title", "Your ride was changed", "message", series.rides.size() == 1 ? "Your ride is moved to the new time"
                        : "Your " + series.rides.size() + " rides are moved to the new time");
    }

    /** A ride under the JSON names the app reads. */
    private static Object json(PrescheduledRide ride) {
        RideTimeslot details = ride.getPrescheduledRecurringSeriesRideDetails();
        return map("id", ride.getId(), "prescheduled_recurring_series_id", ride.getSeriesId(),
                "prescheduled_recurring_series_ride_details", map("opening_timeslot_ts", details.getOpeningTimeSlotsTs(),
                        "closing_timeslot_ts", details.getClosingTimeSlotsTs(), "timeslot_method", details.getTimeslotMethod(),
                        "display_status", details.getDisplayStatus()));
    }
}
