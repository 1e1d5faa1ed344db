/*
 * Callback receiving an AccountResponse on success or an APIError on failure.
 */
package via.rider.callbacks.map;

import via.rider.frontend.response.AccountResponse;
import via.rider.infra.frontend.error.APIError;

public interface PersonasCallback {

    void onSuccess(AccountResponse response);

    void onError(APIError error);
}
