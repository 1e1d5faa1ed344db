/*
 * Callback receiving a non-null SsoLoginUrlResponse on success, or an APIError on failure.
 */
package via.rider.callbacks;

import androidx.annotation.NonNull;

import via.rider.frontend.response.SsoLoginUrlResponse;
import via.rider.infra.frontend.error.APIError;

public interface SubscriptionCallback {
    void onSuccess(@NonNull SsoLoginUrlResponse response);
    void onError(APIError error);
}
