/*
 * Holds the details of one booked ride as read from and written to JSON: the rider, driver and
 * van, the stops, the cost, the ride's display texts and the pickup time window. The @JsonCreator
 * constructor fills every field from a snake_case key. The getters carry the same keys, so writing
 * an instance back out gives the same key names. Only duration and timeDisplayType can change
 * after construction, through their setters; every other value stays as the constructor left it.
 */
package via.rider.frontend.booking.ride;

import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

import via.rider.frontend.booking.driver.DriverInfo;
import via.rider.frontend.booking.location.Location2;
import via.rider.frontend.booking.van.VanInfo;

public class RideInfo2 implements Serializable {
    /**
     * The one field with no constructor parameter, so it stays null until setDuration is called.
     */
    private String duration;
    private final Long riderId;
    private final Long driverId;
    private final Long vanId;
    private final Integer passengers;
    private final VanInfo vanInfo;
    private final DriverInfo driverInfo;
    private final Location2 origin;
    private final Location2 destination;
    private final RideStop pickup;
    private final RideStop dropoff;
    private final Integer rideCost;
    private final String rideCostAsString;
    private final String buyMoreCredit;
    private final String tollRoadText;
    /**
     * Not final, but nothing in this class reassigns it after the constructor.
     */
    private PersonalMeter personalMeter;
    /**
     * The m-prefixed fields are exposed through getters without the prefix, for example mGsvLat
     * through getGsvLat. The boolean fields are primitives, so a key missing from the JSON reads
     * as false rather than null.
     */
    private final boolean mShowGsvInBoardingPass;
    /**
     * Heading, latitude and longitude are boxed and each can be null on its own, whatever the show
     * flag says.
     */
    private final Double mGsvHeading;
    private final Double mGsvLat;
    private final Double mGsvLng;
    private boolean mShowTipping;
    private final boolean shouldShowBookingConfirmation;
    private final String bookingPickupHeader;
    private final String bookingEtaHeader;
    private final String bookingCostHeader;

    /**
     * Boxed, so it is null when the key is absent; there is no default of zero.
     */
    private final Integer secondsToNoShow;
    private final String header;
    private final String nearStartPointText;
    private final String nearEndPointText;
    private final DriverState driverState;
    private final PublicTransportInfo publicTransportInfo;
    private final boolean showWalkToDestination;
    private final Integer mOriginalPrice;
    private final String mOriginalPriceAsString;
    private String cancelRideButtonText;
    private String boardRideButtonText;
    private final String frequencyStr;
    /**
     * Stored as passed in, so getFrequency returns this same list object and changes made through
     * it show here. The text in frequencyStr is kept separately and is never derived from this
     * list.
     */
    private final List<Frequency> frequency;
    /**
     * Starts as the server's value and can be replaced later through setTimeDisplayType.
     */
    private TimeDisplayType timeDisplayType;
    private final Long pickupStartTs;
    private final Long pickupEndTs;

