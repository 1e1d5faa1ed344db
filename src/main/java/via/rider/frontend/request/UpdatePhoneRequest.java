/*
 * Builds a profile update. The constructor wraps the edited profile, credentials, city and client
 * details into a ProfileUpdateRequest, and createCall routes it to ViaApi.updateProfile.
 */
package via.rider.frontend.request;

import retrofit2.Call;

import via.rider.frontend.ViaApi;
import via.rider.frontend.account.AccountCreateRequest;
import via.rider.frontend.request.concession.ProfileUpdateRequest;
import via.rider.frontend.response.ProfileUpdateResponse;
import via.rider.frontend.ride.auth.BookingRequest;
import via.rider.frontend.ride.client.ClientDetails;
import via.rider.infra.frontend.BaseRequest;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/**
 * Saves the rider's changed profile, e.g. a new phone number (/account/rider/profile/update).
 */
public class UpdatePhoneRequest extends BaseRequest<ProfileUpdateResponse, ProfileUpdateRequest> {

    public UpdatePhoneRequest(BookingRequest credentials,
                              Long cityId,
                              AccountCreateRequest riderProfile,
                              ClientDetails clientDetails,
                              ResponseListener<? super ProfileUpdateResponse> responseListener,
                              ErrorListener errorListener) {
        // The profile is the account-package AccountCreateRequest, not the concession-package body
        // of the same name. It comes after clientDetails here, although it comes before
        // clientDetails in this constructor's parameters.
        super(new ProfileUpdateRequest(credentials, cityId, clientDetails, riderProfile), responseListener, errorListener);
    }

    @Override
    protected Call<ProfileUpdateResponse> createCall(ProfileUpdateRequest request) {
        return getApi(ViaApi.class).updateProfile(request);
    }
}
