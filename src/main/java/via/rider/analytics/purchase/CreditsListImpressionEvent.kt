/*
 * Analytics event credits_list_impression that carries a source property only when one is given.
 */
package via.rider.analytics.purchase

import via.rider.analytics.Event

class CreditsListImpressionEvent(source: String?) : Event() {

    override fun getName(): String = "credits_list_impression"

    init {
        // With a null source the event is sent without any source key.
        if (source != null) {
            putProperty("source", source)
        }
    }

}
