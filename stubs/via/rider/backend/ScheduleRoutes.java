package via.rider.backend;

import java.util.ArrayList;
import java.util.List;

import via.rider.frontend.request.concession.TimetableRequest;
import via.rider.frontend.response.PublicTransportTimetableResponse;

import static via.rider.backend.StandInBackend.uuid;

/**
 * Stand-in backend, scheduled travel: the timetables of the public transport stops the map shows.
 */
final class ScheduleRoutes {

    /** Trains leave every stop every 10 minutes; a timetable lists the next hour of them. */
    static final long HEADWAY_SECONDS = 600;

    private ScheduleRoutes() {
    }

    static void register(StandInBackend backend) {
        backend.route("/public_transit/timetable/get", call -> {
            call.rider();
            TimetableRequest request = call.read(TimetableRequest.class);
            for (BackendState.Place stop : backend.state.pois) {
                if (String.valueOf(request.getPoiId()).equals(stop.id)) {
                    long now = System.currentTimeMillis() / 1000;
                    List<Long> departures = new ArrayList<>();
                    for (long t = (now / HEADWAY_SECONDS + 1) * HEADWAY_SECONDS; t <= now + 3600; t += HEADWAY_SECONDS) {
                        departures.add(t);
                    }
                    return new PublicTransportTimetableResponse(uuid(), stop.name, departures);
                }
            }
            throw new StandInBackend.Failure(400, "TException", "No such stop");
        });
    }
}
