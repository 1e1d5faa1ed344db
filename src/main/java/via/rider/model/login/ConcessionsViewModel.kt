package via.rider.model.login

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import tcl.lyon.R
import via.rider.ViaRiderApplication
import via.rider.analytics.AnalyticsTracker
import via.rider.analytics.concessions.ConcessionsListImpressionEvent
import via.rider.analytics.concessions.ConcessionsToggleChangeEvent
import via.rider.analytics.concessions.ConcessionsToggleChangeResultEvent
import via.rider.components.ticket.TicketDetailsRepository
import via.rider.components.ticket.TicketSummaryRepository
import via.rider.frontend.ride.auth.BookingRequest
import via.rider.frontend.ride.client.ClientDetails
import via.rider.frontend.account.AccountField
import via.rider.frontend.account.ResponseSnapshot
import via.rider.frontend.request.AccountRefreshRequest
import via.rider.frontend.request.UpdatePhoneRequest
import via.rider.frontend.response.AccountResponse
import via.rider.frontend.response.BaseConcessionsResponse
import via.rider.frontend.response.ProfileUpdateResponse
import via.rider.infra.frontend.error.APIError
import via.rider.infra.frontend.listeners.ErrorListener
import via.rider.infra.frontend.listeners.ResponseListener
import via.rider.infra.frontend.repository.core.Resource
import via.rider.infra.frontend.repository.core.Status
import via.rider.util.format.ListFormatter

class ConcessionsViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * source is lateinit and is read whenever an impression is logged, so it must be set before
     * any load.
     */
    lateinit var source: String
    lateinit var concessionResponseData: BaseConcessionsResponse
    var snapshot: ResponseSnapshot? = null

    private val ticketSummaryRepository: TicketSummaryRepository =
        TicketSummaryRepository()
    private val ticketDetailsRepository: TicketDetailsRepository =
        TicketDetailsRepository()

    /**
     * Publishes the loading state and the current concessions list.
     */
    val resultLiveData: MediatorLiveData<Resource<BaseConcessionsResponse>> =
        MediatorLiveData<Resource<BaseConcessionsResponse>>()

    private var activeSource: LiveData<*>? = null

    /**
     * Loads the concessions summary and publishes the result through [resultLiveData].
     */
    fun loadSummary(credentials: BookingRequest?, cityId: Long?, clientDetails: ClientDetails?, riderId: Long?) {

        // Every call replaces the previous source of resultLiveData, so a later emission from an
        // earlier load cannot overwrite the result.
        activeSource?.let { resultLiveData.removeSource(it) }
        val summaryLiveData = ticketSummaryRepository.loadTicketSummary(credentials, cityId, clientDetails, riderId)
        activeSource = summaryLiveData

        // Configure the MediatorLiveData to observe the concession response data
        resultLiveData.addSource(
            summaryLiveData
        ) { concessionSummaryResponseData ->
            when (concessionSummaryResponseData.status) {
                // No cached list is passed, since a summary load may run before
                // concessionResponseData has been set.
                Status.LOADING -> resultLiveData.value = Resource.loading(null)
                Status.ERROR -> if (concessionSummaryResponseData.error != null) {
                    val cachedData = if (::concessionResponseData.isInitialized) concessionResponseData else null
                    concessionSummaryResponseData.error?.let {
                        // The error carries the last stored list so the screen can fall back to
                        // it; when no earlier success has set concessionResponseData, no list is
                        // passed.
                        resultLiveData.value =
                            Resource.error(it, cachedData)
                    }

                    // The failure impression is logged from the stored list because the failed
                    // response has no data of its own.
                    AnalyticsTracker.getInstance().logEvent(
                        ConcessionsListImpressionEvent(
                            source,
                            "fail",
                            ListFormatter.enabledNames(cachedData?.concessionsSettings),
                            ListFormatter.disabledNames(cachedData?.concessionsSettings)
                        )
                    )
                }
                Status.SUCCESS -> if (concessionSummaryResponseData.data != null) {
                    // setConcessions must run before publishing, because it merges the WAV row and
                    // replaces concessionResponseData.
                    concessionSummaryResponseData.data?.let { concessionsInfo ->
                        setConcessions(concessionsInfo)

                        resultLiveData.value = Resource.success(concessionResponseData)
                    }
                }
                else -> {
                    // No Op
                }
            }
        }
    }

    /**
     * The toggle event is logged before the request using the stored list, so
     * concessionResponseData must already hold a loaded list.
     */
    fun loadDetails(credentials: BookingRequest?, cityId: Long?, clientDetails: ClientDetails?, riderId: Long?, concessionId : Int, enable: Boolean) {

        // Analytics Record - Record the event that concessions were engaged with.
        AnalyticsTracker.getInstance().logEvent(
            ConcessionsToggleChangeEvent(
                concessionResponseData.concessionsSettings?.get(ListFormatter.indexOfId(concessionResponseData.concessionsSettings, concessionId))?.name,
                ListFormatter.toOnOff(enable),
                "concessions_list"
            )
        )

        activeSource?.let { resultLiveData.removeSource(it) }
        val detailsLiveData = ticketDetailsRepository.loadTicketDetails(credentials, cityId, clientDetails, riderId, concessionId, enable)
        activeSource = detailsLiveData

        // Configure the MediatorLiveData to observe the concession response data
        resultLiveData.addSource(
            detailsLiveData
        ) { concessionDetailsResponseData ->
            when (concessionDetailsResponseData.status) {
                // Unlike the summary load, loading here republishes the current list so the screen
                // can keep showing it while the toggle is sent.
                Status.LOADING -> resultLiveData.value = Resource.loading(concessionResponseData)
                Status.ERROR -> if (concessionDetailsResponseData.error != null) {
                    concessionDetailsResponseData.error?.let {
                        resultLiveData.value =
                            Resource.error(it, concessionResponseData)
                    }

                    // Analytics Record - Record that changing the concession has failed.
                    AnalyticsTracker.getInstance().logEvent(
                        ConcessionsToggleChangeResultEvent(
                            concessionResponseData.concessionsSettings?.get(
                                ListFormatter.indexOfId(
                                    concessionResponseData.concessionsSettings,
                                    concessionId
                                )
                            )?.name,
                            ListFormatter.toOnOff(enable),
                            "fail"
                        )
                    )
                }
                Status.SUCCESS -> if (concessionDetailsResponseData.data != null) {
                    concessionDetailsResponseData.data?.let { concessionsInfo ->

                        val indexOfChange = concessionsInfo.concessionsSettings?.indexOfFirst { it.id.toInt() == concessionId }

                        // Analytics Record - Record the successful change of the concession.
                        AnalyticsTracker.getInstance().logEvent(
                            ConcessionsToggleChangeResultEvent(
                                concessionsInfo.concessionsSettings?.get(indexOfChange!!)?.name,
                                ListFormatter.toOnOff(
                                    concessionsInfo.concessionsSettings?.get(
                                        ListFormatter.indexOfId(
                                            concessionsInfo.concessionsSettings,
                                            concessionId
                                        )
                                    )?.isEnabled
                                ),
                                "success"
                            )
                        )

                        // The result event above is logged from the raw server list, before the
                        // WAV row is merged in.
                        setConcessions(concessionsInfo)

                        resultLiveData.value = Resource.success(concessionResponseData)
                    }
                }
                else -> {
                    // No op
                }
            }
        }
    }

    fun setConcessions(concessionsInfo: BaseConcessionsResponse) {
        // The WAV row is only merged in when a snapshot exists; with no snapshot the server list
        // is kept as it is.
        concessionsInfo.concessionsSettings?.let { concessionsSettings ->
            snapshot?.let {
                // A list whose first id is not defaultId has no WAV row yet, so one is prepended;
                // otherwise the existing first row is reused and only its enabled state is
                // refreshed. This keeps the WAV row at index 0 and keeps it from being added twice
                // when a list already passed through here is set again.
                val isWavIex = (concessionsSettings.firstOrNull()?.id != defaultId)
                if (isWavIex) {
                    val ticketConcessions = ArrayList<AccountField>()
                    // The WAV row takes its title and state from the snapshot, and counts as off
                    // when the snapshot has no WAV value.
                    ticketConcessions.add(AccountField(defaultId, snapshot?.wavTitle, "", snapshot?.isWav ?: false, true).apply {
                        enabledIcon = R.drawable.ic_wav_toggle_enabled_account
                        disabledIcon = R.drawable.ic_wav_toggle_disabled
                    })
                    ticketConcessions.addAll(concessionsSettings)
                    concessionsInfo.concessionsSettings = ticketConcessions
                } else {
                    // The first row is the WAV row here, so its state is overwritten from the
                    // snapshot instead of trusting the server's value.
                    concessionsSettings[0]?.isEnabled = snapshot?.isWav ?: false
                    concessionsInfo.concessionsSettings = concessionsSettings
                }
            }
        }

        // Analytics Record - Record the successful load of a list and the concessions set enabled on the list.
        AnalyticsTracker.getInstance().logEvent(
            ConcessionsListImpressionEvent(
                source,
                "success",
                ListFormatter.enabledNames(concessionsInfo.concessionsSettings),
                ListFormatter.disabledNames(concessionsInfo.concessionsSettings)
            )
        )
        // This is stored last so that the cached list the error and loading paths publish always
        // carries the merged WAV row.
        concessionResponseData = concessionsInfo
    }

    fun updateSnapshot(responseSnapshot: ResponseSnapshot?) {
        snapshot = responseSnapshot
    }

    /**
     * Updates the WAV requirement on the rider profile and refreshes the account once the profile update succeeded.
     *
     * @param request The request information sent with both requests
     * @param cityId The id of the rider's city
     * @param clientDetails The details about the client
     * @param isWavInfo The new WAV requirement of the rider
     * @param updateResponseListener The listener called when the profile update succeeded
     * @param accountResponseListener The listener called when the account refresh succeeded
     * @param accountErrorListener The listener called when either request failed
     */
    fun updateProfile(
        request: BookingRequest?,
        cityId: Long?,
        clientDetails: ClientDetails?,
        isWavInfo: Boolean?,
        updateResponseListener: ResponseListener<ProfileUpdateResponse>,
        accountResponseListener: ResponseListener<AccountResponse>,
        accountErrorListener: ErrorListener
    ) {

        // Analytics Record - Record the event that concessions were engaged with.
        AnalyticsTracker.getInstance().logEvent(
            ConcessionsToggleChangeEvent(
                snapshot?.wavTitle,
                ListFormatter.toOnOff(isWavInfo),
                "concessions_list"
            )
        )

        // update the persisted account response prior to account refresh
        ViaRiderApplication.getInstance().getAccountRepository().getAccountResponse().getRiderAccount().getRiderProfile().setWavRequired(isWavInfo)

        // The profile sent is the cached one whose WAV flag was just changed, so the new value
        // travels with this request.
        val profileUpdate = UpdatePhoneRequest(
            request,
            cityId,
            ViaRiderApplication.getInstance().getAccountRepository().getAccountResponse().getRiderAccount().getRiderProfile(),
            clientDetails,
            object : ResponseListener<ProfileUpdateResponse> {
                override fun onResponse(response: ProfileUpdateResponse?) {

                    // upon successful profile update, execute the subsequent account update
                    updateResponseListener.onResponse(response)
                    // The account refresh only starts after the profile update succeeds, so the
                    // refreshed account already reflects the new WAV value.
                    AccountRefreshRequest(
                        request,
                        cityId,
                        clientDetails,
                        false,
                        wrapAccountListener(accountResponseListener),
                        accountErrorListener
                    ).send()
                }
            },
            object : ErrorListener {
                // No refresh is sent on failure; the cached profile's WAV flag is set back from
                // the snapshot instead.
                override fun onErrorResponse(error: APIError?) {
                    ViaRiderApplication.getInstance().getAccountRepository().getAccountResponse().getRiderAccount().getRiderProfile().setWavRequired(snapshot?.isWav ?: false)
                    accountErrorListener.onErrorResponse(error)

                    // Analytics Record - Inform that the attempt to set a UI-presented concession has failed on the server.
                    AnalyticsTracker.getInstance().logEvent(
                        ConcessionsToggleChangeResultEvent(
                            snapshot?.wavTitle,
                            ListFormatter.toOnOff(snapshot?.isWav ?: false),
                            "fail"
                        )
                    )
                }
            })

        // send the profile update
        profileUpdate.send()
    }

    // simple wrapper for adding a listener to the account response listener as well as collecting snapshot data
    private fun wrapAccountListener(listener: ResponseListener<AccountResponse>): ResponseListener<AccountResponse> {
        return object : ResponseListener<AccountResponse> {
            override fun onResponse(response: AccountResponse?) {
                listener.onResponse(response)
                // The snapshot is replaced from the refreshed account after the caller's listener
                // has run, so that listener still sees the old snapshot. A null response makes the
                // forced unwrap throw.
                snapshot = response!!.wavInfo

                // Analytics Record - Inform that the attempt to set a UI-presented concession has succeeded on the server.
                AnalyticsTracker.getInstance().logEvent(
                    ConcessionsToggleChangeResultEvent(
                        snapshot?.wavTitle,
                        ListFormatter.toOnOff(snapshot?.isWav ?: false),
                        "success"
                    )
                )
            }
        }
    }

    companion object Constants {
        /**
         * This id marks the WAV row that setConcessions adds at the top of the list.
         */
        private var defaultId: String? = "-1"
    }

}
