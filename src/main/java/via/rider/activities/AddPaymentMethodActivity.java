/*
 * Loads the payment methods a new rider can use, lets the rider pick a card or cash, turns the
 * choice into the payment method for account creation, creates the account and opens the map. The
 * rider info extra from the verification-code screen feeds each step: its email for the method
 * lookup and the method itself, its name for the card, and the whole object for account creation.
 * Control runs onCreate, onPaymentMethodsLoaded, onPaymentMethodSelected or onSaveBilling,
 * savePaymentMethod, createAccount, openMap. A failure at the method or account step goes to
 * onFailed, which undoes the busy state that savePaymentMethod set.
 */
package via.rider.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModelProviders;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.List;

import tcl.lyon.R;

import via.rider.analytics.AnalyticsTracker;
import via.rider.analytics.event.signup.SignUpRiderBillingInfoEvent;
import via.rider.analytics.event.signup.SignupBillingInfoSuccessfulEvent;
import via.rider.components.payment.addpaymentmethod.AvailablePaymentMethodsView;
import via.rider.components.payment.addpaymentmethod.PaymentMethodSelectionListener;
import via.rider.components.payment.creditcard.CreditCardForm;
import via.rider.components.payment.creditcard.CreditCardView;
import via.rider.frontend.account.AccountProfileRequest;
import via.rider.frontend.booking.location.GeoPoint;
import via.rider.frontend.entity.creditcard.CardDetailsRequest;
import via.rider.frontend.entity.creditcard.ViewableCardDetails;
import via.rider.frontend.entity.payment.PaymentMethod;
import via.rider.frontend.entity.payment.PaymentMethodType;
import via.rider.frontend.request.AccountAvailabilityRequest;
import via.rider.frontend.response.AccountCreateResponse;
import via.rider.frontend.ride.payment.BillingType;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ConnectivityUtils;
import via.rider.infra.utils.ListUtils;
import via.rider.model.login.SignUpViewModel;
import via.rider.repository.UserHelpInfoRepository;
import via.rider.repository.UserPhotoRepository;
import via.rider.util.DialogUtils;
import via.rider.util.LocationManager;
import via.rider.util.LocationUtils;

/**
 * Adding a payment method after the phone is verified at sign-up, where the city takes cards: the
 * rider's card goes through the project's card form and the city's payment provider, and the
 * account is then created with it (the code screen hands on all its extras: the rider's details,
 * the billing type, the single-sign-on flag) and the map opens.
 */
public class AddPaymentMethodActivity extends PaymentActivityBase implements PaymentMethodSelectionListener {

    private static final ViaLogger logger = ViaLogger.getLogger(AddPaymentMethodActivity.class);
    private AvailablePaymentMethodsView paymentMethodsView;
    private View progressLayout;
    /**
     * Set only when an active card method is chosen and a card view exists; onSaveBilling saves
     * with it.
     */
    private PaymentMethod selectedPaymentMethod;

    @Override
    public int getLayoutResource() {
        return R.layout.edit_credit_card_info_activity;
    }

    @Override
    public int getToolbarResId() {
        return R.id.toolbar;
    }

    @Override
    protected int getNavigationIconResource() {
        return R.drawable.ic_keyboard_arrow_left_white_24dp;
    }

