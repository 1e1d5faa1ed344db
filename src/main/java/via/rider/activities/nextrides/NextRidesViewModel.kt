/*
 * Backs the upcoming-rides screen. It sends a ride-count analytics event once per instance, and it
 * resolves badge and calendar-dot colors for prescheduled rides. Both color paths go through
 * resolveRideColor. That method only tries a status color after setDisplayStatuses has stored a
 * non-null list, but it takes the actual color from the repository's display-status map, not from
 * the stored list. Any color string that is missing or cannot be parsed falls back to the
 * unselected-dot resource color.
 */
package via.rider.activities.nextrides

import android.content.Context
import android.graphics.Color
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModel
import java.util.Date
import java.util.concurrent.TimeUnit
import tcl.lyon.R
import via.rider.analytics.AnalyticsTracker
import via.rider.analytics.events.rides.RideCountEvent
import via.rider.frontend.ride.model.prescheduled.DisplayStatusInfo
import via.rider.frontend.ride.model.prescheduled.RideTimeslot as PrescheduledRecurringSeriesRideDetails
import via.rider.frontend.ride.model.prescheduled.PrescheduledRide
import via.rider.infra.logging.ViaLogger
import via.rider.repository.RiderConfigurationRepository
import via.rider.util.DateTimeHelper

class NextRidesViewModel : ViewModel() {

    companion object {
        private val logger = ViaLogger.getLogger(NextRidesViewModel::class.java)
    }

    private var shouldSendAnalytics = true
    private var source: String? = null
    private var displayStatuses: List<DisplayStatusInfo>? = null
    /**
     * Null until setDisplayStatuses gets a non-null list. It serves only as a gate for the color
     * logic. If types repeat, associateBy keeps the last entry for each type.
     */
    private var displayStatusesByType: Map<String, DisplayStatusInfo>? = null

    fun setSource(source: String?) {
        this.source = source
    }

    fun setDisplayStatuses(displayStatuses: List<DisplayStatusInfo>?) {
        this.displayStatuses = displayStatuses
        this.displayStatusesByType = displayStatuses?.associateBy { it.type }
    }

    // The ride count is reported only once per view model.
    fun trackNextRides(prescheduledUserRides: ArrayList<PrescheduledRide>?) {
        if (shouldSendAnalytics) {
            // A null list and an empty list both report a count of 0.
            val rideCount = if (prescheduledUserRides != null && prescheduledUserRides.isNotEmpty()) prescheduledUserRides.size else 0
            AnalyticsTracker.getInstance().logEvent(RideCountEvent(source, rideCount))
            // Cleared after the first event, so later calls log nothing even if the ride list has
            // changed.
            shouldSendAnalytics = false
        }
    }

    fun getBadgeColor(ride: PrescheduledRecurringSeriesRideDetails?, context: Context): Int? {
        val riderConfigurationRepository = RiderConfigurationRepository.getInstance(context)
        val displayStatusMap = riderConfigurationRepository.displayStatusMap
        // Returns null when any input is missing. Otherwise it still returns the default dot color
        // if the ride's status is absent from the repository map or its color cannot be parsed.
        return if (displayStatusesByType.isNullOrEmpty() || displayStatusMap.isNullOrEmpty() || ride == null || ride.displayStatus.isNullOrEmpty()) {
            null
        } else resolveRideColor(ride, displayStatusMap, context)
    }

    /**
     * Yields one color per ride whose opening timeslot falls on the same day as date, in the order
     * of rides. Rides without details or without an opening timestamp are skipped, and rides
     * sharing a status add repeated entries.
     */
    fun getCalendarDotColors(date: Date?, context: Context, rides: List<PrescheduledRide>?): List<Int> {
        val ridesColors: MutableList<Int> = ArrayList<Int>()
        val riderConfigurationRepository: RiderConfigurationRepository = RiderConfigurationRepository.getInstance(context)
        val displayStatusMap: HashMap<String, DisplayStatusInfo> = riderConfigurationRepository.getDisplayStatusMap()
        if (rides != null) {
            for (ride: PrescheduledRide in rides) {
                val details: PrescheduledRecurringSeriesRideDetails? = ride.prescheduledRecurringSeriesRideDetails
                if (details != null) {
                    val openingTimeSlotsTs: Long? = details.openingTimeSlotsTs
                    if (openingTimeSlotsTs != null) {
                        // The timestamp is stored in seconds, so 1_700_000_000 becomes
                        // 1_700_000_000_000 ms before the Date is built.
                        val openingTimestamp: Long = TimeUnit.SECONDS.toMillis(openingTimeSlotsTs)
                        if (DateTimeHelper.isSameDay(date, Date(openingTimestamp))) {
                            ridesColors.add(resolveRideColor(details, displayStatusMap, context))
                        }
                    }
                }
            }
        }
        return ridesColors
    }

    private fun resolveRideColor(ride: PrescheduledRecurringSeriesRideDetails, displayStatusMap: HashMap<String, DisplayStatusInfo>, context: Context): Int {
        var colorId = ContextCompat.getColor(context, R.color.scheduled_rides_calendar_unselected_dot)

        // If setDisplayStatuses was never called, or was called with null, every ride gets the
        // default color.
        if (displayStatusesByType != null) {
            val displayStatus = ride.displayStatus

            if (!displayStatus.isNullOrEmpty() && displayStatusMap.containsKey(displayStatus)) {
                displayStatusMap[displayStatus]?.color?.let { colorId = parseColorOr(it, colorId) }
            }
        }

        return colorId
    }

    /**
     * Color.parseColor accepts forms such as "#FF0000", which gives opaque red. An unrecognised
     * string throws, and the exception is logged and defaultColor is returned.
     */
    private fun parseColorOr(color: String, defaultColor: Int): Int {
        return try {
            Color.parseColor(color)
        } catch (ex: Exception) {
            logger.error("Failed to addBadgeColor", ex)
            defaultColor
        }
    }
}
