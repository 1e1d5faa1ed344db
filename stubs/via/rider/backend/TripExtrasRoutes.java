package via.rider.backend;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import via.rider.frontend.booking.location.LocationPoint;
import via.rider.frontend.booking.ride.PersonalMeter;
import via.rider.frontend.booking.ride.RideFeedbackOptions;
import via.rider.frontend.entity.profile.PersonaType;
import via.rider.frontend.entity.profile.UserProfile;
import via.rider.frontend.request.concession.PersonaChooseRequest;
import via.rider.frontend.request.concession.PersonaUpdateRequest;
import via.rider.frontend.request.concession.PriceBreakdownRequest;
import via.rider.frontend.request.concession.RecurringValidateRequest;
import via.rider.frontend.response.FeedbackParamsResponse;
import via.rider.frontend.response.PassengerTypesResponse;
import via.rider.frontend.response.PersonaChooseResponse;
import via.rider.frontend.response.PersonaUpdateResponse;
import via.rider.frontend.response.PersonalMeterResponse;
import via.rider.frontend.response.PostRideDataResponse;
import via.rider.frontend.response.PriceBreakdownItem;
import via.rider.frontend.response.PriceBreakdownResponse;
import via.rider.frontend.response.ProposalUpdate;
import via.rider.frontend.response.RecurringValidateResponse;
import via.rider.frontend.response.RideFeedbackDetailsResponse;
import via.rider.frontend.ride.model.prescheduled.RecurringSeriesDetails;
import via.rider.frontend.ride.model.prescheduled.RideTimeslot;

import static via.rider.backend.StandInBackend.build;
import static via.rider.backend.StandInBackend.map;
import static via.rider.backend.StandInBackend.uuid;

/**
 * Stand-in backend, part 6: what goes with a ride besides booking it: personas, the personal
 * meter, the rating dialog's content, passenger types, the price breakdown, and prescheduled
 * recurring series (validated and priced like a proposal, booked by expanding into rides).
 */
final class TripExtrasRoutes {

    private static final List<String> FEEDBACK_OPTIONS = Arrays.asList("Driving", "Vehicle", "Route", "Pickup spot", "Other");

    private TripExtrasRoutes() {
    }

