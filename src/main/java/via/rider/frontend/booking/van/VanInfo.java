/*
 * The vehicle of a ride, described by id, license plate, color, model and a QR code number, all
 * read by Jackson through the constructor and written back under the same snake_case keys.
 */
package via.rider.frontend.booking.van;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * The vehicle of a ride.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class VanInfo implements Serializable {
    /**
     * Because vanId and qrCode are boxed, an absent van_id or qr_code stays null rather than 0,
     * and NON_NULL then leaves it out of the output.
     */
    private final Long vanId;
    private final String licensePlate;
    private final String color;
    private final String model;
    /**
     * qr_code is parsed as a JSON int, so a value beyond the int range, such as 3000000000, fails
     * to deserialize instead of being cut down.
     */
    private final Integer qrCode;

    @JsonCreator
    public VanInfo(@JsonProperty("van_id") final Long vanId,
                   @JsonProperty("license_plate") final String licensePlate,
                   @JsonProperty("color") final String color,
                   @JsonProperty("model") final String model,
                   @JsonProperty("qr_code") final Integer qrCode) {
        this.vanId = vanId;
        this.licensePlate = licensePlate;
        this.color = color;
        this.model = model;
        this.qrCode = qrCode;
    }

    @JsonProperty("van_id")
    public Long getVanId() {
        return vanId;
    }

    @JsonProperty("license_plate")
    public String getLicensePlate() {
        return licensePlate;
    }

    @JsonProperty("color")
    public String getColor() {
        return color;
    }

    @JsonProperty("model")
    public String getModel() {
        return model;
    }

    @JsonProperty("qr_code")
    public Integer getQrCode() {
        return qrCode;
    }
}
