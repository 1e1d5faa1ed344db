/*
 * Callback that receives either a RideResponse or an APIError.
 */
package via.rider.callbacks;

import via.rider.frontend.response.RideResponse;
import via.rider.infra.frontend.error.APIError;

public interface RideResponseCallback {

    void onResponse(RideResponse response);

    void onError(APIError error);

}
