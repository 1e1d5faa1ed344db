/*
 * Adds explanation text to an account field key, both read from JSON. The key goes through the
 * parent constructor, so the inherited getKey returns it, while the text stays in this class.
 */
package via.rider.frontend.account;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class DisabledAccountField extends AccountFieldKey {
    @JsonProperty("explanation_text")
    private String mExplanationText;

    @JsonCreator
    public DisabledAccountField(@JsonProperty("key") final String key, @JsonProperty("explanation_text") final String explanationText) {
        super(key);
        mExplanationText = explanationText;
    }

    @JsonProperty("explanation_text")
    public String getExplanationText() {
        return mExplanationText;
    }
}
