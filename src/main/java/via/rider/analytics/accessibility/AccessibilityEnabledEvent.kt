/*
 * Analytics event named accessibility_enabled whose two properties are fixed at construction: type
 * voiceover and source app_launch.
 */
package via.rider.analytics.accessibility

import via.rider.analytics.Event

class AccessibilityEnabledEvent : Event() {

    init {
        properties["type"] = "voiceover"
        properties["source"] = "app_launch"
    }

    override fun getName(): String = "accessibility_enabled"
}
