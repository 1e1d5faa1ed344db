/*
 * Links ticket screens to the two repositories. Each observe call starts a fresh load and attaches
 * a private observer bound to the owner's lifecycle. That observer turns each Resource status into
 * the caller's callbacks. LOADING sends progress true. SUCCESS sends progress false and then the
 * data, which may be null. ERROR sends progress false and then the exception. The view model holds
 * no other state, so repeated calls stack up new requests and observers.
 */
package via.rider.components.ticket

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import via.rider.frontend.ride.auth.BookingRequest
import via.rider.frontend.ride.client.ClientDetails
import via.rider.frontend.response.GetConcessionsResponse
import via.rider.frontend.response.SetConcessionResponse
import via.rider.infra.frontend.repository.core.Resource
import via.rider.infra.frontend.repository.core.Status

internal class TicketViewModel : ViewModel() {

    private val detailsRepository = TicketDetailsRepository()

    private val summaryRepository = TicketSummaryRepository()

    fun observeTicketDetails(
        bookingRequest: BookingRequest?,
        cityId: Long?,
        clientDetails: ClientDetails?,
        riderId: Long?,
        concessionId: Int,
        enable: Boolean,
        owner: LifecycleOwner,
        progressObserver: Observer<Boolean>,
        observer: Observer<SetConcessionResponse?>,
        errorObserver: Observer<Exception>
    ) {
        // Every call starts a new request, and the attached observer stops when owner's lifecycle
        // is destroyed.
        detailsRepository.loadTicketDetails(bookingRequest, cityId, clientDetails, riderId, concessionId, enable).observe(
            owner,
            TicketDetailsObserver(
                progressObserver,
                observer,
                errorObserver
            )
        )
    }

    fun observeTicketSummary(
        bookingRequest: BookingRequest?,
        cityId: Long?,
        clientDetails: ClientDetails?,
        riderId: Long?,
        owner: LifecycleOwner,
        progressObserver: Observer<Boolean?>?,
        observer: Observer<GetConcessionsResponse?>,
        errorObserver: Observer<Exception>
    ) {
        summaryRepository.loadTicketSummary(bookingRequest, cityId, clientDetails, riderId).observe(
            owner,
            TicketSummaryObserver(
                progressObserver,
                observer,
                errorObserver
            )
        )
    }

    /**
     * The progress callback is optional here and is skipped when null. The details path requires
     * one.
     */
    private class TicketSummaryObserver(
        private val progressObserver: Observer<Boolean?>?,
        private val observer: Observer<GetConcessionsResponse?>,
        private val errorObserver: Observer<Exception>
    ) : Observer<Resource<GetConcessionsResponse>> {
        override fun onChanged(resource: Resource<GetConcessionsResponse>) {
            when (resource.status) {
                Status.LOADING -> progressObserver?.onChanged(true)

                Status.SUCCESS -> {
                    progressObserver?.onChanged(false)
                    // Data is forwarded even if null, which is why the observer type allows null.
                    observer.onChanged(resource.data)
                }

                Status.ERROR -> {
                    progressObserver?.onChanged(false)
                    // Requires ERROR resources to carry an exception, because a null error throws
                    // NullPointerException here.
                    errorObserver.onChanged(resource.error!!)
                }
                else -> {}
            }
        }
    }

    private class TicketDetailsObserver(
        private val progressObserver: Observer<Boolean>,
        private val observer: Observer<SetConcessionResponse?>,
        private val errorObserver: Observer<Exception>
    ) : Observer<Resource<SetConcessionResponse>> {
        override fun onChanged(resource: Resource<SetConcessionResponse>) {
            when (resource.status) {
                Status.LOADING -> progressObserver.onChanged(true)

                Status.SUCCESS -> {
                    progressObserver.onChanged(false)
                    observer.onChanged(resource.data)
                }

                Status.ERROR -> {
                    progressObserver.onChanged(false)
                    // The same non-null error rule applies on the details path. Any status other
                    // than the three listed is ignored.
                    errorObserver.onChanged(resource.error!!)
                }
                else -> {}
            }
        }
    }
}
