/*
 * Callback receiving a DetailsResponse on success or an APIError on failure.
 */
package via.rider.callbacks.map;

import via.rider.frontend.response.DetailsResponse;
import via.rider.infra.frontend.error.APIError;

public interface DetailsCallback {
    void onError(APIError error);

    void onSuccess(DetailsResponse response);
}
