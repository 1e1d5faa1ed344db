/*
 * Analytics event concessions_toggle_change that merges three nullable toggle arguments into
 * properties through ConcessionsToggleParams, reported as MParticle's Other event type.
 */
package via.rider.analytics.concessions

import com.mparticle.MParticle
import via.rider.analytics.Event

class ConcessionsToggleChangeEvent(
    toggleName: String?,
    toggleStateResult: String?,
    toggleLocation: String?,
) : Event() {

    override fun getName(): String = "concessions_toggle_change"

    init {
        // Every key is passed on, even with a null value, because the params map stores nulls
        // rather than dropping them.
        properties.putAll(
            ConcessionsToggleParams(
                toggleName,
                toggleStateResult,
                toggleLocation,
            ),
        )
    }

    override fun getEventType() = MParticle.EventType.Other.toString()
}