    /**
     * Jackson matches each JSON key to its annotated parameter, so the order of keys in the input
     * does not matter. The names in the annotations, not the parameter names, fix the wire format.
     * A key missing from the input gives null for object types and false for the boolean
     * parameters. Because the class is Serializable, Java serialization of an instance also needs
     * every nested type held here to be Serializable.
     */
    @JsonCreator
    public RideInfo2(@JsonProperty("rider_id") Long riderId,
                     @JsonProperty("driver_id") Long driverId,
                     @JsonProperty("van_id") Long vanId,
                     @JsonProperty("n_passengers") Integer passengers,
                     @JsonProperty("van_info") VanInfo vanInfo,
                     @JsonProperty("driver_info") DriverInfo driverInfo,
                     @JsonProperty("origin") Location2 origin,
                     @JsonProperty("destination") Location2 destination,
                     @JsonProperty("pickup") RideStop pickup,
                     @JsonProperty("dropoff") RideStop dropoff,
                     @JsonProperty("ride_cost") Integer rideCost,
                     @JsonProperty("ride_cost_str") String rideCostAsString,
                     @JsonProperty("buy_more_credit_str") String buyMoreCredit,
                     @JsonProperty("toll_road_text") String tollRoadText,
                     @JsonProperty("personal_meter") PersonalMeter personalMeter,
                     @JsonProperty("show_gsv_in_boarding_pass") boolean mShowGsvInBoardingPass,
                     @JsonProperty("gsv_heading") Double mGsvHeading,
                     @JsonProperty("gsv_lat") Double mGsvLat,
                     @JsonProperty("gsv_lng") Double mGsvLng,
                     @JsonProperty("show_tipping") boolean mShowTipping,
                     @JsonProperty("should_show_booking_confirmation") boolean shouldShowBookingConfirmation,
                     @JsonProperty("booking_pickup_header") String bookingPickupHeader,
                     @JsonProperty("booking_eta_header") String bookingEtaHeader,
                     @JsonProperty("booking_cost_header") String bookingCostHeader,
                     @JsonProperty("seconds_to_no_show") Integer secondsToNoShow,
                     @JsonProperty("header") String header,
                     @JsonProperty("driver_state") DriverState driverState,
                     @JsonProperty("near_start_point_text") String nearStartPointText,
                     @JsonProperty("near_end_point_text") String nearEndPointText,
                     @JsonProperty("public_transport_info") PublicTransportInfo publicTransportInfo,
                     @JsonProperty("show_walk_to_destination") boolean showWalkToDestination,
                     @JsonProperty("original_price") Integer mOriginalPrice,
                     @JsonProperty("original_price_str") String mOriginalPriceAsString,
                     @JsonProperty("cancel_ride_button_text") String cancelRideButtonText,
                     @JsonProperty("board_ride_button_text") String boardRideButtonText,
                     @JsonProperty("frequency_str") String frequencyStr,
                     @JsonProperty("frequency") List<Frequency> frequency,
                     @JsonProperty("time_display_type") TimeDisplayType timeDisplayType,
                     @JsonProperty("pickup_start_ts") Long pickupStartTs,
                     @JsonProperty("pickup_end_ts") Long pickupEndTs) {
        this.riderId = riderId;
        this.driverId = driverId;
        this.vanId = vanId;
        this.passengers = passengers;
        this.vanInfo = vanInfo;
        this.driverInfo = driverInfo;
        this.origin = origin;
        this.destination = destination;
        this.pickup = pickup;
        this.dropoff = dropoff;
        this.rideCost = rideCost;
        this.rideCostAsString = rideCostAsString;
        this.buyMoreCredit = buyMoreCredit;
        this.tollRoadText = tollRoadText;
        this.personalMeter = personalMeter;
        this.mShowGsvInBoardingPass = mShowGsvInBoardingPass;
        this.mGsvHeading = mGsvHeading;
        this.mGsvLat = mGsvLat;
        this.mGsvLng = mGsvLng;
        this.mShowTipping = mShowTipping;
        this.shouldShowBookingConfirmation = shouldShowBookingConfirmation;
        this.bookingPickupHeader = bookingPickupHeader;
        this.bookingEtaHeader = bookingEtaHeader;
        this.bookingCostHeader = bookingCostHeader;
        this.secondsToNoShow = secondsToNoShow;
        this.header = header;
        this.nearStartPointText = nearStartPointText;
        this.nearEndPointText = nearEndPointText;
        this.driverState = driverState;
        this.publicTransportInfo = publicTransportInfo;
        this.showWalkToDestination = showWalkToDestination;
        this.mOriginalPrice = mOriginalPrice;
        this.mOriginalPriceAsString = mOriginalPriceAsString;
        this.cancelRideButtonText = cancelRideButtonText;
        this.boardRideButtonText = boardRideButtonText;
        this.frequencyStr = frequencyStr;
        this.frequency = frequency;
        this.timeDisplayType = timeDisplayType;
        this.pickupStartTs = pickupStartTs;
        this.pickupEndTs = pickupEndTs;
    }

    @JsonProperty("board_ride_button_text")
    public String getBoardRideButtonText() {
        return boardRideButtonText;
    }

    @JsonProperty("booking_cost_header")
    public String getBookingCostHeader() {
        return bookingCostHeader;
    }

    @JsonProperty("booking_eta_header")
    public String getBookingEtaHeader() {
        return bookingEtaHeader;
    }

    @JsonProperty("booking_pickup_header")
    public String getBookingPickupHeader() {
        return bookingPickupHeader;
    }

    @JsonProperty("buy_more_credit_str")
    public String getBuyMoreCredit() {
        return buyMoreCredit;
    }

    @JsonProperty("cancel_ride_button_text")
    public String getCancelRideButtonText() {
        return cancelRideButtonText;
    }

    @JsonProperty("destination")
    public Location2 getDestination() {
        return destination;
    }

    @JsonProperty("driver_id")
    public Long getDriverId() {
        return driverId;
    }

