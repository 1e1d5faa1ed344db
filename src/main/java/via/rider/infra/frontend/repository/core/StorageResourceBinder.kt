package via.rider.infra.frontend.repository.core

import androidx.annotation.MainThread
import androidx.annotation.WorkerThread
import androidx.lifecycle.LiveData

import via.rider.infra.frontend.response.BaseResponse

interface StorageResourceBinder<ResultType: BaseResponse> {

    /**
     * Get the last response stored for the data endpoint.
     *
     * @return LiveData representation of the stored resource
     */
    @MainThread
    fun loadPersistent(): LiveData<ResultType>

    /**
     * Called with the data coming from the network_infra to be saved at the persistent storage.
     *
     * @param data The data received from the response
     */
    @WorkerThread
    fun saveCallResult(data: ResultType)

    /**
     * Called with the data before saving it in the persistent_data.
     *
     * @param response data received from the network_infra
     */
    @WorkerThread
    fun processResponse(response: ResultType) = response
}
