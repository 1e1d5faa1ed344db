/*
 * Analytics event concessions_toggle_change_result that merges its toggle name, state and result
 * into properties through ConcessionsToggleResultParams, typed as MParticle's Other.
 */
package via.rider.analytics.concessions

import com.mparticle.MParticle
import via.rider.analytics.Event

class ConcessionsToggleChangeResultEvent(
    toggleName: String?,
    toggleStateResult: String?,
    result: String?,
) : Event() {

    override fun getName(): String = "concessions_toggle_change_result"

    init {
        // It shares toggle_name and toggle_state_result with ConcessionsToggleChangeEvent but has
        // result in place of toggle_location.
        properties.putAll(
            ConcessionsToggleResultParams(
                toggleName,
                toggleStateResult,
                result,
            ),
        )
    }

    override fun getEventType() = MParticle.EventType.Other.toString()
}
