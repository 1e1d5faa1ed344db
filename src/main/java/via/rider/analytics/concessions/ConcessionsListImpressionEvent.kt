/*
 * Analytics event concessions_list_impression that merges its four nullable arguments into
 * properties through a ConcessionsListParams map and reports MParticle's Other event type.
 */
package via.rider.analytics.concessions

import com.mparticle.MParticle
import via.rider.analytics.Event

class ConcessionsListImpressionEvent(
    source: String?,
    status: String?,
    concessionsListOn: String?,
    concessionsListOff: String?,
) : Event() {

    override fun getName(): String = "concessions_list_impression"

    init {
        // All four keys are passed on even when their values are null, unlike
        // CreditsListImpressionEvent, which skips a null source.
        properties.putAll(
            ConcessionsListParams(
                source,
                status,
                concessionsListOn,
                concessionsListOff,
            ),
        )
    }

    override fun getEventType() = MParticle.EventType.Other.toString()
}
