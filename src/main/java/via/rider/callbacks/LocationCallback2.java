/*
 * Callback reporting either a LocationResponse on success or the Throwable on failure.
 */
package via.rider.callbacks;

import via.rider.frontend.response.LocationResponse;

public interface LocationCallback2 {

    void onSuccess(LocationResponse response);

    void onFailure(Throwable t);

}
