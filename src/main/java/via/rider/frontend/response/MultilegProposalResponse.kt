/*
 * Holds a multi-leg trip proposal: a request id, headers for scheduled time, ETA and duration,
 * pickup and dropoff titles, a call to action and the list of legs. Every field is nullable, so a
 * missing key leaves that value null instead of failing.
 */
package via.rider.frontend.response

import com.fasterxml.jackson.annotation.JsonProperty
import via.rider.frontend.ride.multileg.CallToAction
import via.rider.frontend.ride.multileg.MultilegHeader
import via.rider.frontend.ride.multileg.MultilegLeg
import via.rider.infra.frontend.response.BaseResponse

/**
 * uuid is kept as this class's own property and is also passed to BaseResponse. The property
 * etadHeader is read from the eta_header key.
 */
data class MultilegProposalResponse(@JsonProperty("uuid") val uuid: String?,
                                    @JsonProperty("request_id") val requestId: String?,
                                    @JsonProperty("scheduled_header") val scheduledHeader: MultilegHeader?,
                                    @JsonProperty("eta_header") val etadHeader: MultilegHeader?,
                                    @JsonProperty("duration_header") val durationHeader: MultilegHeader?,
                                    @JsonProperty("requested_pickup_title") val requestedPickupTitle: String?,
                                    @JsonProperty("requested_dropoff_title") val requestedDropoffTitle: String?,
                                    @JsonProperty("call_to_action") val callToAction: CallToAction?,
                                    @JsonProperty("legs") val legs: List<MultilegLeg>?) : BaseResponse(uuid)
