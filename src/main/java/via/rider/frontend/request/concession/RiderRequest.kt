/*
 * Carries just the rider id on top of BaseRiderRequest's fields. Jackson constructs it from the
 * whos_asking, city_id, client_details and rider_id keys.
 */
package via.rider.frontend.request.concession

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty
import via.rider.frontend.ride.auth.BookingRequest
import via.rider.frontend.ride.client.ClientDetails

/**
 * The first three values are not kept here and go to BaseRiderRequest. riderId is this class's own
 * property and may be null.
 */
class RiderRequest @JsonCreator constructor(@JsonProperty("whos_asking") whosAsking: BookingRequest?,
                                            @JsonProperty("city_id") cityId: Long?,
                                            @JsonProperty("client_details") clientDetails: ClientDetails?,
                                            @get:JsonProperty("rider_id") val riderId: Long?) : BaseRiderRequest(whosAsking, cityId, clientDetails)