    static void register(StandInBackend backend) {
        BackendState state = backend.state;

        backend.route("/account/rider/persona/choose", call -> {
            BackendState.Rider rider = call.rider();
            Long chosen = call.read(PersonaChooseRequest.class).getPersonaId();
            if (chosen != null) {
                rider.personaId = chosen;
            }
            return new PersonaChooseResponse(uuid(), personas(rider));
        });

        backend.route("/account/rider/persona/update", call -> {
            BackendState.Rider rider = call.rider();
            PersonaUpdateRequest request = call.read(PersonaUpdateRequest.class);
            if (request.getPersonaId() != null) {
                rider.personaId = request.getPersonaId();
            }
            if (request.getDefaultPaymentMethodId() != null) {
                for (BackendState.Card card : rider.cards) {
                    card.isDefault = card.id == request.getDefaultPaymentMethodId();
                }
            }
            UserProfile persona = persona(rider);
            return new PersonaUpdateResponse(uuid(), persona.getPersonaId(), persona.getPersonaType(),
                    persona.getDefaultPaymentMethodId(), persona.getEmail());
        });

        backend.route("/ops/rider/ride/personal_meter/info", call -> {
            BackendState.Ride ride = RideRoutes.ownRide(call);
            int cents = ride.cancelled ? (ride.feeCents == null ? 0 : ride.feeCents)
                    : BackendState.priceCents(BackendState.distanceMeters(ride.quote.origin[0], ride.quote.origin[1],
                    ride.quote.destination[0], ride.quote.destination[1]), ride.passengers);
            return new PersonalMeterResponse(uuid(), new PersonalMeter("Fare so far: " + BackendState.money(cents), cents));
        });

        backend.route("/ops/rider/ride/feedbackparams", call -> {
            BackendState.Ride ride = RideRoutes.ownRide(call);
            return new FeedbackParamsResponse(uuid(), ride.id, "How was your ride to " + ride.quote.destinationText + "?",
                    new RideFeedbackOptions(FEEDBACK_OPTIONS), RideRoutes.tipOptions(ride));
        });

        backend.route("/ops/rider/ride/post_ride_data/get", call -> {
            BackendState.Ride ride = RideRoutes.ownRide(call);
            return new PostRideDataResponse(uuid(), ride.id, "How was your ride to " + ride.quote.destinationText + "?",
                    new RideFeedbackOptions(FEEDBACK_OPTIONS), RideRoutes.tipOptions(ride));
        });

        backend.route("/ops/rider/ride/feedbackdetails", call -> {
            BackendState.Ride ride = RideRoutes.ownRide(call);
            String details = call.text("feedback_details");
            if (details != null) {
                ride.feedback = ride.feedback == null ? details : ride.feedback + "; " + details;
            }
            return new RideFeedbackDetailsResponse(uuid(), "Thanks, we'll look into it");
        });

        backend.route("/rider/trip/plusonetypes/get", call -> {
            call.rider();
            return build(PassengerTypesResponse.class, "uuid", uuid(), "plus_one_types", Arrays.asList(
                    map("id", 1, "current_passengers_count", 1, "maximum_passengers_count", 4, "minimum_passengers_count", 1,
                            "title", "Adults", "subtitle", "Age 12 and over"),
                    map("id", 2, "current_passengers_count", 0, "maximum_passengers_count", 3, "minimum_passengers_count", 0,
                            "title", "Children", "subtitle", "Under 12"),
                    map("id", 3, "current_passengers_count", 0, "maximum_passengers_count", 1, "minimum_passengers_count", 0,
                            "title", "Wheelchair", "subtitle", "A vehicle with a ramp")));
        });

        backend.route("/ops/rider/payment/breakdown", call -> {
            BackendState.Rider rider = call.rider();
            PriceBreakdownRequest request = call.read(PriceBreakdownRequest.class);
            BackendState.Quote quote = null;
            if (request.getRideId() != null && state.rides.containsKey(request.getRideId())) {
                quote = state.rides.get(request.getRideId()).quote;
            } else {
                for (BackendState.Quote q : state.quotes.values()) {
                    if (q.proposalUuid.equals(request.getProposalUUID())) {
                        quote = q;
                    }
                }
            }
            if (quote == null) {
                throw new StandInBackend.Failure(400, "TException", "No such proposal or ride");
            }
            double km = BackendState.distanceMeters(quote.origin[0], quote.origin[1], quote.destination[0], quote.destination[1]) / 1000.0;
            List<PriceBreakdownItem> items = new ArrayList<>();
            items.add(new PriceBreakdownItem("Base fare", BackendState.money(BackendState.BASE_FARE_CENTS)));
            items.add(new PriceBreakdownItem(String.format(java.util.Locale.US, "Distance (%.1f km)", km),
                    BackendState.money((int) Math.round(km * BackendState.CENTS_PER_KM))));
            if (quote.passengers > 1) {
                items.add(new PriceBreakdownItem("Extra passengers (" + (quote.passengers - 1) + ")",
                        BackendState.money((quote.passengers - 1) * BackendState.CENTS_PER_EXTRA_PASSENGER)));
            }
            items.add(new PriceBreakdownItem("Total", BackendState.money(quote.costCents)));
            return new PriceBreakdownResponse(uuid(), items);
        });

        backend.route("/ops/rider/proposal/prescheduled/recurring/validate", call -> {
            BackendState.Rider rider = call.rider();
            RecurringValidateRequest request = call.read(RecurringValidateRequest.class);
            double[] origin = stop(call.body.path("ride_timeslot").path("pickup"));
            double[] destination = stop(call.body.path("ride_timeslot").path("dropoff"));
            RecurringSeriesDetails series = request.getRecurringSeriesDetails();
            // the places where the series' points are, else the places its addresses name
            JsonNode points = call.body.path("recurring_series_details");
            if (origin == null) {
                origin = RideRoutes.point(StandInBackend.MAPPER.convertValue(points.get("origin"), LocationPoint.class));
            }
            if (destination == null) {
                destination = RideRoutes.point(StandInBackend.MAPPER.convertValue(points.get("destination"), LocationPoint.class));
            }
            if (origin == null) {
                origin = place(state, series == null || series.getOrigin() == null ? null : series.getOrigin().getGeocodedAddress());
            }
            if (destination == null) {
                destination = place(state, series == null || series.getDestination() == null ? null : series.getDestination().getGeocodedAddress());
            }
            if (origin == null || destination == null || !BackendState.inServiceArea(origin[0], origin[1])
                    || !BackendState.inServiceArea(destination[0], destination[1])) {
                throw new StandInBackend.Failure(400, "PreScheduleProposalFailed", "This ride can't be scheduled");
            }
            int passengers = series == null || series.getPassengers() == null ? 1 : Math.max(1, series.getPassengers());
            int cost = BackendState.priceCents(BackendState.distanceMeters(origin[0], origin[1], destination[0], destination[1]), passengers);
            BackendState.Quote quote = new BackendState.Quote(state.nextId(), "VIA", origin, destination,
                    text(series == null ? null : series.getOrigin(), origin), text(series == null ? null : series.getDestination(), destination),
                    passengers, cost, BackendState.drivingSeconds(BackendState.nearestDriver(origin), origin));
            // timed for the time it is asked for: picked up then
            quote.pickupTime = RideRoutes.askedFor(request.getPickupTime(), request.getRideTimeslot());
            state.quotes.put(quote.proposalId, quote);
            return new RecurringValidateResponse(uuid(), RideRoutes.proposal(quote, rider.id, true), Collections.emptyList(),
                    BackendState.money(cost) + " per ride", false);
        });

        backend.route("/ops/rider/proposal/prescheduled/recurring/book", call -> {
            BackendState.Rider rider = call.rider();
            String proposalUuid = call.text("proposal_uuid");
            BackendState.Quote quote = null;
            for (BackendState.Quote q : state.quotes.values()) {
                if (q.proposalUuid.equals(proposalUuid)) {
                    quote = q;
                }
            }
            if (quote == null) {
                throw new StandInBackend.Failure(400, "PrescheduledRideError", "This offer has expired, please ask again");
            }
            state.quotes.remove(quote.proposalId);
            RideTimeslot slot = StandInBackend.MAPPER.convertValue(call.body.path("ride_timeslot"), RideTimeslot.class);
            RecurringSeriesDetails series = StandInBackend.MAPPER.convertValue(call.body.path("recurring_series_details"), RecurringSeriesDetails.class);
            String type = series == null || series.getRecurringSeriesType() == null ? "OT" : series.getRecurringSeriesType().name();
            int count = "D".equals(type) ? 5 : "W".equals(type) ? 4 : 1;
            long step = "W".equals(type) ? 7 * 86400L : 86400L;
            long opening = slot == null || slot.getOpeningTimeSlotsTs() == null ? System.currentTimeMillis() / 1000 + 86400 : slot.getOpeningTimeSlotsTs();
            long closing = slot == null || slot.getClosingTimeSlotsTs() == null ? opening + 900 : slot.getClosingTimeSlotsTs();
            long seriesId = state.nextId();
            List<Object> rides = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                rides.add(map("id", state.nextId(), "prescheduled_recurring_series_id", seriesId,
                        "prescheduled_recurring_series_ride_details", map("opening_timeslot_ts", opening + i * step,
                                "closing_timeslot_ts", closing + i * step,
                                "timeslot_method", slot == null ? "departure" : slot.getTimeslotMethod(),
                                "display_status", NextRidesRoutes.BOOKED)));
            }
            ProposalUpdate booked = build(ProposalUpdate.class, "uuid", uuid(),
                    "confirmation_type", "RESERVED",
                    "title", count == 1 ? "Your ride is scheduled" : count + " rides are scheduled",
                    "message", "We'll find you a driver before each pickup",
                    "prescheduled_recurring_series", map("id", seriesId, "rides_number", count,
                            "prescheduled_recurring_series_details", series),
                    "prescheduled_recurring_series_rides", rides);
            state.bookedSeries.put(seriesId, new BackendState.BookedSeries(rider.id, booked.getPrescheduledRecurringSeries(),
                    booked.getPrescheduledRecurringSeriesRides()));
            return booked;
        });
    }

    private static UserProfile persona(BackendState.Rider rider) {
        return persona(rider, rider.personaId == null ? rider.id : rider.personaId);
    }

    /** The rider's personal profile and, if the rider has one, the business profile. */
    private static List<UserProfile> personas(BackendState.Rider rider) {
        List<UserProfile> personas = new ArrayList<>();
        personas.add(persona(rider, rider.id));
        if (rider.businessPersonaId != null) {
            personas.add(persona(rider, rider.businessPersonaId));
        }
        return personas;
    }

    private static UserProfile persona(BackendState.Rider rider, long personaId) {
        Long defaultCard = null;
        for (BackendState.Card card : rider.cards) {
            if (card.isDefault) {
                defaultCard = card.id;
            }
        }
        boolean business = rider.businessPersonaId != null && rider.businessPersonaId == personaId;
        return new UserProfile(personaId, business ? PersonaType.BUSINESS : PersonaType.PERSONAL, defaultCard,
                business ? rider.businessEmail : rider.email);
    }

    /** A RideStop's location as lat/lng, or null. */
    private static double[] stop(JsonNode stop) {
        JsonNode latlng = stop.path("location").path("latlng");
        return latlng.path("lat").isNumber() && latlng.path("lng").isNumber()
                ? new double[]{latlng.path("lat").asDouble(), latlng.path("lng").asDouble()} : null;
    }

    private static double[] place(BackendState state, String address) {
        if (address == null) {
            return null;
        }
        for (BackendState.Place place : state.places) {
            if (address.toLowerCase().contains(place.name.toLowerCase()) || place.address.equalsIgnoreCase(address)) {
                return new double[]{place.lat, place.lng};
            }
        }
        return null;
    }

    private static String text(via.rider.frontend.booking.location.SeriesLocation location, double[] point) {
        return location != null && location.getGeocodedAddress() != null ? location.getGeocodedAddress()
                : String.format(java.util.Locale.US, "%.5f, %.5f", point[0], point[1]);
    }
}
