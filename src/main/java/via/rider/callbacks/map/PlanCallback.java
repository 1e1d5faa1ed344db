/*
 * Callback receiving a CancellationDetailsResponse on success or an APIError on failure.
 */
package via.rider.callbacks.map;

import via.rider.frontend.response.CancellationDetailsResponse;
import via.rider.infra.frontend.error.APIError;

public interface PlanCallback {

    void onSuccess(CancellationDetailsResponse response);

    void onError(APIError error);

}
