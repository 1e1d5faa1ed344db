package via.rider.backend;

import java.util.ArrayList;
import java.util.List;

import via.rider.frontend.request.concession.TimetableRequest;
import via.rider.frontend.response.PublicTransportTimetableResponse;

import static via.rider.backend.StandInBackend.uuid;

/**
 * Stand-in backend, scheduled travel: the timetables of the public transport stops the map shows,
 * with the rider's walk from the origin to the stop and each ride's arrival at the destination.
 */
final class ScheduleRoutes {

    /** Trains leave every stop every 10 minutes; a timetable lists the next hour of them. */
    static final long HEADWAY_SECONDS = 600;
    /** Speeds of the trains between the stop and the destination, and of the rider walking to the stop. */
    static final double TRAIN_METERS_PER_SECOND = 10.0;
    static final double WALKING_METERS_PER_SECOND = 1.4;

    private ScheduleRoutes() {
    }

    static void register(StandInBackend backend) {
        backend.route("/public_transit/timetable/get", call -> {
            call.rider();
            TimetableRequest request = call.read(TimetableRequest.class);
            for (BackendState.Place stop : backend.state.pois) {
                if (String.valueOf(request.getPoiId()).equals(stop.id)) {
                    long now = System.currentTimeMillis() / 1000;
                    long rideSeconds = Math.round(BackendState.distanceMeters(stop.lat, stop.lng,
                            request.getDestination().getLat(), request.getDestination().getLng()) / TRAIN_METERS_PER_SECOND);
                    long walkingSeconds = Math.round(BackendState.distanceMeters(request.getOrigin().getLat(),
                            request.getOrigin().getLng(), stop.lat, stop.lng) / WALKING_METERS_PER_SECOND);
                    List<Long> departures = new ArrayList<>();
                    List<Long> arrivals = new ArrayList<>();
                    for (long t = (now / HEADWAY_SECONDS + 1) * HEADWAY_SECONDS; t <= now + 3600; t += HEADWAY_SECONDS) {
                        departures.add(t);
                        arrivals.add(t + rideSeconds);
                    }
                    return new PublicTransportTimetableResponse(uuid(), stop.name, departures, arrivals, walkingSeconds);
                }
            }
            throw new StandInBackend.Failure(400, "TException", "No such stop");
        });
    }
}
