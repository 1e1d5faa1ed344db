/*
 * Puts a series id, its new timeslot and series details, with the rider's credentials, city and
 * app details, into a RecurringEditRequest and sends it to ViaApi.editRecurringPreScheduledRide;
 * the reply is typed ProposalUpdate.
 */
package via.rider.frontend.request;

import retrofit2.Call;

import via.rider.frontend.ViaApi;
import via.rider.frontend.request.concession.RecurringEditRequest;
import via.rider.frontend.response.ProposalUpdate;
import via.rider.frontend.ride.auth.BookingRequest;
import via.rider.frontend.ride.client.ClientDetails;
import via.rider.frontend.ride.model.prescheduled.RecurringSeriesDetails;
import via.rider.frontend.ride.model.prescheduled.RideTimeslot;
import via.rider.infra.frontend.BaseRequest;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/**
 * Moves a series booked ahead to a new timeslot (/ops/rider/proposal/prescheduled/recurring/edit).
 */
public class EditPrescheduledRideRequest extends BaseRequest<ProposalUpdate, RecurringEditRequest> {

    public EditPrescheduledRideRequest(BookingRequest credentials,
                                       Long cityId,
                                       ClientDetails clientDetails,
                                       Long seriesId,
                                       RideTimeslot timeslot,
                                       RecurringSeriesDetails seriesDetails,
                                       ResponseListener<? super ProposalUpdate> responseListener,
                                       ErrorListener errorListener) {
        // credentials must not be null: getId() is called on it directly to fill the rider id
        // slot, unlike the null-checked reads in the other requests here. The body's order
        // (timeslot and series details before rider id, client details and series id) differs from
        // the constructor's, and its last slot is always null.
        super(new RecurringEditRequest(credentials, cityId, timeslot, seriesDetails, credentials.getId(), clientDetails, seriesId, null),
                responseListener, errorListener);
    }

    @Override
    protected Call<ProposalUpdate> createCall(RecurringEditRequest request) {
        // Builds the Retrofit Call for the recurring edit endpoint; it is sent only when executed
        // or enqueued.
        return getApi(ViaApi.class).editRecurringPreScheduledRide(request);
    }
}
