/*
 * Carries a request about a prescheduled ride proposal. It adds a proposal UUID and a ride id to
 * the fields that BaseRequest2 already holds.
 */
package via.rider.frontend.request.concession

import com.fasterxml.jackson.annotation.JsonProperty
import via.rider.frontend.ride.auth.BookingRequest
import via.rider.frontend.ride.client.ClientDetails
import via.rider.frontend.ride.model.prescheduled.RecurringSeriesDetails
import via.rider.frontend.ride.model.prescheduled.RideTimeslot

/**
 * Only proposalUUID and prescheduledRideId are declared here, and their getters serialize as
 * proposal_uuid and prescheduled_ride_id. The other six arguments pass straight to BaseRequest2 in
 * its own parameter order. That order differs from this constructor's, because riderId comes after
 * the timeslot and series details.
 */
class PrescheduledProposalRequest(
        whosAsking: BookingRequest?,
        cityId: Long?,
        @get:JsonProperty("proposal_uuid")
        val proposalUUID: String?,
        @get:JsonProperty("prescheduled_ride_id")
        val prescheduledRideId: Long?,
        rideTimeslot: RideTimeslot?,
        recurringSeriesDetails: RecurringSeriesDetails?,
        riderId: Long?,
        clientDetails: ClientDetails?) : BaseRequest2(whosAsking, cityId, rideTimeslot, recurringSeriesDetails, riderId, clientDetails)
