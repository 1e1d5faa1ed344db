/*
 * Dialog button listener whose click only closes the handler's activity.
 */
package via.rider.activities;

import android.content.DialogInterface;

class PromoCodeDismissListener implements DialogInterface.OnClickListener {

    final PromoCodesActivity.DialogHandler handler;

    PromoCodeDismissListener(PromoCodesActivity.DialogHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        handler.activity.finish();
    }
}
