/*
 * Analytics event credits_item_purchase_confirmation_click that records the source, chosen row,
 * purchase option id and the confirm or cancel result as string properties.
 */
package via.rider.analytics.purchase

import via.rider.analytics.Event

class CreditsItemPurchaseConfirmationEvent(source: String,
                                           itemRowIndex: Int,
                                           creditPurchaseOptionId: Int,
                                           purchaseConfirmationResult: PurchaseConfirmationResult) : Event() {

    override fun getName(): String = "credits_item_purchase_confirmation_click"


    init {
        putProperty("source", source)
        // Both integers are written as decimal strings, so a row index of 3 is stored as "3".
        putProperty("item_row_index", itemRowIndex.toString())
        putProperty("credit_purchase_option_id", creditPurchaseOptionId.toString())
        putProperty("result", purchaseConfirmationResult.value)
    }

}