    /**
     * Read from the intent at each use rather than kept in a field; savePaymentMethod takes one
     * copy and passes that same object on to account creation.
     */
    private AccountProfileRequest getRiderInfo() {
        return (AccountProfileRequest) getIntent().getSerializableExtra("via.rider.activities.EnterVerificationCodeActivity.EXTRA_RIDER_INFO_FOR_INIT");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.edit_cc_toolbar_title)).setText(R.string.add_payment_method);
        paymentMethodsView = findViewById(R.id.llPaymentMethods);
        progressLayout = findViewById(R.id.progress_layout);
        // Stays visible until the method list arrives or its request fails; both paths hide it.
        progressLayout.setVisibility(View.VISIBLE);
        // the new rider has no account yet: the methods are asked for without credentials
        addSubscription(getAvailablePaymentMethods(getRiderInfo().getContactDetails().getEmail(), false, false)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onPaymentMethodsLoaded, error -> {
                    progressLayout.setVisibility(View.GONE);
                    showError(error, null);
                }));
    }

    private void onPaymentMethodsLoaded(List<PaymentMethod> methods) {
        // Kept in the inherited paymentMethods field. A null or empty list shows an error and
        // fills nothing, so the rider has no method to pick.
        paymentMethods = methods;
        progressLayout.setVisibility(View.GONE);
        AnalyticsTracker.getInstance().logEvent(new SignUpRiderBillingInfoEvent(false,
                (BillingType) getIntent().getSerializableExtra("via.rider.activities.EnterVerificationCodeActivity.EXTRA_BILLING_TYPE"), methods));
        if (ListUtils.isEmpty(methods)) {
            DialogUtils.showMessage(this, getString(R.string.add_payment_method_error));
        } else {
            paymentMethodsView.setPaymentMethods(methods, this, getRiderInfo().getPersonName().getFullName());
        }
    }

    /**
     * The card form drives the save button; a method without a form (cash) is taken at once.
     */
    @Override
    public void onPaymentMethodSelected(@NonNull PaymentMethod paymentMethod, boolean isActive) {
        CreditCardView creditCardView = paymentMethodsView.getCreditCardView();
        // Deselecting any method turns saving off, whatever its type.
        if (!isActive) {
            paymentMethodsView.setSaveButtonEnabled(false);
        } else if (PaymentMethodType.CREDIT_CARD.equals(paymentMethod.getPaymentMethodType()) && creditCardView != null) {
            selectedPaymentMethod = paymentMethod;
            // The form is emptied first, so save starts enabled only if an empty form counts as
            // valid; the listener then follows each edit. onInvalidCard does nothing, so the
            // button keeps the state the last onCardFilled gave it.
            creditCardView.reset();
            paymentMethodsView.setSaveButtonEnabled(creditCardView.getCreditCard().isValid());
            creditCardView.setScanCardClickListener(v -> scanCardWithPermission());
            creditCardView.setCardFilledListener(new CreditCardView.CardFilledListener() {
                @Override
                public void onCardFilled(CreditCardForm creditCard) {
                    paymentMethodsView.setSaveButtonEnabled(creditCard.isValid());
                }

                @Override
                public void onInvalidCard() {
                }
            });
        } else if (PaymentMethodType.CASH.equals(paymentMethod.getPaymentMethodType())) {
            // Cash has no form and is saved at once with a null form; an active method of any
            // other type does nothing here.
            savePaymentMethod(paymentMethod, null);
        }
    }

    @Override
    protected void onCardScanned(io.card.payment.CreditCard scannedCard) {
        // The base class handles the scan first; the fields are filled only when a card view is on
        // screen.
        super.onCardScanned(scannedCard);
        if (paymentMethodsView.getCreditCardView() != null) {
            paymentMethodsView.getCreditCardView().setScannedCardResults(scannedCard);
        }
    }

    /** The form's save button (android:onClick). */
    public void onSaveBilling(View view) {
        CreditCardView creditCardView = paymentMethodsView.getCreditCardView();
        // A missing card view passes a null form, which savePaymentMethod rejects for a card
        // method.
        savePaymentMethod(selectedPaymentMethod, creditCardView != null ? creditCardView.getCreditCard() : null);
    }

    private void savePaymentMethod(PaymentMethod paymentMethod, CreditCardForm creditCardForm) {
        // Both checks run before the button is disabled, so a rejected attempt leaves the screen
        // usable with no progress shown.
        if (PaymentMethodType.CREDIT_CARD.equals(paymentMethod.getPaymentMethodType()) && (creditCardForm == null || !creditCardForm.isValid())) {
            DialogUtils.showMessage(this, getString(R.string.error_invalid_credit_card));
            return;
        }
        if (!ConnectivityUtils.isConnected(this)) {
            DialogUtils.showConnectionDialog(this, null);
            return;
        }
        // Blocks a second submission; only onFailed makes the button clickable again, otherwise
        // openMap finishes the screen.
        paymentMethodsView.setSaveButtonClickable(false);
        progressLayout.setVisibility(View.VISIBLE);
        AccountProfileRequest riderInfo = getRiderInfo();
        // Null for cash. For a card, the zip is sent only when the form has one, with the country
        // code, the payment token and the last four digits.
        CardDetailsRequest cardDetails = creditCardForm == null ? null : new CardDetailsRequest(riderInfo.getPersonName(),
                creditCardForm.hasZipCode() ? creditCardForm.getZipCode().toString() : null, creditCardForm.getCountry().getCode(),
                null, true, creditCardForm.getPaymentToken(),
                new ViewableCardDetails(creditCardForm.getCardNumber().getLastFourDigits(), null, false), false, null);
        addSubscription(getPaymentMethodForInit(paymentMethod, creditCardForm, null, riderInfo.getContactDetails().getEmail(),
                false, null, cardDetails, false, null)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(paymentMethodForInit -> {
                    // The method is stored on the rider info before the location is asked for, so
                    // the account request carries it.
                    riderInfo.setPaymentMethodForInit(paymentMethodForInit);
                    // The location is requested only once the method exists; it becomes both the
                    // pickup of the account request and the map's start point.
                    LocationManager.getInstance().requestLocation(location ->
                            createAccount(riderInfo, paymentMethod, LocationUtils.toGeoPoint(location)));
                }, error -> {
                    // The original error is only logged; the rider sees the generic payment error.
                    logger.error("AddPaymentMethod: the payment method could not be made", error);
                    onFailed(new APIError(getString(R.string.payment_error)));
                }));
    }

    private void createAccount(AccountProfileRequest riderInfo, PaymentMethod paymentMethod, GeoPoint pickup) {
        // The rider info, the city id and the pickup go to the server to create the account; a
        // failure goes to onFailed.
        new AccountAvailabilityRequest(riderInfo, getClientDetails(), getCityId(), pickup, response -> {
            AnalyticsTracker.getInstance().logEvent(new SignupBillingInfoSuccessfulEvent(paymentMethod));
            // getCredentials() and getCityId() are evaluated before handleCreateAccountResponse
            // runs, so they carry what was stored before this response was handled.
            ViewModelProviders.of(this).get(SignUpViewModel.class)
                    .handleCreateAccountResponse(response, credentialsRepository, new UserHelpInfoRepository(this),
                            loginEmailRepository, getIntent(), logger, new UserPhotoRepository(this), getCredentials(),
                            getCityId(), null);
            // Runs after the response is handled, so the map opens with whatever the view model
            // stored.
            openMap(response, pickup);
        }, this::onFailed).send();
    }

    /**
     * Reverses savePaymentMethod's busy state; showError falls back to the server error text when
     * the message is empty.
     */
    private void onFailed(APIError error) {
        progressLayout.setVisibility(View.GONE);
        paymentMethodsView.setSaveButtonClickable(true);
        showError(error, null);
    }

    /**
     * The map of the new rider, as the code screen opens it after a sign-up without a payment step.
     */
    private void openMap(AccountCreateResponse response, GeoPoint pickup) {
        Intent intent = new Intent(this, MapActivity.class);
        // Clearing the task removes this screen and the sign-up screens behind it, so back from
        // the map leaves the app.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Each optional extra is added only when the response has a non-empty value, so the map
        // can test for its presence.
        if (!TextUtils.isEmpty(response.getMessage())) {
            intent.putExtra("via.rider.activities.MapActivity.WELCOME_MESSAGE_EXTRA", response.getMessage());
        }
        // The message from getMessageForWav wins; getWavMessage is used only when that is empty,
        // and with both empty no extra is set.
        String wavMessage = TextUtils.isEmpty(response.getMessageForWav()) ? response.getWavMessage() : response.getMessageForWav();
        if (!TextUtils.isEmpty(wavMessage)) {
            intent.putExtra("via.rider.activities.MapActivity.WAV_MESSAGE_EXTRA", wavMessage);
        }
        if (!TextUtils.isEmpty(response.getWebLink())) {
            intent.putExtra("via.rider.activities.MapActivity.WAV_APP_WEB_URL_EXTRA", response.getWebLink());
        }
        if (!TextUtils.isEmpty(response.getAppLink())) {
            intent.putExtra("via.rider.activities.MapActivity.WAV_APP_PACKAGE_EXTRA", response.getAppLink());
        }
        if (response.getEmailVerificationAnnouncement() != null) {
            intent.putExtra("via.rider.activities.MapActivity.EMAIL_VERIFICATION_ANNOUNCEMENT_EXTRA", response.getEmailVerificationAnnouncement());
        }
        // Always set here, marking the map as opened right after sign-up, with the pickup as the
        // start point.
        intent.putExtra("via.rider.activities.MapActivity.AFTER_SIGNUP", true);
        intent.putExtra("via.rider.activities.MapActivity.EXTRA_CURRENT_LOCATION_LAT", pickup.getLat());
        intent.putExtra("via.rider.activities.MapActivity.EXTRA_CURRENT_LOCATION_LNG", pickup.getLng());
        launchActivity(intent);
        finish();
    }
}
