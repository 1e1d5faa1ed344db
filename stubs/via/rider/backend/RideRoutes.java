package via.rider.backend;

import com.fasterxml.jackson.databind.JsonNode;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import via.rider.frontend.account.AccountField;
import via.rider.frontend.account.PassengerCategory;
import via.rider.frontend.account.PageHeader;
import via.rider.frontend.booking.location.GeoPoint;
import via.rider.frontend.booking.location.Location2;
import via.rider.frontend.booking.location.LocationPoint;
import via.rider.frontend.booking.ride.BookingDetails;
import via.rider.frontend.booking.ride.CurrentRideDetails;
import via.rider.frontend.booking.ride.Proposal;
import via.rider.frontend.booking.ride.RideInfo2;
import via.rider.frontend.entity.ride.ProposalDetails;
import via.rider.frontend.request.concession.CancellationDetailsRequest;
import via.rider.frontend.request.concession.HeartbeatRequest;
import via.rider.frontend.request.concession.PassengerCountEstimateRequest;
import via.rider.frontend.request.concession.PassengerCountUpdateRequest;
import via.rider.frontend.request.concession.PrescheduledTimeslotsRequest;
import via.rider.frontend.request.concession.ProposalAcceptRequest;
import via.rider.frontend.request.concession.ProposalsRequest;
import via.rider.frontend.request.concession.RideCancelRequest;
import via.rider.frontend.request.concession.RideFeedbackRequest;
import via.rider.frontend.request.concession.TippingRequest;
import via.rider.frontend.response.AccountInfoResponse;
import via.rider.frontend.response.BoardRideResponse;
import via.rider.frontend.response.Cancellation;
import via.rider.frontend.response.CancellationDetailsResponse;
import via.rider.frontend.response.DriverCallResponse;
import via.rider.frontend.response.GetConcessionsResponse;
import via.rider.frontend.response.HeartbeatResponse;
import via.rider.frontend.response.MaskedPhoneResponse;
import via.rider.frontend.response.PassengerCountEstimateResponse;
import via.rider.frontend.response.PassengerCountUpdateResponse;
import via.rider.frontend.response.PopupResponse;
import via.rider.frontend.response.PrescheduledSelection;
import via.rider.frontend.response.PrescheduledTimeslotsMethodsResponse;
import via.rider.frontend.response.ProposalAcceptResponse;
import via.rider.frontend.response.ProposalCancelResponse;
import via.rider.frontend.response.RideCancelResponse;
import via.rider.frontend.response.RideFeedbackResponse;
import via.rider.frontend.response.RideResponse;
import via.rider.frontend.response.SetConcessionResponse;
import via.rider.frontend.response.TipOption;
import via.rider.frontend.response.TravelReasonsResponse;
import via.rider.infra.entity.announcement.Announcement;

import static via.rider.backend.StandInBackend.build;
import static via.rider.backend.StandInBackend.uuid;

/**
 * Stand-in backend, part 3: proposals priced from the straight-line distance and the passenger
 * count, booking, a ride that moves on one state with each heartbeat, cancellation (with a fee
 * once a driver is assigned), boarding, feedback and tips, prescheduled timeslots, passenger
 * count changes and concessions.
 */
final class RideRoutes {

    /** The concessions the city offers: id, name, description. */
    private static final String[][] CONCESSIONS = {
            {"1", "Senior", "Riders aged 65 and over"},
            {"2", "Student", "Riders in full-time education"},
            {"3", "Reduced mobility", "Riders who need step-free access"}};

    private RideRoutes() {
    }

