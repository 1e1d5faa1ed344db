/*
 * Assembles a PrescheduledProposalRequest from the chosen proposal, the scheduled ride, its time
 * slot and its series details, and maps it to the bookRecurringPreScheduledRide call of ViaApi;
 * the answer is parsed as a ProposalUpdate.
 */
package via.rider.frontend.request;

import retrofit2.Call;

import via.rider.frontend.ViaApi;
import via.rider.frontend.request.concession.PrescheduledProposalRequest;
import via.rider.frontend.response.ProposalUpdate;
import via.rider.frontend.ride.auth.BookingRequest;
import via.rider.frontend.ride.client.ClientDetails;
import via.rider.frontend.ride.model.prescheduled.RecurringSeriesDetails;
import via.rider.frontend.ride.model.prescheduled.RideTimeslot;
import via.rider.infra.frontend.BaseRequest;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/**
 * Books a scheduled (possibly recurring) ride from the proposal the rider chose
 * (/ops/rider/proposal/prescheduled/recurring/book).
 */
public class BookPrescheduledRecurringRideRequest extends BaseRequest<ProposalUpdate, PrescheduledProposalRequest> {

    public BookPrescheduledRecurringRideRequest(BookingRequest credentials,
                                                Long cityId,
                                                String proposalUUID,
                                                Long prescheduledRideId,
                                                RideTimeslot rideTimeslot,
                                                RecurringSeriesDetails recurringSeriesDetails,
                                                Long riderId,
                                                ClientDetails clientDetails,
                                                ResponseListener<? super ProposalUpdate> responseListener,
                                                ErrorListener errorListener) {
        // All eight values go to PrescheduledProposalRequest in parameter order. cityId,
        // prescheduledRideId and riderId are all Long, so a swap among them compiles silently.
        // Unlike AvailablePaymentMethodsRequest, this class takes the rider id from the caller
        // rather than from the credentials.
        super(new PrescheduledProposalRequest(credentials, cityId, proposalUUID, prescheduledRideId, rideTimeslot, recurringSeriesDetails, riderId, clientDetails), responseListener, errorListener);
    }

    @Override
    protected Call<ProposalUpdate> createCall(PrescheduledProposalRequest request) {
        return getApi(ViaApi.class).bookRecurringPreScheduledRide(request);
    }
}
