package via.rider.activities;

import tcl.lyon.R;

/**
 * Adding a payment method (after the phone is verified at sign-up).
 */
public class AddPaymentMethodActivity extends PlainScreenActivity {

    @Override
    protected int getScreenTitleRes() {
        return R.string.add_payment_method;
    }
}
