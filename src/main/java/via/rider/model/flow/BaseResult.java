package via.rider.model.flow;

import via.rider.frontend.booking.result.ResultDetail;

/**
 * Represents base result to return from a process.
 */
public abstract class BaseResult {

    /**
     * Represents whether processing was successful.
     */
    private boolean enabled;

    /**
     * Potentially contains any additional info necessary during result handling.
     * @see ResultDetail
     */
    private ResultDetail detail;


    /**
     * Create new result.
     * @param enabled whether processing was successful.
     * @param detail additional info.
     */
    public BaseResult(boolean enabled, ResultDetail detail) {
        this.enabled = enabled;
        this.detail = detail;
    }


    /**
     * Null whenever the result was built without detail, as the single-argument DefaultResult
     * constructor does.
     */
    public ResultDetail getDetail() {
        return detail;
    }

    /**
     * True only when the creating process passed success; nothing here changes it after
     * construction.
     */
    public boolean isEnabled() {
        return enabled;
    }
}
