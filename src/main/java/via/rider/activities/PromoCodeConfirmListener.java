/*
 * Dialog button listener that, on click, passes the confirmed promo-code response to the handler's
 * activity and then closes that activity.
 */
package via.rider.activities;

import android.content.DialogInterface;

import via.rider.frontend.response.PromoCodeResponse;

class PromoCodeConfirmListener implements DialogInterface.OnClickListener {

    final PromoCodesActivity.DialogHandler handler;
    final PromoCodeResponse response;

    PromoCodeConfirmListener(PromoCodesActivity.DialogHandler handler, PromoCodeResponse response) {
        this.handler = handler;
        this.response = response;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {

        // The activity handles the confirmation before finish closes it.
        handler.activity.onPromoCodeConfirmed(response);
        handler.activity.finish();
    }
}
