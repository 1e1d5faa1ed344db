/*
 * Holds the result of setting a concession.
 */
package via.rider.frontend.response

import com.fasterxml.jackson.annotation.JsonProperty
import via.rider.frontend.account.AccountField

/**
 * Passes null for concessionActivityTitles, so that value is always null here. It overrides uuid,
 * success, concessionsSettings and concessionSuccessMessage with its own annotated properties.
 */
data class SetConcessionResponse(@JsonProperty("uuid") override val uuid: String?,
                           @JsonProperty("success") override val success: Boolean?,
                           @JsonProperty("concessions_data") override var concessionsSettings: List<AccountField>?,
                           @JsonProperty("success_message") override val concessionSuccessMessage: String?) : BaseConcessionsResponse(uuid, concessionsSettings,  concessionSuccessMessage, null, success)
