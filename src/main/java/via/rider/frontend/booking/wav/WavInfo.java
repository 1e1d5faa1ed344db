/*
 * Says whether wheelchair-accessible vehicles are offered and carries the title to show for it.
 */
package via.rider.frontend.booking.wav;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * Whether wheelchair-accessible vehicles serve the rider's area, and the text shown for it.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class WavInfo implements Serializable {
    private final String wavTitle;
    /**
     * A primitive, so a missing wav_available reads as false under Jackson's defaults and is
     * always written out, since NON_NULL only drops nulls.
     */
    private final boolean wavAvailable;

    @JsonCreator
    public WavInfo(@JsonProperty("wav_title") final String wavTitle,
                   @JsonProperty("wav_available") final boolean wavAvailable) {
        this.wavTitle = wavTitle;
        this.wavAvailable = wavAvailable;
    }

    @JsonProperty("wav_title")
    public String getWavTitle() {
        return wavTitle;
    }

    /**
     * The explicit name keeps the written key as wav_available, matching the key the constructor
     * reads.
     */
    @JsonProperty("wav_available")
    public boolean isWavAvailable() {
        return wavAvailable;
    }
}
