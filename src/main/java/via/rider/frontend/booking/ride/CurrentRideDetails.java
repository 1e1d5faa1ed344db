/*
 * Immutable snapshot of the rider's current ride, built by Jackson from one JSON object. The
 * constructor takes all seven properties at once, and each annotated getter writes its value back
 * under the same name. Boxed and object fields may be null and are then omitted on output, while
 * the int and boolean fields are always written.
 */
package via.rider.frontend.booking.ride;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * The rider's current ride as the heartbeat and the accept call report it.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class CurrentRideDetails implements Serializable {
    /**
     * Boxed so that a missing ride_id can be told apart from any real id; in that case it is null.
     */
    private final Long rideId;
    private final PendingRideStatus rideStatus;
    private final RideInfo2 rideInfo;
    private final String noShowMessage;
    private final String endRideFeedbackMessage;
    /**
     * Primitive, so an absent van_is_here_notification_ts becomes 0 rather than null, and a 0 is
     * still serialized because NON_NULL only drops nulls.
     */
    private final int vanIsHereNotificationTs;
    private final boolean showMaskedPhone;

    @JsonCreator
    public CurrentRideDetails(@JsonProperty("ride_id") final Long rideId,
                              @JsonProperty("ride_status") final PendingRideStatus rideStatus,
                              @JsonProperty("ride_info") final RideInfo2 rideInfo,
                              @JsonProperty("no_show_message") final String noShowMessage,
                              @JsonProperty("end_ride_feedback_message") final String endRideFeedbackMessage,
                              @JsonProperty("van_is_here_notification_ts") final int vanIsHereNotificationTs,
                              @JsonProperty("show_masked_phone") final boolean showMaskedPhone) {
        this.rideId = rideId;
        this.rideStatus = rideStatus;
        this.rideInfo = rideInfo;
        this.noShowMessage = noShowMessage;
        this.endRideFeedbackMessage = endRideFeedbackMessage;
        this.vanIsHereNotificationTs = vanIsHereNotificationTs;
        this.showMaskedPhone = showMaskedPhone;
    }

    @JsonProperty("ride_id")
    public Long getRideId() {
        return rideId;
    }

    @JsonProperty("ride_status")
    public PendingRideStatus getRideStatus() {
        return rideStatus;
    }

    @JsonProperty("ride_info")
    public RideInfo2 getRideInfo() {
        return rideInfo;
    }

    @JsonProperty("no_show_message")
    public String getNoShowMessage() {
        return noShowMessage;
    }

    @JsonProperty("end_ride_feedback_message")
    public String getEndRideFeedbackMessage() {
        return endRideFeedbackMessage;
    }

    @JsonProperty("van_is_here_notification_ts")
    public int getVanIsHereNotificationTs() {
        return vanIsHereNotificationTs;
    }

    /**
     * The method is not named like a getter, so the annotation is what ties it to
     * show_masked_phone for serialization.
     */
    @JsonProperty("show_masked_phone")
    public boolean showMaskedPhone() {
        return showMaskedPhone;
    }
}
