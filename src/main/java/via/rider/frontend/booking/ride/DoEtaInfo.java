/*
 * Pairs the list of dropoff-ETA text options with the flag read from do_eta_predicated_by_algo;
 * Jackson fills both through the constructor.
 */
package via.rider.frontend.booking.ride;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

/**
 * Dropoff-ETA texts of a proposal and whether they were predicted by the algorithm.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class DoEtaInfo implements Serializable {
    private final List<DoEtaText> doEtaTexts;
    private final boolean doEtaPredicatedByAlgo;

    @JsonCreator
    public DoEtaInfo(@JsonProperty("do_eta_texts") final List<DoEtaText> doEtaTexts,
                     @JsonProperty("do_eta_predicated_by_algo") final boolean doEtaPredicatedByAlgo) {
        // The list is stored as passed, not copied, so getDoEtaTexts returns that same instance;
        // it is null when do_eta_texts is absent.
        this.doEtaTexts = doEtaTexts;
        // An absent flag deserializes to false and is still written out, since it is primitive.
        this.doEtaPredicatedByAlgo = doEtaPredicatedByAlgo;
    }

    @JsonProperty("do_eta_texts")
    public List<DoEtaText> getDoEtaTexts() {
        return doEtaTexts;
    }

    @JsonProperty("do_eta_predicated_by_algo")
    public boolean isDoEtaPredicatedByAlgo() {
        return doEtaPredicatedByAlgo;
    }
}
