/*
 * Callback receiving a HeartbeatResponse with an outside-city flag, or an APIError.
 */
package via.rider.callbacks.map;

import via.rider.frontend.response.HeartbeatResponse;
import via.rider.infra.frontend.error.APIError;

public interface ResultCallback {
    void onDone(HeartbeatResponse response, boolean isOutsideCity);
    void onError2(APIError error);
}