    static void register(StandInBackend backend) {
        BackendState state = backend.state;

        backend.route("/ops/rider/proposal/get", call -> {
            BackendState.Rider rider = call.rider();
            if (!rider.emailVerified) {
                // a rider books once the address is verified: the error offers another email or the mail app
                throw new StandInBackend.Failure(400, "EmailVerificationError", "Please verify your email address",
                        SessionRoutes.verifyEmailAnnouncement(rider, "Open the link we sent to " + rider.email + " to book your ride"));
            }
            if (state.passRequired && PurchaseRoutes.activePass(rider) == null) {
                throw new StandInBackend.Failure(400, "SubscriptionRequiredError", "Rides here need a pass",
                        build(Announcement.class, "title", "Rides here need a pass", "body", "Get a pass to book rides in this city",
                                "buttons", Arrays.asList(StandInBackend.map("label", "Get a pass", "action", "open_subscription_form"),
                                        StandInBackend.map("label", "Not now", "action", "dismiss"))));
            }
            ProposalsRequest proposalsRequest = call.read(ProposalsRequest.class);
            ProposalDetails details = proposalsRequest.getProposalDetails();
            // a ride asked for a time is timed for it: picked up then, not as soon as a driver can come (the fare,
            // from the distance and the passengers, is the same at any hour)
            Long pickupTime = askedFor(proposalsRequest.getPickupTime(), proposalsRequest.getRideTimeslot());
            if (pickupTime == null && details != null) {
                pickupTime = askedFor(details.getPickupTime(), details.getRideTimeslot());
            }
            boolean scheduled = proposalsRequest.getRideTimeslot() != null || proposalsRequest.getPickupTime() != null
                    || (details != null && (details.getRideTimeslot() != null || details.getPickupTime() != null));
            // a scheduled ride's proposals come with its places and passengers in the series details instead
            JsonNode series = details == null ? call.body.path("recurring_series_details") : null;
            LocationPoint from = series != null ? StandInBackend.MAPPER.convertValue(series.get("origin"), LocationPoint.class) : details.getOrigin();
            LocationPoint to = series != null ? StandInBackend.MAPPER.convertValue(series.get("destination"), LocationPoint.class) : details.getDestination();
            double[] origin = point(from);
            double[] destination = point(to);
            if (origin == null || !BackendState.inServiceArea(origin[0], origin[1])) {
                throw new StandInBackend.Failure(400, "OriginInvalid", "Pickups aren't available here");
            }
            if (destination == null || !BackendState.inServiceArea(destination[0], destination[1])) {
                throw new StandInBackend.Failure(400, "RideRequestRefused", "We don't go there yet");
            }
            Integer count = series != null ? (Integer) series.path("n_passengers").numberValue() : details.getPassengerCount();
            int passengers = count == null ? 1 : Math.max(1, count);
            if (series == null && details.getPassengerOptions() != null && details.getPassengerOptions().getPassengerTypes() != null) {
                // the passengers by type, when the rider picked them
                passengers = 0;
                for (PassengerCategory type : details.getPassengerOptions().getPassengerTypes()) {
                    passengers += type.getCurrentPassengersCount();
                }
                passengers = Math.max(1, passengers);
            }
            double meters = BackendState.distanceMeters(origin[0], origin[1], destination[0], destination[1]);
            List<BookingDetails> rows = new ArrayList<>();
            // one proposal per supplier: shared (the base price), private (half again, sooner) and, for a ride now,
            // a shared taxi (a fifth more); the pickup comes as soon as the nearest driver can drive there
            String[][] suppliers = {{"VIA", "1.0", "1.0"}, {"VIA_PRIVATE", "1.5", "0.6"}, {"SHARED_TAXI", "1.2", "1.0"}};
            long driverSeconds = BackendState.drivingSeconds(BackendState.nearestDriver(origin), origin);
            for (String[] supplier : suppliers) {
                if (scheduled && "SHARED_TAXI".equals(supplier[0])) {
                    continue;
                }
                int cost = (int) Math.round(BackendState.priceCents(meters, passengers) * Double.parseDouble(supplier[1])
                        * (100 - rider.discountPercent) / 100.0);
                long eta = Math.round(driverSeconds * Double.parseDouble(supplier[2]));
                BackendState.Quote quote = new BackendState.Quote(state.nextId(), supplier[0], origin, destination,
                        text(from), text(to), passengers, cost, eta);
                quote.pickupTime = pickupTime;
                state.quotes.put(quote.proposalId, quote);
                rows.add(build(BookingDetails.class, "proposal", proposal(quote, rider.id, scheduled), "ride_supplier", quote.supplier,
                        "currency", "EUR", "ride_category_label", "VIA".equals(quote.supplier) ? "Shared"
                                : "SHARED_TAXI".equals(quote.supplier) ? "Shared taxi" : "Private"));
            }
            if (state.multilegRoutes && !scheduled) {
                TransitRoutes.addMultilegProposal(state, rider.id, origin, destination, text(from), text(to), passengers, rows);
            }
            return new AccountInfoResponse(uuid(), rows.get(0).getProposal(), rows, rows.get(0).getRideSupplier(),
                    null, "EUR", 0, null, null, null);
        });

        backend.route("/ops/rider/proposal/accept", call -> {
            BackendState.Rider rider = call.rider();
            ProposalAcceptRequest request = call.read(ProposalAcceptRequest.class);
            Long proposalId = request.getProposal() == null ? null : request.getProposal().getProposalId();
            BackendState.Quote quote = proposalId == null ? null : state.quotes.remove(proposalId);
            if (quote == null) {
                throw new StandInBackend.Failure(400, "ProposalAcceptanceRefused", "This offer has expired, please ask again");
            }
            if (state.activeRide(rider.id) != null) {
                throw new StandInBackend.Failure(400, "DoubleBookingError", "You already have a ride booked");
            }
            BackendState.Ride ride = new BackendState.Ride(state.nextId(), rider.id, quote);
            state.rides.put(ride.id, ride);
            rider.lastRideId = ride.id;
            return new ProposalAcceptResponse(uuid(), rideDetails(ride), quote.supplier == null ? null
                    : via.rider.frontend.booking.ride.RideSupplier.valueOf(quote.supplier),
                    "Your ride is booked", null);
        });

        backend.route("/ops/rider/proposal/cancel", call -> {
            call.rider();
            JsonNode id = call.body.get("proposal_id");
            if (id != null && !id.isNull()) {
                state.quotes.remove(id.asLong());
            }
            return new ProposalCancelResponse(uuid());
        });

        backend.route("/ops/rider/heartbeat", call -> {
            BackendState.Rider rider = call.rider();
            HeartbeatRequest request = call.read(HeartbeatRequest.class);
            BackendState.Ride ride = request.getRideId() == null ? state.activeRide(rider.id) : state.rides.get(request.getRideId());
            // the map screen sends the id of the proposal it booked: the ride is the one booked from it
            for (BackendState.Ride booked : state.rides.values()) {
                if (ride == null && request.getRideId() != null && booked.quote.proposalId == request.getRideId()) {
                    ride = booked;
                }
            }
            if (ride == null || ride.riderId != rider.id) {
                Long feedback = null;
                if (rider.lastRideId != null) {
                    BackendState.Ride last = state.rides.get(rider.lastRideId);
                    if (last != null && !last.cancelled && "COMPLETED".equals(last.status()) && last.rating == null) {
                        feedback = last.id;
                    }
                }
                return build(HeartbeatResponse.class, "uuid", uuid(), "feedback_ride", feedback, "prescheduled_rides_count", NextRidesRoutes.scheduledRides(state, rider.id));
            }
            // the driver who took the ride drives on to the pickup with each heartbeat and waits there for one more
            boolean driving = ride.state == 1 && (ride.driver[0] != ride.quote.origin[0] || ride.driver[1] != ride.quote.origin[1]);
            boolean waiting = ride.state == 1 && (driving || ride.heartbeatsAtPickup++ < 1);
            if (!ride.cancelled && ride.state < BackendState.RIDE_STATES.length - 1 && !ride.boardedByRider && !waiting) {
                ride.state++;
            }
            if (ride.state == 1) {
                // half the way that is left at each heartbeat, the rest at once within 600 m
                double[] origin = ride.quote.origin;
                ride.driver = BackendState.distanceMeters(ride.driver[0], ride.driver[1], origin[0], origin[1]) < 600
                        ? origin.clone() : new double[]{(ride.driver[0] + origin[0]) / 2, (ride.driver[1] + origin[1]) / 2};
            }
            // a ride the rider boarded by tapping is reported boarded once before it moves on
            ride.boardedByRider = false;
            String status = ride.status();
            boolean finished = "COMPLETED".equals(status);
            return build(HeartbeatResponse.class,
                    "uuid", uuid(),
                    "current_ride_details", finished ? null : rideDetails(ride),
                    "pending_ride_status", finished ? null : status,
                    "feedback_ride", finished && ride.rating == null ? ride.id : null,
                    "ride_supplier", ride.quote.supplier,
                    "trip_support", finished ? null : StandInBackend.map("enabled", true, "title", "Help with this ride"),
                    "prescheduled_rides_count", NextRidesRoutes.scheduledRides(state, rider.id));
        });

        backend.route("/rider/trip/ride/board", call -> {
            BackendState.Ride ride = ownRide(call);
            if (ride.cancelled || ride.state < 1) {
                throw new StandInBackend.Failure(400, "RideStatusError", "The driver hasn't arrived yet");
            }
            ride.boardedByRider = ride.state < 2;
            ride.state = Math.max(ride.state, 2);
            return new BoardRideResponse(uuid(), build(Announcement.class, "id", ride.id, "title", "Welcome aboard",
                    "body", "Enjoy your ride to " + ride.quote.destinationText,
                    "buttons", Collections.singletonList(StandInBackend.map("label", "OK", "action", "dismiss"))));
        });

        backend.route("/ops/rider/ride/cancel/fee", call -> {
            call.rider();
            CancellationDetailsRequest request = call.read(CancellationDetailsRequest.class);
            BackendState.Ride ride = state.rides.get(request.getRideId());
            boolean fee = ride != null && ride.driverAssigned();
            return new CancellationDetailsResponse(uuid(), new Cancellation(
                    fee ? "A driver is on the way: cancelling now costs " + BackendState.money(BackendState.CANCELLATION_FEE_CENTS) : "",
                    fee ? BackendState.CANCELLATION_FEE_CENTS : 0));
        });

        backend.route("/ops/rider/ride/cancel", call -> {
            BackendState.Rider rider = call.rider();
            BackendState.Ride ride = state.rides.get(call.read(RideCancelRequest.class).getRideId());
            if (ride == null || ride.riderId != rider.id) {
                throw new StandInBackend.Failure(400, "NoSuchRide", "There is no such ride");
            }
            if (ride.cancelled || "COMPLETED".equals(ride.status())) {
                throw new StandInBackend.Failure(400, "RideStatusError", "This ride can't be cancelled any more");
            }
            ride.feeCents = ride.driverAssigned() ? BackendState.CANCELLATION_FEE_CENTS : 0;
            ride.cancelled = true;
            return new RideCancelResponse(uuid(), ride.feeCents > 0
                    ? "Your ride was cancelled; a fee of " + BackendState.money(ride.feeCents) + " applies"
                    : "Your ride was cancelled");
        });

        backend.route("/ops/rider/maskedphone", call -> {
            BackendState.Ride ride = state.activeRide(call.rider().id);
            return new MaskedPhoneResponse(uuid(), ride == null || !ride.driverAssigned() ? "" : "+3340000" + (ride.id % 10000));
        });

        backend.route("/ops/rider/ride/request_driver_call", call -> {
            BackendState.Ride ride = state.activeRide(call.rider().id);
            if (ride == null || !ride.driverAssigned()) {
                return new DriverCallResponse(uuid(), "No driver is assigned yet");
            }
            // the request is kept with the ride, whose driver is asked to call
            ride.driverCallRequests++;
            return new DriverCallResponse(uuid(), "Your driver will call you shortly about your ride from "
                    + ride.quote.originText + " to " + ride.quote.destinationText);
        });

        backend.route("/rider/trip/passengercountchange/estimate", call -> {
            BackendState.Ride ride = ownRide(call);
            int count = call.read(PassengerCountEstimateRequest.class).getNewCount();
            int delta = (count - ride.passengers) * BackendState.CENTS_PER_EXTRA_PASSENGER;
            return new PassengerCountEstimateResponse(uuid(), true, build(Announcement.class,
                    "title", count + " passengers",
                    "body", delta >= 0 ? "This adds " + BackendState.money(delta) + " to your fare"
                            : "This takes " + BackendState.money(-delta) + " off your fare",
                    "buttons", Arrays.asList(StandInBackend.map("label", "Change", "action", "update_possible"),
                            StandInBackend.map("label", "Keep " + ride.passengers, "action", "estimate_dismiss"))));
        });

        backend.route("/rider/trip/passengercountchange/update", call -> {
            BackendState.Ride ride = ownRide(call);
            Integer count = call.read(PassengerCountUpdateRequest.class).getNewCount();
            boolean possible = count != null && count >= 1 && count <= 4 && !ride.cancelled && ride.state < 2;
            if (possible) {
                ride.passengers = count;
            }
            return new PassengerCountUpdateResponse(uuid(), true, possible, ride.passengers, ride.id,
                    build(Announcement.class, "body", possible ? "You're now " + ride.passengers + " passengers"
                            : "The number of passengers can't be changed now"));
        });

        backend.route("/ops/rider/ride/feedback", call -> {
            BackendState.Rider rider = call.rider();
            RideFeedbackRequest request = call.read(RideFeedbackRequest.class);
            BackendState.Ride ride = state.rides.get(request.getRideId());
            if (ride == null || ride.riderId != rider.id) {
                throw new StandInBackend.Failure(400, "NoSuchRide", "There is no such ride");
            }
            ride.rating = request.getRating() == null ? 0 : request.getRating();
            ride.feedback = request.getMessage();
            return new RideFeedbackResponse(uuid(), "Thanks for your feedback", null, null);
        });

        backend.route("/ops/rider/ride/tipping", call -> {
            BackendState.Rider rider = call.rider();
            TippingRequest request = call.read(TippingRequest.class);
            Long rideId = request.getRideId() != null ? request.getRideId() : request.getLastRideId();
            BackendState.Ride ride = rideId == null ? null : state.rides.get(rideId);
            return new RideResponse(uuid(), rideId, "Tip your driver, " + rider.firstName + "?", tipOptions(ride));
        });

        backend.route("/ops/rider/ride/tipping/post_ride", call -> {
            BackendState.Rider rider = call.rider();
            TippingRequest request = call.read(TippingRequest.class);
            Long rideId = request.getRideId() != null ? request.getRideId() : rider.lastRideId;
            BackendState.Ride ride = rideId == null ? null : state.rides.get(rideId);
            if (ride == null) {
                throw new StandInBackend.Failure(400, "NoSuchRide", "There is no such ride");
            }
            if (request.getCustomTipCents() != null) {
                ride.tipCents = request.getCustomTipCents();
            } else if (request.getTipOptionId() != null) {
                ride.tipCents = tipOptions(ride).get(request.getTipOptionId() - 1).getAmountCents();
            }
            return new RideResponse(uuid(), ride.id, ride.tipCents == null ? "Thank you!"
                    : "Thank you for your " + BackendState.money(ride.tipCents) + " tip!", Collections.emptyList());
        });

        backend.route("/rider/trip/timeslots_methods", call -> {
            call.rider();
            return new PrescheduledTimeslotsMethodsResponse(uuid(), Arrays.asList("departure", "arrival"));
        });

        backend.route("/ops/rider/proposal/prescheduled/timeslots", call -> {
            call.rider();
            PrescheduledTimeslotsRequest request = call.read(PrescheduledTimeslotsRequest.class);
            if (request.getOrigin() == null || !BackendState.inServiceArea(request.getOrigin().getLat(), request.getOrigin().getLng())) {
                throw new StandInBackend.Failure(400, "PreScheduleProposalFailed", "Rides can't be scheduled from here");
            }
            // from 07:00 to 22:00 (UTC) every 15 minutes, for the next 3 days from the requested day on;
            // each slot closes when the next one opens
            long now = System.currentTimeMillis() / 1000;
            long dayStart = LocalDate.now(ZoneOffset.UTC).atStartOfDay(ZoneOffset.UTC).toEpochSecond();
            List<Long> slots = new ArrayList<>();
            List<Long> closings = new ArrayList<>();
            for (int day = 0; day < 3; day++) {
                for (long t = dayStart + day * 86400L + 7 * 3600; t <= dayStart + day * 86400L + 22 * 3600; t += 900) {
                    if (t > now + 3600) {
                        slots.add(t);
                        closings.add(t + 900);
                    }
                }
            }
            boolean arrival = "arrival".equals(request.getTimeslotMethod());
            return new PrescheduledSelection(uuid(), slots, closings, false, arrival ? "Set arrival time" : "Set pickup time");
        });

        backend.route("/rider/trip/travelreasons/get", call -> {
            call.rider();
            return new TravelReasonsResponse(uuid(), "What's the reason for this trip?", Arrays.asList(
                    build(via.rider.frontend.response.TravelReasonDetails.class, "travel_reason_type", "WORK", "title", "Work"),
                    build(via.rider.frontend.response.TravelReasonDetails.class, "travel_reason_type", "PERSONAL", "title", "Personal")));
        });

        // the city's pricing scheme: a surcharge is announced with the show method the operator set
        backend.route("/account/rider/pricing_scheme/popup", call -> {
            call.rider();
            if (state.surchargePercent == 0) {
                return new PopupResponse(uuid(), null, null, null);
            }
            return new PopupResponse(uuid(), "Busy hours", "Fares are " + state.surchargePercent
                    + "% higher right now", state.surchargeShowMethod);
        });

        backend.route("/account/rider/concessions/get", call -> {
            BackendState.Rider rider = call.rider();
            return new GetConcessionsResponse(uuid(), new ArrayList<>(rider.concessionIds),
                    build(PageHeader.class, "page_title", "Concessions", "sub_title", "Discounts you're entitled to"),
                    concessionFields(rider), null);
        });

        backend.route("/account/rider/concessions/set", call -> {
            BackendState.Rider rider = call.rider();
            // read by name: ConcessionEnableRequest's own fields carry their JSON names on the getters only
            int concessionId = call.body.path("concession_id").asInt();
            boolean enable = call.body.path("enable").asBoolean();
            boolean known = false;
            for (String[] concession : CONCESSIONS) {
                known |= Integer.parseInt(concession[0]) == concessionId;
            }
            if (known) {
                if (enable) {
                    rider.concessionIds.add(concessionId);
                } else {
                    rider.concessionIds.remove(concessionId);
                }
            }
            return new SetConcessionResponse(uuid(), known, concessionFields(rider),
                    known ? (enable ? "Concession added" : "Concession removed") : null);
        });
    }

