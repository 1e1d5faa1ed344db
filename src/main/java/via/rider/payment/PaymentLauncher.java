package via.rider.payment;

import android.content.Intent;

import via.rider.activities.ActionItem;
import via.rider.analytics.model.Screen;
import via.rider.frontend.account.AccountProfileRequest;
import via.rider.frontend.response.WebDetailsResponse;
import via.rider.frontend.ride.payment.BillingType;

/**
 * Builds the intent that opens the payment provider's web page (WebPaymentActivity) from the web
 * details the server gave: its address, title and the address it goes to when done. The page's
 * outcome reaches the ActionListener held by RideConfigHolder.
 */
public class PaymentLauncher {

    public static final String EXTRA_PERSONA_ID = "via.rider.payment.PaymentLauncher.EXTRA_PERSONA_ID";
    public static final String EXTRA_SCREEN = "via.rider.payment.PaymentLauncher.EXTRA_SCREEN";
    public static final String EXTRA_ACTION = "via.rider.payment.PaymentLauncher.EXTRA_ACTION";
    public static final String EXTRA_BILLING_TYPE = "via.rider.payment.PaymentLauncher.EXTRA_BILLING_TYPE";
    public static final String EXTRA_RIDER_INFO = "via.rider.payment.PaymentLauncher.EXTRA_RIDER_INFO";
    public static final String EXTRA_SIGN_UP_FLOW = "via.rider.payment.PaymentLauncher.EXTRA_SIGN_UP_FLOW";

    private ActionItem activity;
    private WebDetailsResponse webDetails;
    private Long personaId;
    private Screen screen;
    private String action;
    private BillingType billingType;
    private AccountProfileRequest riderInfo;
    private boolean signUpFlow;

    public void setActivity(ActionItem activity) {
        this.activity = activity;
    }

    public void setWebDetails(WebDetailsResponse webDetails) {
        this.webDetails = webDetails;
    }

    public void setPersonaId(long personaId) {
        this.personaId = personaId;
    }

    /** The screen the payment page was opened from, as analytics name it. */
    public void setScreen(Screen screen) {
        this.screen = screen;
    }

    /** What the page is for, e.g. "add_payment_method". */
    public void setAction(String action) {
        this.action = action;
    }

    public void setBillingType(BillingType billingType) {
        this.billingType = billingType;
    }

    /** The details of the rider who signs up, when the page is part of the sign-up. */
    public void setRiderInfo(AccountProfileRequest riderInfo) {
        this.riderInfo = riderInfo;
    }

    public void setSignUpFlow(boolean signUpFlow) {
        this.signUpFlow = signUpFlow;
    }

    public Intent build() {
        Intent intent = new Intent(activity, WebPaymentActivity.class);
        intent.putExtra(WebPaymentActivity.EXTRA_URL_TO_LOAD, webDetails.getUrl());
        intent.putExtra(WebPaymentActivity.EXTRA_ACTIVITY_TITLE, webDetails.getTitle());
        intent.putExtra(WebPaymentActivity.EXTRA_REDIRECT_URL, webDetails.getSuccessRedirectUrl());
        if (personaId != null) {
            intent.putExtra(EXTRA_PERSONA_ID, personaId.longValue());
        }
        intent.putExtra(EXTRA_SCREEN, screen);
        intent.putExtra(EXTRA_ACTION, action);
        intent.putExtra(EXTRA_BILLING_TYPE, billingType);
        intent.putExtra(EXTRA_RIDER_INFO, riderInfo);
        intent.putExtra(EXTRA_SIGN_UP_FLOW, signUpFlow);
        return intent;
    }
}
