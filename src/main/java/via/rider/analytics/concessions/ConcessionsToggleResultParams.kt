/*
 * A HashMap with toggle_name, toggle_state_result and result keys, filled from nullable
 * constructor arguments that may stay null.
 */
package via.rider.analytics.concessions

class ConcessionsToggleResultParams(
    toggleName: String?,
    toggleStateResult: String?,
    result: String?,
) : HashMap<String, String?>() {
    init {
        this["toggle_name"] = toggleName
        this["toggle_state_result"] = toggleStateResult
        this["result"] = result
    }
}
