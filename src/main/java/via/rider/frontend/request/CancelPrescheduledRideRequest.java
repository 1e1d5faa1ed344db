/*
 * Wraps the credentials, city, client details, a series id and one scheduled ride id in a
 * RecurringCancelRequest and maps it to the cancelRecurringPreScheduledRide call of ViaApi,
 * answered by a RecurringCancelResponse.
 */
package via.rider.frontend.request;

import retrofit2.Call;

import via.rider.frontend.ViaApi;
import via.rider.frontend.request.concession.RecurringCancelRequest;
import via.rider.frontend.response.RecurringCancelResponse;
import via.rider.frontend.ride.auth.BookingRequest;
import via.rider.frontend.ride.client.ClientDetails;
import via.rider.infra.frontend.BaseRequest;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/**
 * Cancels one ride of a series booked ahead (/ops/rider/proposal/prescheduled/recurring/cancel).
 */
public class CancelPrescheduledRideRequest extends BaseRequest<RecurringCancelResponse, RecurringCancelRequest> {

    public CancelPrescheduledRideRequest(BookingRequest credentials,
                                         Long cityId,
                                         ClientDetails clientDetails,
                                         Long seriesId,
                                         Long prescheduledRideId,
                                         ResponseListener<? super RecurringCancelResponse> responseListener,
                                         ErrorListener errorListener) {
        // Values keep their parameter order; cityId, seriesId and prescheduledRideId are all Long,
        // so passing them in the wrong order compiles but sends the wrong ids.
        super(new RecurringCancelRequest(credentials, cityId, clientDetails, seriesId, prescheduledRideId), responseListener, errorListener);
    }

    @Override
    protected Call<RecurringCancelResponse> createCall(RecurringCancelRequest request) {
        return getApi(ViaApi.class).cancelRecurringPreScheduledRide(request);
    }
}
