/*
 * Sends a set-concession request for a rider in a city and exposes the outcome as LiveData of
 * Resource through NetworkBoundResource. Each loadTicketDetails call builds a new fetcher, so
 * every call issues its own request and nothing is cached here.
 */
package via.rider.components.ticket

import androidx.lifecycle.LiveData
import via.rider.frontend.ride.auth.BookingRequest
import via.rider.frontend.ride.client.ClientDetails
import via.rider.frontend.request.TicketDetailsRequest
import via.rider.frontend.response.SetConcessionResponse
import via.rider.infra.frontend.BaseRequest
import via.rider.infra.frontend.repository.core.NetworkBoundResource
import via.rider.infra.frontend.repository.core.NetworkResourceBinder
import via.rider.infra.frontend.repository.core.Resource

internal class TicketDetailsRepository {

    /**
     * Nullable ids and details are forwarded unchanged, with no checks, while concessionId and
     * enable are always sent as given.
     */
    fun loadTicketDetails(
        bookingRequest: BookingRequest?,
        cityId: Long?,
        clientDetails: ClientDetails?,
        riderId: Long?,
        concessionId: Int,
        enable: Boolean
    ): LiveData<Resource<SetConcessionResponse>> {
        return TicketDetailsFetcher(bookingRequest, cityId, clientDetails, riderId, concessionId, enable).asLiveData()
    }

    private class TicketDetailsFetcher(
        private val bookingRequest: BookingRequest?,
        private val cityId: Long?,
        private val clientDetails: ClientDetails?,
        private val riderId: Long?,
        private val concessionId: Int,
        private val enable: Boolean
    ) : NetworkBoundResource<SetConcessionResponse>() {

        /**
         * The getter builds a new binder on each access. The binder captures the fetcher's
         * constructor values, so createCall always sends exactly what loadTicketDetails received.
         */
        override val networkBinder: NetworkResourceBinder<SetConcessionResponse> get() {
            return object : NetworkResourceBinder<SetConcessionResponse> {
                override fun createCall(): BaseRequest<SetConcessionResponse, *> {
                    return TicketDetailsRequest(bookingRequest, cityId, clientDetails, riderId, concessionId, enable)
                }
            }
        }
    }
}
