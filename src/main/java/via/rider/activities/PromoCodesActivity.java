package via.rider.activities;

import tcl.lyon.R;

import via.rider.frontend.response.PromoCodeResponse;

/**
 * The rider's promo codes (menu and deep link). A code the server accepted is confirmed in a
 * dialog whose buttons close the screen; a confirmed code is handed back to the opener.
 */
public class PromoCodesActivity extends PlainScreenActivity {

    @Override
    protected int getScreenTitleRes() {
        return R.string.screen_title_promo_codes;
    }

    @Override
    protected String getToolbarTitleKey() {
        return "via.rider.repository.PROMO_CODES_TOOLBAR_TITLE";
    }

    /**
     * The rider confirmed the code the server accepted: the opener learns that the account
     * changed.
     */
    void onPromoCodeConfirmed(PromoCodeResponse response) {
        setResult(RESULT_OK);
    }

    /**
     * The buttons of the dialog that confirms an accepted code.
     */
    static class DialogHandler {
        final PromoCodesActivity activity;

        DialogHandler(PromoCodesActivity activity) {
            this.activity = activity;
        }
    }

    /**
     * The button of a dialog that only closes the screen.
     */
    static class DismissHandler {
        final PromoCodesActivity activity;

        DismissHandler(PromoCodesActivity activity) {
            this.activity = activity;
        }
    }
}