    static List<AccountField> concessionFields(BackendState.Rider rider) {
        List<AccountField> fields = new ArrayList<>();
        for (String[] concession : CONCESSIONS) {
            fields.add(build(AccountField.class, "id", concession[0], "name", concession[1], "description", concession[2],
                    "is_enabled", rider.concessionIds.contains(Integer.parseInt(concession[0])), "editable", true));
        }
        return fields;
    }

    /** The tips a rider may give for a ride: 10, 15 and 20 % of its fare, at least €1 each (none without a ride). */
    static List<TipOption> tipOptions(BackendState.Ride ride) {
        int fare = ride == null ? 0 : ride.quote.costCents;
        List<TipOption> options = new ArrayList<>();
        int[] percents = {10, 15, 20};
        for (int i = 0; i < percents.length; i++) {
            int cents = Math.max(100, fare * percents[i] / 100);
            options.add(new TipOption(i + 1, BackendState.money(cents), cents));
        }
        return options;
    }

    static BackendState.Ride ownRide(StandInBackend.Call call) throws StandInBackend.Failure {
        BackendState.Rider rider = call.rider();
        JsonNode id = call.body.get("ride_id");
        BackendState.Ride ride = id == null || id.isNull() ? null : call.backend.state.rides.get(id.asLong());
        if (ride == null || ride.riderId != rider.id) {
            throw new StandInBackend.Failure(400, "NoSuchRide", "There is no such ride");
        }
        return ride;
    }

