/*
 * Callback receiving a RideCancelResponse on success or an APIError on failure.
 */
package via.rider.callbacks.map;

import via.rider.frontend.response.RideCancelResponse;
import via.rider.infra.frontend.error.APIError;

public interface RouteCallback {
    void onSuccess(RideCancelResponse response);
    void onError(APIError error);
}
