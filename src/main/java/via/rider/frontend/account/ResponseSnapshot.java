/*
 * Immutable Jackson model of the "is_wav" and "wav_title" pair. The annotated constructor reads
 * both, the annotated getters write them back under the same names, and a null title is left out
 * of the output.
 */
package via.rider.frontend.account;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * Whether the rider needs a wheelchair-accessible vehicle and the title shown for it.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ResponseSnapshot implements Serializable {
    /**
     * Primitive, so an absent "is_wav" reads as false and the flag is always written.
     */
    private final boolean isWav;
    private final String wavTitle;

    @JsonCreator
    public ResponseSnapshot(@JsonProperty("is_wav") final boolean isWav,
                            @JsonProperty("wav_title") final String wavTitle) {
        this.isWav = isWav;
        this.wavTitle = wavTitle;
    }

    @JsonProperty("is_wav")
    public boolean isWav() {
        return isWav;
    }

    @JsonProperty("wav_title")
    public String getWavTitle() {
        return wavTitle;
    }
}
