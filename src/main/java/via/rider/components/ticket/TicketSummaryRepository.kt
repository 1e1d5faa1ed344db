/*
 * Follows the same pattern as the details repository but fetches a GetConcessionsResponse through
 * TicketSummaryRequest. TicketViewModel observes the returned LiveData and turns its statuses into
 * progress, data and error callbacks.
 */
package via.rider.components.ticket

import androidx.lifecycle.LiveData
import via.rider.frontend.ride.auth.BookingRequest
import via.rider.frontend.ride.client.ClientDetails
import via.rider.frontend.request.TicketSummaryRequest
import via.rider.frontend.response.GetConcessionsResponse
import via.rider.infra.frontend.BaseRequest
import via.rider.infra.frontend.repository.core.NetworkBoundResource
import via.rider.infra.frontend.repository.core.NetworkResourceBinder
import via.rider.infra.frontend.repository.core.Resource

/**
 * Loads a rider's concession summary in a city; each call creates a new fetcher and issues
 * its own request.
 */
internal class TicketSummaryRepository {

    fun loadTicketSummary(
        bookingRequest: BookingRequest?,
        cityId: Long?,
        clientDetails: ClientDetails?,
        riderId: Long?
    ): LiveData<Resource<GetConcessionsResponse>> {
        // Arguments are passed to the request as they are, and null ids are not rejected here.
        return TicketSummaryFetcher(bookingRequest, cityId, clientDetails, riderId).asLiveData()
    }

    private class TicketSummaryFetcher(
        private val bookingRequest: BookingRequest?,
        private val cityId: Long?,
        private val clientDetails: ClientDetails?,
        private val riderId: Long?
    ) : NetworkBoundResource<GetConcessionsResponse>() {

        /**
         * A fresh binder is created on every access. Each binder's createCall builds a new
         * TicketSummaryRequest from the same captured arguments.
         */
        override val networkBinder: NetworkResourceBinder<GetConcessionsResponse> get() {
            return object : NetworkResourceBinder<GetConcessionsResponse> {
                override fun createCall(): BaseRequest<GetConcessionsResponse, *> {
                    return TicketSummaryRequest(bookingRequest, cityId, clientDetails, riderId)
                }
            }
        }
    }
}
