/*
 * Callback receiving an AccountInfoResponse on success or an APIError on failure.
 */
package via.rider.callbacks.map;

import via.rider.frontend.response.AccountInfoResponse;
import via.rider.infra.frontend.error.APIError;

public interface AccountCallback {
    void onSuccess(AccountInfoResponse response);
    void onError(APIError error);
}
