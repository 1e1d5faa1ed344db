package via.rider.components.ticket;

import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import via.rider.frontend.ride.auth.BookingRequest;
import via.rider.frontend.ride.client.ClientDetails;
import via.rider.frontend.response.GetConcessionsResponse;
import via.rider.frontend.response.SetConcessionResponse;

/**
 * The map screen's side of the concession ticket toggle: it asks which concessions the rider
 * holds, and turns one on or off, each answer delivered to the caller's lifecycle as progress,
 * data or error through the ticket view model.
 */
public class ConcessionController {

    private final TicketViewModel ticketViewModel;

    public ConcessionController(TicketViewModel ticketViewModel) {
        this.ticketViewModel = ticketViewModel;
    }

    public void fetchConcessions(BookingRequest authInfo, ClientDetails clientDetails, Long tenantId, Long riderId,
                                 LifecycleOwner owner, @Nullable Observer<Boolean> progressObserver,
                                 Observer<GetConcessionsResponse> observer, Observer<Exception> errorObserver) {
        ticketViewModel.observeTicketSummary(authInfo, tenantId, clientDetails, riderId, owner,
                progressObserver, observer, errorObserver);
    }

    public void setConcession(BookingRequest authInfo, ClientDetails clientDetails, Long tenantId, Long riderId,
                              int concessionId, boolean checked, LifecycleOwner owner, Observer<Boolean> progressObserver,
                              Observer<SetConcessionResponse> observer, Observer<Exception> errorObserver) {
        ticketViewModel.observeTicketDetails(authInfo, tenantId, clientDetails, riderId, concessionId, checked, owner,
                progressObserver, observer, errorObserver);
    }
}