    /** The time (seconds) a ride is asked for: its pickup time, else its timeslot's opening; null for a ride now. */
    static Long askedFor(Long pickupTime, via.rider.frontend.ride.model.prescheduled.RideTimeslot slot) {
        return pickupTime != null ? pickupTime : slot != null ? slot.getOpeningTimeSlotsTs() : null;
    }

    static double[] point(LocationPoint point) {
        return point == null || point.getCoordinates() == null || point.getCoordinates().getLat() == null
                ? null : new double[]{point.getCoordinates().getLat(), point.getCoordinates().getLng()};
    }

    private static String text(LocationPoint point) {
        return point.getGeocodedAddress() != null ? point.getGeocodedAddress()
                : String.format(java.util.Locale.US, "%.5f, %.5f", point.getCoordinates().getLat(), point.getCoordinates().getLng());
    }

    private static Location2 location(double[] point, String text) {
        return new Location2(new GeoPoint(point[0], point[1]), text, text);
    }

    static RideInfo2 rideInfo(BackendState.Quote quote, long riderId, int passengers, Long driverId, String boardText,
                                      double[] driver) {
        long now = System.currentTimeMillis() / 1000;
        double meters = BackendState.distanceMeters(quote.origin[0], quote.origin[1], quote.destination[0], quote.destination[1]);
        // a driver on the way reaches the pickup from where the driver is now; a ride asked for a time is picked up then
        long driverEta = driver != null ? Math.round(BackendState.distanceMeters(driver[0], driver[1],
                quote.origin[0], quote.origin[1]) / BackendState.DRIVING_METERS_PER_SECOND)
                : quote.pickupTime != null ? Math.max(0, quote.pickupTime - now) : quote.etaSeconds;
        long pickupAt = now + driverEta;
        long dropoffAt = pickupAt + Math.round(meters / BackendState.DRIVING_METERS_PER_SECOND);
        return build(RideInfo2.class,
                "rider_id", riderId,
                "driver_id", driverId,
                "van_id", driverId,
                "n_passengers", passengers,
                "van_info", driverId == null ? null : StandInBackend.map("van_id", driverId, "license_plate", "AB-" + driverId + "-CD",
                        "color", "White", "model", "Mercedes Vito", "qr_code", driverId.intValue()),
                "driver_info", driverId == null ? null : StandInBackend.map("driver_id", driverId, "name", "Sam", "rating", 4.9),
                "origin", location(quote.origin, quote.originText),
                "destination", location(quote.destination, quote.destinationText),
                "pickup", StandInBackend.map("location", location(quote.origin, quote.originText), "eta_time", pickupAt,
                        "eta_description", (driverEta / 60) + " min", "walking_distance_in_meters", 0),
                "dropoff", StandInBackend.map("location", location(quote.destination, quote.destinationText), "eta_time", dropoffAt,
                        "eta_description", ((dropoffAt - now) / 60) + " min", "walking_distance_in_meters", 0),
                "ride_cost", quote.costCents,
                "ride_cost_str", BackendState.money(quote.costCents),
                "original_price", quote.costCents,
                "original_price_str", BackendState.money(quote.costCents),
                "pickup_start_ts", pickupAt,
                "pickup_end_ts", pickupAt + 300,
                "board_ride_button_text", boardText,
                "show_gsv_in_boarding_pass", true,
                "driver_state", driver == null ? null : StandInBackend.map("text", "Your driver is " + (driverEta / 60) + " min away",
                        "eta_seconds", driverEta, "location", StandInBackend.map("lat", driver[0], "lng", driver[1])));
    }

    static Proposal proposal(BackendState.Quote quote, long riderId, boolean scheduled) {
        return build(Proposal.class, "proposal_id", quote.proposalId, "proposal_uuid", quote.proposalUuid,
                "proposal_type", scheduled ? "scheduled_rides" : "on_demand", "ride_info", rideInfo(quote, riderId, quote.passengers, null, null, null));
    }

    private static CurrentRideDetails rideDetails(BackendState.Ride ride) {
        Long driverId = ride.driverAssigned() ? 500 + ride.id : null;
        return build(CurrentRideDetails.class, "ride_id", ride.id, "ride_status", ride.status(),
                "ride_info", rideInfo(ride.quote, ride.riderId, ride.passengers, driverId,
                        "ACCEPTED".equals(ride.status()) && ride.heartbeatsAtPickup > 0 ? "I'm on board" : null,
                        "ACCEPTED".equals(ride.status()) ? ride.driver : null),
                "show_masked_phone", driverId != null);
    }
}
