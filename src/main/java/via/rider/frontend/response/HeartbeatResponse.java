/*
 * Captures the rider's ride state from a heartbeat answer: the current ride, a pending ride
 * status, a ride awaiting feedback, several rider messages, counts of scheduled rides, inbox items
 * and next journeys, plus support, supplier, boarding pass, meter and settings objects. Jackson
 * builds it through one 18-argument constructor keyed by snake_case names. All 17 fields declared
 * here are reference types, so any key missing from the JSON becomes null and, under NON_NULL, is
 * left out again when the object is written. No field is derived from another, so readers
 * null-check each getter on its own.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.frontend.booking.ride.BoardingPass;
import via.rider.frontend.booking.ride.CurrentRideDetails;
import via.rider.frontend.booking.ride.InRideSettings;
import via.rider.frontend.booking.ride.PendingRideStatus;
import via.rider.frontend.booking.ride.PersonalMeter;
import via.rider.frontend.booking.ride.RideSupplier;
import via.rider.frontend.booking.support.TripSupport;
import via.rider.frontend.booking.wav.WavInfo;
import via.rider.frontend.entity.ride.RidePassengerCount;
import via.rider.infra.frontend.response.BaseResponse;

/**
 * Answer of /ops/rider/heartbeat: the state of the rider's ride.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class HeartbeatResponse extends BaseResponse {
    private final CurrentRideDetails currentRideDetails;
    private final PendingRideStatus pendingRideStatus;
    /**
     * The type is Long rather than long, so an absent feedback_ride reads as null instead of 0,
     * and "no ride" stays distinct from a ride id of 0.
     */
    private final Long feedbackRide;
    private final String longEtaDissMsg;
    private final String noAvailableDriverMessage;
    private final RidePassengerCount passengerCountChangeInfo;
    /**
     * Integer counts keep "absent" apart from zero. Unboxing getPrescheduledRidesCount,
     * getInboxCount or getNextJourneysCount into an int throws NullPointerException when the key
     * was missing.
     */
    private final Integer prescheduledRidesCount;
    private final TripSupport tripSupport;
    private final RideSupplier rideSupplier;
    private final BoardingPass boardingPass;
    /**
     * The value is deserialized as InRideSettings, so the JSON under this key must match that
     * type's properties for Jackson to bind it.
     */
    private final InRideSettings taboolaNewsfeedConfig;
    /**
     * Only a number is stored here, and no unit is fixed by this class. Null means the key was
     * absent.
     */
    private final Long timeout;
    private final String messageToRider;
    private final Integer inboxCount;
    private final Integer nextJourneysCount;
    private final WavInfo wavInfo;
    private final PersonalMeter personalMeter;

    /**
     * Jackson binds these arguments by key, but direct Java callers pass them by position. Several
     * neighbours share a type: longEtaDissMsg and noAvailableDriverMessage are both String, and
     * inboxCount and nextJourneysCount are both Integer. A swapped pair therefore compiles and
     * quietly fills the wrong field.
     */
    @JsonCreator
    public HeartbeatResponse(@JsonProperty("uuid") final String uuid,
                             @JsonProperty("current_ride_details") final CurrentRideDetails currentRideDetails,
                             @JsonProperty("pending_ride_status") final PendingRideStatus pendingRideStatus,
                             @JsonProperty("feedback_ride") final Long feedbackRide,
                             @JsonProperty("long_eta_diss_msg") final String longEtaDissMsg,
                             @JsonProperty("no_available_driver_message") final String noAvailableDriverMessage,
                             @JsonProperty("passenger_count_change_info") final RidePassengerCount passengerCountChangeInfo,
                             @JsonProperty("prescheduled_rides_count") final Integer prescheduledRidesCount,
                             @JsonProperty("trip_support") final TripSupport tripSupport,
                             @JsonProperty("ride_supplier") final RideSupplier rideSupplier,
                             @JsonProperty("boarding_pass") final BoardingPass boardingPass,
                             @JsonProperty("taboola_newsfeed_config") final InRideSettings taboolaNewsfeedConfig,
                             @JsonProperty("timeout") final Long timeout,
                             @JsonProperty("message_to_rider") final String messageToRider,
                             @JsonProperty("inbox_count") final Integer inboxCount,
                             @JsonProperty("next_journeys_count") final Integer nextJourneysCount,
                             @JsonProperty("wav_info") final WavInfo wavInfo,
                             @JsonProperty("personal_meter") final PersonalMeter personalMeter) {
        // Only the uuid goes to the base response. The remaining 17 values are assigned one to
        // one, with no checks or defaults.
        super(uuid);
        this.currentRideDetails = currentRideDetails;
        this.pendingRideStatus = pendingRideStatus;
        this.feedbackRide = feedbackRide;
        this.longEtaDissMsg = longEtaDissMsg;
        this.noAvailableDriverMessage = noAvailableDriverMessage;
        this.passengerCountChangeInfo = passengerCountChangeInfo;
        this.prescheduledRidesCount = prescheduledRidesCount;
        this.tripSupport = tripSupport;
        this.rideSupplier = rideSupplier;
        this.boardingPass = boardingPass;
        this.taboolaNewsfeedConfig = taboolaNewsfeedConfig;
        this.timeout = timeout;
        this.messageToRider = messageToRider;
        this.inboxCount = inboxCount;
        this.nextJourneysCount = nextJourneysCount;
        this.wavInfo = wavInfo;
        this.personalMeter = personalMeter;
    }

    @JsonProperty("current_ride_details")
    public CurrentRideDetails getCurrentRideDetails() {
        return currentRideDetails;
    }

    @JsonProperty("pending_ride_status")
    public PendingRideStatus getPendingRideStatus() {
        return pendingRideStatus;
    }

    @JsonProperty("feedback_ride")
    public Long getFeedbackRide() {
        return feedbackRide;
    }

    @JsonProperty("long_eta_diss_msg")
    public String getLongEtaDissMsg() {
        return longEtaDissMsg;
    }

    @JsonProperty("no_available_driver_message")
    public String getNoAvailableDriverMessage() {
        return noAvailableDriverMessage;
    }

    @JsonProperty("passenger_count_change_info")
    public RidePassengerCount getPassengerCountChangeInfo() {
        return passengerCountChangeInfo;
    }

    @JsonProperty("prescheduled_rides_count")
    public Integer getPrescheduledRidesCount() {
        return prescheduledRidesCount;
    }

    @JsonProperty("trip_support")
    public TripSupport getTripSupport() {
        return tripSupport;
    }

    @JsonProperty("ride_supplier")
    public RideSupplier getRideSupplier() {
        return rideSupplier;
    }

    @JsonProperty("boarding_pass")
    public BoardingPass getBoardingPass() {
        return boardingPass;
    }

    @JsonProperty("taboola_newsfeed_config")
    public InRideSettings getTaboolaNewsfeedConfig() {
        return taboolaNewsfeedConfig;
    }

    @JsonProperty("timeout")
    public Long getTimeout() {
        return timeout;
    }

    @JsonProperty("message_to_rider")
    public String getMessageToRider() {
        return messageToRider;
    }

    @JsonProperty("inbox_count")
    public Integer getInboxCount() {
        return inboxCount;
    }

    @JsonProperty("next_journeys_count")
    public Integer getNextJourneysCount() {
        return nextJourneysCount;
    }

    @JsonProperty("wav_info")
    public WavInfo getWavInfo() {
        return wavInfo;
    }

    @JsonProperty("personal_meter")
    public PersonalMeter getPersonalMeter() {
        return personalMeter;
    }
}
