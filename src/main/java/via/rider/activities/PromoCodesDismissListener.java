/*
 * Dialog button listener that finishes the activity held by the given DismissHandler, whichever
 * button was pressed.
 */
package via.rider.activities;

import android.content.DialogInterface;

class PromoCodesDismissListener implements DialogInterface.OnClickListener {
    final PromoCodesActivity.DismissHandler handler;

    PromoCodesDismissListener(PromoCodesActivity.DismissHandler dismissHandler) {
        handler = dismissHandler;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        handler.activity.finish();
    }
}
