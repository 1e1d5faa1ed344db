/*
 * Holds the answer to fetching a rider's concessions.
 */
package via.rider.frontend.response

import com.fasterxml.jackson.annotation.JsonProperty
import via.rider.frontend.account.AccountField
import via.rider.frontend.account.PageHeader

/**
 * Overrides four of the base members as data-class properties and adds concessionIds. It passes
 * null for success, so success is always null on this type. equals, hashCode and copy cover only
 * these five properties.
 */
data class GetConcessionsResponse(@JsonProperty("uuid") override val uuid: String?,
                             @JsonProperty("concession_ids") val concessionIds: List<Int>?,
                             @JsonProperty("form_data") override val concessionActivityTitles: PageHeader?,
                             @JsonProperty("concessions_data") override var concessionsSettings: List<AccountField>?,
                             @JsonProperty("success_message") override val concessionSuccessMessage: String?) : BaseConcessionsResponse(uuid, concessionsSettings,  concessionSuccessMessage, concessionActivityTitles, null)
