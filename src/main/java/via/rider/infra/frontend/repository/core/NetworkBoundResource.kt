package via.rider.infra.frontend.repository.core

import androidx.annotation.MainThread
import androidx.annotation.RestrictTo
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData

import via.rider.infra.frontend.BaseRequest
import via.rider.infra.frontend.listeners.ErrorListener
import via.rider.infra.frontend.listeners.ResponseListener
import via.rider.infra.frontend.response.BaseResponse
import via.rider.infra.viewmodels.livedata.EmptyLiveData

/**
 * A generic class that can provide a resource backed by both the network_infra and the persistent_data.
 *
 * @param <ResultType> Type for the network_infra requests.
 */
abstract class NetworkBoundResource<ResultType : BaseResponse>
/**
 * Must be built on the main thread. The first request is posted to the main thread, so it runs once
 * the subclass has set its own properties (they are still unset while this init block runs).
 */
@MainThread constructor() {

    // Private field to control the state of the network request operation
    private var call: BaseRequest<ResultType, *>? = null

    // Stores the MediatorLiveData used internally; cancels and resends the call as observers come and go
    private val result = object : MediatorLiveData<Resource<ResultType>>() {
        override fun onActive() {
            super.onActive()
            resendCall()
        }

        override fun onInactive() {
            super.onInactive()
            cancelCall()
        }
    }

    /*** Observables ***/
    fun asLiveData() = result as LiveData<Resource<ResultType>>

    /*** PUBLIC CONFIGURATIONS ***/
    /**
     * Options for controlling how the network_infra requests should be treated by the framework
     *
     * @return boolean Indicate whether the calls should be canceled when result.hasActiveObservers() is false.
     */
    open val cancelWhenInactive: Boolean
        get() = true

    /**
     * Options for controlling how the network_infra requests should be treated by the framework
     *
     * @return boolean Indicate whether the calls should be retaken when result.hasActiveObservers() is false.
     */
    open val resendWhenActive: Boolean
        get() = false

    /**
     * Binder used to create and handle the network_infra call.
     */
    @get:RestrictTo(RestrictTo.Scope.SUBCLASSES)
    protected open val networkBinder: NetworkResourceBinder<ResultType>?
        get() = null

    /**
     * Binder used to load and save the persistent data.
     */
    @get:RestrictTo(RestrictTo.Scope.SUBCLASSES)
    protected open val storageBinder: StorageResourceBinder<ResultType>?
        get() = null

    /*** FRAMEWORK ***/
    /**
     * Fetch persistent_data from network_infra and store it at the persistent storage.
     */
    private fun requestResource() {
        // Loading is published before any binder is checked; with neither binder set, it stays the
        // only value.
        result.value = Resource.loading(null)
        val networkResourceBinder = networkBinder
        val storageResourceBinder = storageBinder
        if (storageResourceBinder != null) {
            // loadPersistent is called once, and that one LiveData is reused as the source for
            // every later state.
            val data = storageResourceBinder.loadPersistent()
            // Decides on the first persisted value whether to request the network_infra or to keep the stored data
            result.addSource(data) { persistedData ->
                result.removeSource(data)
                // The choice is made once, on the first persisted value; later emissions only go
                // through the added source.
                if (networkResourceBinder?.shouldFetch(persistedData) == true) {
                    fetchResource(networkResourceBinder, storageResourceBinder, data)
                } else {
                    result.addSource(data) { newData -> setValue(Resource.success(newData)) }
                }
            }
        } else if (networkResourceBinder != null) {
            // With no storage, the empty source is passed but never observed, because that branch
            // needs a storage binder.
            fetchResource(networkResourceBinder, storageResourceBinder, EmptyLiveData.create())
        }
    }

    /**
     * Called to create the API call.
     *
     * @param networkResourceBinder Binder creating the call and handling its result.
     * @param storageResourceBinder Binder saving the response, if any.
     * @param persistentSource Persistent data at the start of the request.
     */
    private fun fetchResource(networkResourceBinder: NetworkResourceBinder<ResultType>?,
                              storageResourceBinder: StorageResourceBinder<ResultType>?,
                              persistentSource: LiveData<ResultType>) {
        networkResourceBinder?.let { networkResource ->
            networkResource.createCall()?.let { request ->
                call = request
                if (storageResourceBinder != null) {
                    // Stored data is shown as loading while the request runs.
                    result.addSource(persistentSource) { newData -> setValue(Resource.loading(newData)) }
                    request.send(ResponseListener<ResultType> { response ->
                        val incomingData = networkResource.onFetchSucceed(response)
                        // The source is removed before the save, so the write is not reported as
                        // loading; it is added back as success only after saving.
                        result.removeSource(persistentSource)
                        AppExecutors.diskIO.execute {
                            storageResourceBinder.saveCallResult(storageResourceBinder.processResponse(incomingData))
                            // addSource must run on the main thread, so after the disk save it
                            // hops back to it.
                            AppExecutors.mainThread.execute {
                                result.addSource(persistentSource) { newData -> setValue(Resource.success(newData)) }
                            }
                        }
                    }, ErrorListener { error ->
                        val errorResponse = networkResource.onFetchFailed(error)
                        result.removeSource(persistentSource)
                        // Removing and re-adding rebinds the source so the stored data is now
                        // reported together with the error.
                        result.addSource(persistentSource) { newData -> setValue(Resource.error(errorResponse, newData)) }
                    })
                } else {
                    request.send(ResponseListener<ResultType> { response ->
                        val incomingData = networkResource.onFetchSucceed(response)
                        // Without storage, the response is the final value and nothing is cached.
                        setValue(Resource.success(incomingData))
                    }, ErrorListener { error ->
                        val errorResponse = networkResource.onFetchFailed(error)
                        setValue(Resource.error(errorResponse, null))
                    })
                }
            }
        }
    }

    @MainThread
    private fun setValue(newValue: Resource<ResultType>) {
        // Resource is a data class, so equal contents skip the update and observers are not
        // notified twice.
        if (result.value != newValue) {
            result.value = newValue
        }
    }

    /*** CALL CANCELLATIONS AND RESENDS ***/
    /**
     * Cancel the request if the inner call is not null.
     */
    fun cancelCall() = call?.takeIf { cancelWhenInactive }?.let { it.cancel() }

    /**
     * Resend the request if the inner call is not null.
     */
    fun resendCall() = call?.takeIf { resendWhenActive && it.isCancelled }?.let {
        // Restarts the whole flow, storage load included, and only after a cancelled call; by
        // default resendWhenActive is false, so no resend happens.
        requestResource()
        it
    }

    init {
        AppExecutors.mainThread.execute { requestResource() }
    }
}
