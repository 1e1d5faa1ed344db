/*
 * Fetches a stop's timetable. The constructor wraps credentials, city, client details, the poiId
 * and the origin and destination points in a timetable body, and createCall maps it to the ViaApi
 * public transport timetable call.
 */
package via.rider.frontend.request;

import retrofit2.Call;
import via.rider.frontend.ViaApi;
import via.rider.frontend.booking.location.GeoPoint;
import via.rider.frontend.request.concession.TimetableRequest;
import via.rider.frontend.response.PublicTransportTimetableResponse;
import via.rider.frontend.ride.auth.BookingRequest;
import via.rider.frontend.ride.client.ClientDetails;
import via.rider.infra.frontend.BaseRequest;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/**
 * The departures from a public transport stop (/public_transit/timetable/get), with the rider's
 * walk to it from the origin and each ride's arrival at the destination.
 */
public class PublicTransportTimetableRequest extends BaseRequest<PublicTransportTimetableResponse, TimetableRequest> {

    public PublicTransportTimetableRequest(BookingRequest credentials, Long cityId, ClientDetails clientDetails, Long poiId,
                                           GeoPoint origin, GeoPoint destination,
                                           ResponseListener<? super PublicTransportTimetableResponse> responseListener,
                                           ErrorListener errorListener) {
        // Every argument goes into the body in the order the constructor takes it. Origin and
        // destination are both GeoPoints, so the compiler does not check their order at call
        // sites.
        super(new TimetableRequest(credentials, cityId, clientDetails, poiId, origin, destination), responseListener, errorListener);
    }

    @Override
    protected Call<PublicTransportTimetableResponse> createCall(TimetableRequest request) {
        return getApi(ViaApi.class).getPublicTransportTimetable(request);
    }
}
