/*
 * Callback that receives either a ConfigurationResponse2 result or an APIError.
 */
package via.rider.callbacks;

import via.rider.frontend.response.ConfigurationResponse2;
import via.rider.infra.frontend.error.APIError;

public interface PriceCallback {

    void onResult(ConfigurationResponse2 response);

    void onError(APIError error);

}
