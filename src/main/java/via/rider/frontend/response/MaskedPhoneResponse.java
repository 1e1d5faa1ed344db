/*
 * Returns a masked phone string next to the uuid kept by the base response. The string is stored
 * as sent and is left out of output JSON when null.
 */
package via.rider.frontend.response;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.infra.frontend.response.BaseResponse;

/**
 * Answer of /ops/rider/maskedphone.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class MaskedPhoneResponse extends BaseResponse {
    private final String maskedPhone;

    @JsonCreator
    public MaskedPhoneResponse(@JsonProperty("uuid") final String uuid,
                               @JsonProperty("masked_phone") final String maskedPhone) {
        super(uuid);
        this.maskedPhone = maskedPhone;
    }

    @JsonProperty("masked_phone")
    public String getMaskedPhone() {
        return maskedPhone;
    }
}
