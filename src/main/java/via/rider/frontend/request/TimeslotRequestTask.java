/*
 * Builds a prescheduled-timeslot lookup. The constructor copies credentials, city, client details,
 * both end points and the timeslot method string into a PrescheduledTimeslotsRequest. createCall
 * routes that body to ViaApi.getPrescheduledTimeslots, whose answer is a PrescheduledSelection.
 */
package via.rider.frontend.request;

import retrofit2.Call;

import via.rider.frontend.ViaApi;
import via.rider.frontend.booking.location.GeoPoint;
import via.rider.frontend.request.concession.PrescheduledTimeslotsRequest;
import via.rider.frontend.response.PrescheduledSelection;
import via.rider.frontend.ride.auth.BookingRequest;
import via.rider.frontend.ride.client.ClientDetails;
import via.rider.infra.frontend.BaseRequest;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/**
 * Fetches the time slots a ride between two points can be scheduled in, by one method
 * (/ops/rider/proposal/prescheduled/timeslots).
 */
public class TimeslotRequestTask extends BaseRequest<PrescheduledSelection, PrescheduledTimeslotsRequest> {

    public TimeslotRequestTask(BookingRequest credentials,
                               Long cityId,
                               ClientDetails clientDetails,
                               GeoPoint origin,
                               GeoPoint destination,
                               String timeslotMethod,
                               ResponseListener<? super PrescheduledSelection> responseListener,
                               ErrorListener errorListener) {
        // Every argument is passed straight through with no null checks or defaults. Origin,
        // destination and timeslotMethod reach the body exactly as given, and the method string is
        // not checked against any set of values here.
        super(new PrescheduledTimeslotsRequest(credentials, cityId, clientDetails, origin, destination, timeslotMethod), responseListener, errorListener);
    }

    @Override
    protected Call<PrescheduledSelection> createCall(PrescheduledTimeslotsRequest request) {
        return getApi(ViaApi.class).getPrescheduledTimeslots(request);
    }
}
