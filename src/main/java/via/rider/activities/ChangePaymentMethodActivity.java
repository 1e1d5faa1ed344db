package via.rider.activities;

import tcl.lyon.R;

/**
 * Choosing another payment method for the ride.
 */
public class ChangePaymentMethodActivity extends PlainScreenActivity {

    @Override
    protected int getScreenTitleRes() {
        return R.string.screen_title_change_payment;
    }
}
