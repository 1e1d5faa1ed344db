/*
 * Holds the shared shape of the concession responses, which subclasses fill in and override.
 */
package via.rider.frontend.response

import com.fasterxml.jackson.annotation.JsonProperty
import via.rider.frontend.account.AccountField
import via.rider.frontend.account.PageHeader
import via.rider.infra.frontend.response.BaseResponse

/**
 * Each constructor value is exposed as an open member so that subclasses can override it with
 * their own JSON-annotated properties. uuid also goes to BaseResponse.
 */
abstract class BaseConcessionsResponse(@JsonProperty("uuid") uuid: String?,
                                       @JsonProperty("concessions_data") concessionsSettings: List<AccountField>?,
                                       @JsonProperty("success_message") open val concessionSuccessMessage: String?,
                                       @JsonProperty("form_data") open val concessionActivityTitles: PageHeader?,
                                       @JsonProperty("success") open val success: Boolean?) : BaseResponse(uuid) {
    /**
     * Re-declared as an open property instead of a constructor val, so subclasses can override it.
     */
    open val uuid: String? = uuid
    /**
     * Declared as a var, so the settings list can be replaced after the response is built.
     */
    open var concessionsSettings: List<AccountField>? = concessionsSettings
}
