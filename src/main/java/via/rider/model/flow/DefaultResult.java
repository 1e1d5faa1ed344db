package via.rider.model.flow;

import via.rider.frontend.booking.result.ResultDetail;

/**
 * Represents default(simplest) result.
 */
public class DefaultResult extends BaseResult {

    /**
     * Create new result.
     * @param enabled whether processing was successful.
     * @param detail additional info.
     */
    public DefaultResult(boolean enabled, ResultDetail detail) {
        // Adds nothing to BaseResult; it exists so the abstract base can be instantiated directly.
        super(enabled, detail);
    }


    /**
     * Create new result.
     * @param enabled whether processing was successful.
     */
    public DefaultResult(boolean enabled) {
        // Detail stays null, so callers of getDetail must handle a missing value.
        super(enabled, null);
    }
}