    @JsonProperty("driver_info")
    public DriverInfo getDriverInfo() {
        return driverInfo;
    }

    /**
     * May return null, so callers have to check before they use the driver state.
     */
    @Nullable
    @JsonProperty("driver_state")
    public DriverState getDriverState() {
        return driverState;
    }

    @JsonProperty("dropoff")
    public RideStop getDropoff() {
        return dropoff;
    }

    /**
     * Unlike the other getters it has no key annotation, so when it is written out its name comes
     * from the method name.
     */
    public String getDuration() {
        return duration;
    }

    /**
     * Null when the key is absent, and the same list reference the constructor received.
     */
    @Nullable
    @JsonProperty("frequency")
    public List<Frequency> getFrequency() {
        return frequency;
    }

    @Nullable
    @JsonProperty("frequency_str")
    public String getFrequencyStr() {
        return frequencyStr;
    }

    @JsonProperty("gsv_heading")
    public Double getGsvHeading() {
        return mGsvHeading;
    }

    @JsonProperty("gsv_lat")
    public Double getGsvLat() {
        return mGsvLat;
    }

    @JsonProperty("gsv_lng")
    public Double getGsvLng() {
        return mGsvLng;
    }

    @JsonProperty("header")
    public String getHeader() {
        return header;
    }

    @JsonProperty("near_end_point_text")
    public String getNearEndPointText() {
        return nearEndPointText;
    }

    @JsonProperty("near_start_point_text")
    public String getNearStartPointText() {
        return nearStartPointText;
    }

    @JsonProperty("origin")
    public Location2 getOrigin() {
        return origin;
    }

    @JsonProperty("original_price")
    public Integer getOriginalPrice() {
        return mOriginalPrice;
    }

    @JsonProperty("original_price_str")
    public String getOriginalPriceAsString() {
        return mOriginalPriceAsString;
    }

    @JsonProperty("n_passengers")
    public Integer getPassengers() {
        return passengers;
    }

    @JsonProperty("personal_meter")
    public PersonalMeter getPersonalMeter() {
        return personalMeter;
    }

    @JsonProperty("pickup")
    public RideStop getPickup() {
        return pickup;
    }

    @JsonProperty("pickup_end_ts")
    public Long getPickupEndTs() {
        return pickupEndTs;
    }

    @JsonProperty("pickup_start_ts")
    public Long getPickupStartTs() {
        return pickupStartTs;
    }

    @JsonProperty("public_transport_info")
    public PublicTransportInfo getPublicTransportInfo() {
        return publicTransportInfo;
    }

    @JsonProperty("ride_cost")
    public Integer getRideCost() {
        return rideCost;
    }

    @JsonProperty("ride_cost_str")
    public String getRideCostAsString() {
        return rideCostAsString;
    }

    @JsonProperty("rider_id")
    public Long getRiderId() {
        return riderId;
    }

    @JsonProperty("seconds_to_no_show")
    public Integer getSecondsToNoShow() {
        return secondsToNoShow;
    }

    /**
     * Uses a get prefix on a boolean. It still maps to its key because the annotation names the
     * key explicitly.
     */
    @JsonProperty("should_show_booking_confirmation")
    public boolean getShouldShowBookingConfirmation() {
        return shouldShowBookingConfirmation;
    }

    @Nullable
    @JsonProperty("time_display_type")
    public TimeDisplayType getTimeDisplayType() {
        return timeDisplayType;
    }

    @JsonProperty("toll_road_text")
    public String getTollRoadText() {
        return tollRoadText;
    }

    @JsonProperty("van_id")
    public Long getVanId() {
        return vanId;
    }

    @JsonProperty("van_info")
    public VanInfo getVanInfo() {
        return vanInfo;
    }

    /**
     * The is-getters expose the primitive flags, which are false whenever the source JSON left
     * them out.
     */
    @JsonProperty("show_gsv_in_boarding_pass")
    public boolean isShowGsvInBoardingPass() {
        return mShowGsvInBoardingPass;
    }

    @JsonProperty("show_tipping")
    public boolean isShowTipping() {
        return mShowTipping;
    }

    @JsonProperty("show_walk_to_destination")
    public boolean isShowWalkToDestination() {
        return showWalkToDestination;
    }

    /**
     * The only way to give duration a value, since the constructor never sets it.
     */
    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setTimeDisplayType(TimeDisplayType timeDisplayType) {
        this.timeDisplayType = timeDisplayType;
    }
}
