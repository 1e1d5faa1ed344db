package via.rider.infra.frontend.repository.core

import androidx.annotation.MainThread

import via.rider.infra.frontend.BaseRequest
import via.rider.infra.frontend.error.APIError
import via.rider.infra.frontend.response.BaseResponse

interface NetworkResourceBinder<ResultType: BaseResponse> {

    /**
     * Indicate whether data should be fetched from the network_infra layer for the data retrieved from the persistent storage layer.
     *
     * @param response ResultType data to be requested from endpoint
     */
    @MainThread
    fun shouldFetch(response: ResultType?)  = true

    /**
     * Called each time a call is successfully consumed.
     *
     * @param data Contains the response data after a successful call
     */
    fun onFetchSucceed(data: ResultType) = data

    /**
     * Called when the request end up with an error in the result and no fallback received.
     *
     * @param error Object containing error fields due the fail call
     */
    fun onFetchFailed(error: APIError) = error

    /**
     * Called to create the API call.
     *
     * @return BaseRequest containing the request to be queued
     */
    @MainThread
    fun createCall(): BaseRequest<ResultType, *>
}
