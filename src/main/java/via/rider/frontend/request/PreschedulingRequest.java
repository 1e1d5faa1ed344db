/*
 * Asks which scheduling methods apply to a trip. The constructor wraps credentials, city, client
 * details and the two GeoPoints in a timeslots-methods body, and createCall maps it to the ViaApi
 * prescheduled timeslots methods call.
 */
package via.rider.frontend.request;

import retrofit2.Call;

import via.rider.frontend.ViaApi;
import via.rider.frontend.booking.location.GeoPoint;
import via.rider.frontend.request.concession.TimeslotsMethodsRequest;
import via.rider.frontend.response.PrescheduledTimeslotsMethodsResponse;
import via.rider.frontend.ride.auth.BookingRequest;
import via.rider.frontend.ride.client.ClientDetails;
import via.rider.infra.frontend.BaseRequest;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/**
 * Asks how a ride between two points may be scheduled: by departure, by arrival
 * (/rider/trip/timeslots_methods).
 */
public class PreschedulingRequest extends BaseRequest<PrescheduledTimeslotsMethodsResponse, TimeslotsMethodsRequest> {

    public PreschedulingRequest(BookingRequest credentials,
                                Long cityId,
                                ClientDetails clientDetails,
                                GeoPoint origin,
                                GeoPoint destination,
                                ResponseListener<? super PrescheduledTimeslotsMethodsResponse> responseListener,
                                ErrorListener errorListener) {
        // Origin and destination are passed in that order and share the GeoPoint type, so swapping
        // them at a call site still compiles but asks about the reverse trip. No null check is
        // made here.
        super(new TimeslotsMethodsRequest(credentials, cityId, clientDetails, origin, destination), responseListener, errorListener);
    }

    @Override
    protected Call<PrescheduledTimeslotsMethodsResponse> createCall(TimeslotsMethodsRequest request) {
        return getApi(ViaApi.class).getPrescheduledTimeslotsMethods(request);
    }
}
