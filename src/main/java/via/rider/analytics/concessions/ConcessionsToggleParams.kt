/*
 * A HashMap of three fixed snake_case keys describing a toggle change, filled from the constructor
 * arguments and keeping null values.
 */
package via.rider.analytics.concessions

class ConcessionsToggleParams(
    toggleName: String?,
    toggleStateResult: String?,
    toggleLocation: String?,
) : HashMap<String, String?>() {
    init {
        this["toggle_name"] = toggleName
        this["toggle_state_result"] = toggleStateResult
        this["toggle_location"] = toggleLocation
    }
}
