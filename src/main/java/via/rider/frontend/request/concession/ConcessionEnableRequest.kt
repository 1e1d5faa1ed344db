/*
 * Carries a rider's request to switch one concession on or off. Jackson builds it through the
 * annotated constructor, which reads the snake_case keys; the getters write the same keys back
 * out.
 */
package via.rider.frontend.request.concession

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty
import via.rider.frontend.ride.auth.BookingRequest
import via.rider.frontend.ride.client.ClientDetails

/**
 * Only whosAsking, cityId and clientDetails go to BaseRiderRequest. riderId, concessionId and
 * enable stay here, and concessionId and enable are non-null, so their keys must resolve to an int
 * and a boolean.
 */
class ConcessionEnableRequest @JsonCreator constructor(@JsonProperty("whos_asking") whosAsking: BookingRequest?,
                                                       @JsonProperty("city_id") cityId: Long?,
                                                       @JsonProperty("client_details") clientDetails: ClientDetails?,
                                                       @get:JsonProperty("rider_id") val riderId: Long?,
                                                       @get:JsonProperty("concession_id") val concessionId: Int,
                                                       @get:JsonProperty("enable") val enable: Boolean) : BaseRiderRequest(whosAsking, cityId, clientDetails)
