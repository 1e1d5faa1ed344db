/*
 * A HashMap that fills four fixed snake_case keys from its constructor arguments and keeps null
 * values as given; ConcessionsListImpressionEvent merges it into its properties.
 */
package via.rider.analytics.concessions

class ConcessionsListParams(
    source: String?,
    status: String?,
    concessionsListOn: String?,
    concessionsListOff: String?,
) : HashMap<String, String?>() {
    init {
        this["source"] = source
        this["status"] = status
        this["concessions_list_on"] = concessionsListOn
        this["concessions_list_off"] = concessionsListOff
    }
}
