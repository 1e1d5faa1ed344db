package via.rider.eventbus.event;

import via.rider.infra.frontend.error.APIError;

/**
 * Posted (sticky) when loading the tipping information failed.
 */
public class TippingErrorEvent {

    private final APIError error;

    public TippingErrorEvent(APIError error) {
        this.error = error;
    }

    public APIError getError() {
        return error;
    }
}
