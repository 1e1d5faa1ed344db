package via.rider.activities;

import tcl.lyon.R;

import via.rider.analytics.model.Screen;
import via.rider.frontend.entity.profile.PersonaType;

/**
 * The rider's ride credit (menu and deep link): the profile and the payment method credit is
 * bought with, which the rider can change or add.
 */
public class RideCreditActivity extends ProfilePaymentActivity {

    @Override
    public int getLayoutResource() {
        return R.layout.activity_ride_credit;
    }

    @Override
    public int getToolbarResId() {
        return R.id.toolbar;
    }

    @Override
    protected int getNavigationIconResource() {
        return R.drawable.ic_keyboard_arrow_left_white_24dp;
    }

    @Override
    protected String getToolbarTitleKey() {
        return "via.rider.repository.RIDE_CREDIT_TOOLBAR_TITLE";
    }

    @Override
    protected Screen getPaymentType() {
        return Screen.RideCredit;
    }

    @Override
    public void onPersonaSelected(PersonaType personaType) {
        // the payment row was refreshed for the new profile before this is called
    }

    @Override
    protected void setPaymentVisible(boolean isPaymentVisible) {
        // the row's visibility is all this screen shows of it, and refreshPaymentView sets that
    }

    @Override
    protected boolean shouldRefreshOnResume() {
        return true;
    }
}
