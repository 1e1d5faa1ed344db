package via.rider.analytics.accessibility

import via.rider.analytics.Event

class AccessibilityEnabledEvent : Event() {

    /**
     * These two values are fixed, so every instance reports the same type and source.
     */
    init {
        parameters["type"] = "voiceover"
        parameters["source"] = "app_launch"
    }

    override val name = "accessibility_enabled"
}
