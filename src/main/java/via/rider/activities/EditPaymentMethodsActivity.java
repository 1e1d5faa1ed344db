/*
 * Lets a rider add a new payment method or replace an existing one. Intent extras carry the card
 * to edit, the commuter-benefit BINs, the account profile, the screen the editor was opened from
 * and a profile id. On create it loads the available payment methods into a selection view.
 * Choosing a form-based method resets that form and binds listeners that toggle the save button,
 * while the other methods start saving at once. Saving checks card validity and connectivity,
 * builds payment-method data asynchronously, sends an add or edit request, refreshes the account
 * and finishes with a result intent; failures re-enable the save button and hide the progress
 * overlay, which are the state all these paths share.
 */
package via.rider.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.adyen.checkout.core.exception.CheckoutException;
import com.mparticle.MParticle;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import io.card.payment.CreditCard;

import java.util.ArrayList;
import java.util.List;

import tcl.lyon.R;

import via.rider.ViaRiderApplication;
import via.rider.analytics.AnalyticsTracker;
import via.rider.analytics.purchase.BillingSelectEvent;
import via.rider.analytics.purchase.CardScannedEvent;
import via.rider.analytics.purchase.PaymentCardEvent;
import via.rider.analytics.purchase.PaymentVoucherEvent;
import via.rider.analytics.model.Screen;
import via.rider.components.CustomTextView;
import via.rider.components.payment.addpaymentmethod.AvailablePaymentMethodsView;
import via.rider.components.payment.addpaymentmethod.PaymentMethodSelectionListener;
import via.rider.components.payment.creditcard.CreditCardForm;
import via.rider.components.payment.creditcard.CreditCardView;
import via.rider.components.paymentinput.BankInfoInputView;
import via.rider.components.paymentinput.VoucherInputView;
import via.rider.frontend.entity.creditcard.CardDetailsRequest;
import via.rider.frontend.entity.creditcard.ViewableCardDetails;
import via.rider.frontend.entity.payment.PaymentMethod;
import via.rider.frontend.entity.payment.PaymentMethodDetails2;
import via.rider.frontend.entity.payment.PaymentMethodDetails;
import via.rider.frontend.entity.payment.PaymentMethodType;
import via.rider.frontend.entity.profile.PersonaType;
import via.rider.frontend.error.CannotUpdateCreditCardError;
import via.rider.frontend.request.AccountRefreshRequest;
import via.rider.frontend.request.AddCardRequest;
import via.rider.frontend.request.CommuterBenefitsRequest;
import via.rider.frontend.request.EditCardRequest;
import via.rider.frontend.response.AccountResponse;
import via.rider.frontend.response.AddCardResult;
import via.rider.infra.analytics.AnalyticsLogger;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.interfaces.ActionCallback;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ActivityUtil;
import via.rider.infra.utils.ConnectivityUtils;
import via.rider.infra.utils.KeyboardUtils;
import via.rider.infra.utils.ListUtils;
import via.rider.infra.utils.ObjectUtils;
import via.rider.model.payments.BankAccountDetails;
import via.rider.model.payments.NonceCreationException;
import via.rider.model.payments.PaymentMethodNotSupportedException;
import via.rider.util.DeviceUtils;
import via.rider.util.DialogUtils;

public class EditPaymentMethodsActivity extends PaymentActivityBase
    implements PaymentMethodSelectionListener {

  private static final ViaLogger logger =
      ViaLogger.getLogger(EditPaymentMethodsActivity.class);

  private static final String EXTRA_CARD_TO_EDIT =
      "via.rider.activities.EditPaymentMethodsActivity.EXTRA_CARD_TO_EDIT";
  private static final String EXTRA_CC_BINS =
      "via.rider.activities.EditPaymentMethodsActivity.EXTRA_CC_BINS";
  private static final String EXTRA_USER_PROFILE =
      "via.rider.activities.EditPaymentMethodsActivity.EXTRA_USER_PROFILE";
  private static final String EXTRA_ACCESS_FROM_SCREEN =
      "via.rider.activities.EditPaymentMethodsActivity.EXTRA_ACCESS_FROM_SCREEN";
  private static final String EXTRA_PERSONA_TYPE =
      "via.rider.activities.EditPaymentMethodsActivity.EXTRA_PERSONA_TYPE";
  private static final String EXTRA_PROFILE_ID =
      "via.rider.activities.EditPaymentMethodsActivity.EXTRA_PROFILE_ID";
  /**
   * Result extras written by finishWithResult: either the card result or an error, the original
   * card whenever one was being edited, and the edit flag.
   */
  public static final String RESULT_EXTRA_CARD =
      "via.rider.activities.EditPaymentMethodsActivity.RESULT_EXTRA_CARD";
  public static final String RESULT_EXTRA_ERROR =
      "via.rider.activities.EditPaymentMethodsActivity.RESULT_EXTRA_ERROR";
  public static final String RESULT_ORIGIN_CARD =
      "via.rider.activities.EditPaymentMethodsActivity.RESULT_ORIGIN_CARD";
  public static final String RESULT_EXTRA_IS_EDIT =
      "via.rider.activities.EditPaymentMethodsActivity.RESULT_EXTRA_IS_EDIT";

  private LinearLayout cardInfoContainer;
  private RelativeLayout progressLayout;
  private RelativeLayout bottomHintLayout;
  private CustomTextView billingHelpText;
  private AvailablePaymentMethodsView paymentMethodsView;

  /**
   * Commuter-benefit card BIN prefixes handed to the credit-card view. They come from the intent,
   * or from fetchCcBins, whose response replaces the field with a new list.
   */
  private List<String> ccBins;

  /**
   * Forwarded to AddCardRequest. It stays null when the extra is absent; getLongExtra yields -1
   * only if the extra exists but is not stored as a long.
   */
  private Long profileId;

  /**
   * Screen reported in every analytics event built here; it falls back to Billing when the extra
   * is missing.
   */
  private Screen accessScreen;
  /**
   * Set in onPaymentMethodSelected only for SEPA, CREDIT_CARD and VOUCHER, and read by
   * onSaveBilling, so a save through that path relies on one of those methods having been selected
   * first.
   */
  private PaymentMethod selectedPaymentMethod;

  /**
   * Returns the intent's BIN list, or an empty list when the extra is absent; onCreate then asks
   * the server for the BINs.
   */
  private List<String> getCcBins() {
    return getIntent().hasExtra(EXTRA_CC_BINS) ?
        getIntent().getStringArrayListExtra(EXTRA_CC_BINS) : new ArrayList<>();
  }

  /**
   * Reads the card from the intent on each call and returns null when the extra is absent, so it
   * agrees with hasCardToEdit.
   */
  private PaymentMethodDetails getCardToEdit() {
    return getIntent().hasExtra(EXTRA_CARD_TO_EDIT) ?
        (PaymentMethodDetails) getIntent().getSerializableExtra(EXTRA_CARD_TO_EDIT) : null;
  }

  @Nullable
  private String getUserEmail() {
    // Walks profile, account, rider profile and contact with explicit null checks; a missing link
    // at any level yields null instead of an email.
    if (getUserProfile() != null && getUserProfile().getRiderAccount() != null
        && getUserProfile().getRiderAccount().getRiderProfile()
        != null
        && getUserProfile().getRiderAccount().getRiderProfile().getContact() != null) {
      return getUserProfile().getRiderAccount().getRiderProfile().getContact().getEmail();
    }
    return null;
  }

  @Nullable
  private String getUserFullName() {
    // The whole getter chain is handed to ObjectUtils.resolveOrNull instead of being checked link
    // by link as in getUserEmail; the result labels the payment methods in onPaymentMethodsLoaded.
    return ObjectUtils.resolveOrNull(() -> getUserProfile().getRiderAccount().getRiderProfile().getName().getFullName());
  }

  private AccountResponse getUserProfile() {
    return getIntent().hasExtra(EXTRA_USER_PROFILE) ? (AccountResponse) getIntent().getSerializableExtra(EXTRA_USER_PROFILE) : null;
  }

  /**
   * Edit mode is decided only by whether the extra is present; the card itself is not inspected.
   */
  private boolean hasCardToEdit() {
    return getIntent().hasExtra(EXTRA_CARD_TO_EDIT);
  }

  private void fetchCcBins() {
    // Skipped when offline, which leaves ccBins as it was. On success the field is replaced with a
    // copy of the response's BINs; on failure it only logs.
    if (ConnectivityUtils.isConnected(this)) {
      CommuterBenefitsRequest commuterBenefitsRequest = new CommuterBenefitsRequest(getCredentials(),
          getCityId(),
          getClientDetails(),
          res -> ccBins = new ArrayList<>(res.getCBBins()),
          err -> logger.debug("fail to get ccbins"));
      commuterBenefitsRequest.send();
    }
  }

  /**
   * Receives both the value and the error of the loading pipeline. On an error the list is null,
   * so the empty branch runs showError; an empty result with no error shows a generic message
   * instead. The list is stored in the inherited paymentMethods, which the analytics events read
   * later. The progress overlay is hidden in both outcomes.
   */
  private void onPaymentMethodsLoaded(@Nullable List<PaymentMethod> list, @Nullable Throwable e) {
    paymentMethods = list;
    if (ListUtils.isEmpty(list)) {
      cardInfoContainer.setVisibility(View.GONE);
      if (e == null) {
        DialogUtils.showMessage(this,
            getString(R.string.add_payment_method_error));
      } else {
        showError(e, null);
      }
    } else {
      paymentMethodsView.setPaymentMethods(list, this, getUserFullName());
      cardInfoContainer.setVisibility(View.VISIBLE);
    }
    progressLayout.setVisibility(View.GONE);
  }

  private void handleSaveError(APIError error) {
    try {
      // Rethrows the error so the catch clauses can pick by subtype. CannotUpdateCreditCardError
      // shows its server message in a plain dialog, and any other APIError goes to showError. Both
      // branches re-enable the save button and hide the progress overlay before the dialog, and
      // the dialog button re-enables the save button again.
      throw error;
    } catch (CannotUpdateCreditCardError e) {
      paymentMethodsView.setSaveButtonClickable(true);
      progressLayout.setVisibility(View.GONE);
      DialogUtils.showMessageWithButton(this, error.getMessage(),
          (dialog, which) -> paymentMethodsView.setSaveButtonClickable(true));
    } catch (APIError e) {
      paymentMethodsView.setSaveButtonClickable(true);
      progressLayout.setVisibility(View.GONE);
      showError(error, (dialog, which) -> paymentMethodsView.setSaveButtonClickable(true));
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    CustomTextView titleView = findViewById(R.id.edit_cc_toolbar_title);

    bottomHintLayout = findViewById(R.id.rlEditCcBottomHint);
    bottomHintLayout.setVisibility(View.VISIBLE);

    paymentMethodsView = findViewById(R.id.llPaymentMethods);
    cardInfoContainer = findViewById(R.id.rlCardInfoContainer);
    progressLayout = findViewById(R.id.progress_layout);
    billingHelpText = findViewById(R.id.billing_help_one);
    // The hint differs between replacing an existing method and adding a new one.
    billingHelpText.setText(hasCardToEdit() ? R.string.enter_new_info
        : R.string.edit_cards_enter_payment_method);

    if (getIntent().hasExtra(EXTRA_ACCESS_FROM_SCREEN)) {
      accessScreen = (Screen) getIntent().getSerializableExtra(EXTRA_ACCESS_FROM_SCREEN);
    } else {
      accessScreen = Screen.Billing;
    }

    if (getIntent().hasExtra(EXTRA_PERSONA_TYPE)) {
      PersonaType personaType = (PersonaType) getIntent().getSerializableExtra(EXTRA_PERSONA_TYPE);
    }

    if (getIntent().hasExtra(EXTRA_PROFILE_ID)) {
      // hasExtra is true here, so the -1 default appears only if the extra is not a long.
      profileId = getIntent().getLongExtra(EXTRA_PROFILE_ID, -1L);
    }
    logger.debug("onCreate, profileId = " + profileId);


    // The overlay stays visible until onPaymentMethodsLoaded hides it, whether loading succeeds or
    // fails.
    progressLayout.setVisibility(View.VISIBLE);

    // When editing, only the methods of the edited card's type are offered
    addSubscription(getAvailablePaymentMethods(getUserEmail(), true, hasCardToEdit())
        .toObservable().flatMap(Observable::fromIterable)
        .filter(paymentMethod -> !hasCardToEdit() || isCardToEditType(paymentMethod.getPaymentMethodType()))
        .toList()
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(this::onPaymentMethodsLoaded));

    // BINs are read after the loading subscription has been set up; the server is asked for them
    // only when the intent supplied none or an empty list.
    ccBins = getCcBins();
    if (ccBins == null || ccBins.isEmpty()) {
      fetchCcBins();
    }
  }

  /**
   * Handles the save action for the three form-based types; the other types never reach here
   * because onPaymentMethodSelected saves them directly.
   */
  public void onSaveBilling(View view) {
    logger.debug("EditPaymentMethod: save payment method = " + selectedPaymentMethod.getPaymentMethodType().name());
    // The button is disabled before any work starts so a second tap cannot submit twice; each
    // later success or failure path turns it back on.
    paymentMethodsView.setSaveButtonClickable(false);
    switch (selectedPaymentMethod.getPaymentMethodType()) {
      case CREDIT_CARD:
        final CreditCardView creditCardView = paymentMethodsView.getCreditCardView();
        if (creditCardView != null) {
          savePaymentMethod(hasCardToEdit(), selectedPaymentMethod, creditCardView.getCreditCard(),
              null, null, null);
        }
        break;
      case VOUCHER:
        final VoucherInputView voucherInputView = paymentMethodsView.getVoucherView();
        if (voucherInputView != null) {
          // Vouchers are always saved as an add, even when a card is being edited.
          savePaymentMethod(false, selectedPaymentMethod, null, null,
              voucherInputView.getVoucherCode(), null);
        }
        break;
      case SEPA:
        BankInfoInputView bankInfoInputView = paymentMethodsView.getBankInfoInputView();
        if (bankInfoInputView != null) {
          savePaymentMethod(hasCardToEdit(), selectedPaymentMethod, null, null, null,
              bankInfoInputView.getPaymentMethodInfo());
        }
        break;
    }
  }

  private boolean isCardToEditType(PaymentMethodType type) {
    // Only called when hasCardToEdit is true, because the filter in onCreate short-circuits, so
    // getCardToEdit is non-null here.
    return getCardToEdit().getPaymentMethod().equals(type);
  }

  private void savePaymentMethod(boolean isEdit, PaymentMethod paymentMethod,
      @Nullable CreditCardForm creditCardForm, String email, String voucherCode,
      BankAccountDetails bankAccountDetails) {
    // Checks run in order: credit-card form validity, which applies only to CREDIT_CARD, then
    // connectivity, then the asynchronous save. Each early exit re-enables the save button itself,
    // or through the connection dialog.
    if (PaymentMethodType.CREDIT_CARD.equals(paymentMethod.getPaymentMethodType()) && (creditCardForm == null || (!creditCardForm.isValid()))) {
      DialogUtils.showMessage(this, getResources().getString(R.string.error_invalid_credit_card));
      paymentMethodsView.setSaveButtonClickable(true);
    } else if (!ConnectivityUtils.isConnected(this)) {
      DialogUtils.showConnectionDialog(this,
          (dialog, which) -> paymentMethodsView.setSaveButtonClickable(true));
    } else {
      // The billing-selection event is logged for adds only.
      if (!isEdit) {
        trackBillingSelection(paymentMethod);
      }
      progressLayout.setVisibility(View.VISIBLE);
      // Builds PaymentMethodDetails2 for the chosen method. The edited card's id is passed only
      // when editing, and card details only when a credit-card form is present. The result then
      // goes to the edit or add request.
      addSubscription(getPaymentMethodForInit(paymentMethod, creditCardForm,
          voucherCode, getUserEmail(), true, getCardToEdit() != null ? getCardToEdit().getId() : null,
          creditCardForm != null ? buildCardDetails(creditCardForm) : null,
          paymentMethod.isGenericPaymentMethod(), bankAccountDetails)
          .observeOn(AndroidSchedulers.mainThread()).subscribe(paymentMethodData -> {
            if (isEdit) {
              sendEditCardRequest(paymentMethod, paymentMethodData);
            } else {
              sendAddCardRequest(paymentMethod, paymentMethodData);
            }
          }, e -> {
            try {
              logger.error("saveCardInfo", e);
              // Rethrows so each exception type gets its own dialog. A NonceCreationException that
              // carries a status code shows no dialog here; handlePayPalError reports that code in
              // analytics instead. Any other throwable shows the server error message.
              throw e;
            } catch (PaymentMethodNotSupportedException e2) {
              DialogUtils.showMessage(this,
                  getString(R.string.payment_error));
            } catch (CheckoutException e1) {
              AnalyticsLogger.logCustomEvent("adyen_checkout_exception");
              DialogUtils.showMessage(this,
                  getString(R.string.payment_error));
            } catch (NonceCreationException e1) {
              if (e1.getStatusCode() == null) {
                DialogUtils
                    .showMessage(this, getString(R.string.payment_error));
              }
            } catch (Throwable e1) {
              DialogUtils.showMessage(this, getString(R.string.error_server));
            }
            // Runs after whichever catch clause matched, so every failure restores the button and
            // hides the overlay.
            paymentMethodsView.setSaveButtonClickable(true);
            progressLayout.setVisibility(View.GONE);
            logger.error("Failed to get payment method for init", e);
            handlePayPalError(paymentMethod, e);
          }));
    }
  }

  private void handlePayPalError(PaymentMethod paymentMethod, Throwable e) {
    // Only PayPal failures are tracked. The reason is "onError" when the exception has a cause and
    // "onCanceled" otherwise. The error text is the nonce status code when one exists, so a code
    // of 400 is reported as "400"; otherwise it is the exception message.
    if (paymentMethod != null && PaymentMethodType.PAYPAL.equals(paymentMethod.getPaymentMethodType())) {
      Integer statusCode = null;
      if (e instanceof NonceCreationException) {
        NonceCreationException pe = (NonceCreationException) e;
        statusCode = pe.getStatusCode() != null ? pe.getStatusCode() : null;
      }
      trackPaymentEvent("", "", false, "Fail", paymentMethod,
          e.getCause() != null ? "onError" : "onCanceled",
          "paypal sdk", (statusCode != null) ? String.valueOf(statusCode) : e.getMessage());
    }
  }

  private void sendEditCardRequest(PaymentMethod paymentMethod, PaymentMethodDetails2 paymentMethodDetails) {
    // The card id is null when no card is being edited. Success goes through onEditCardSuccess,
    // and any failure goes to handleSaveError.
    EditCardRequest request = new EditCardRequest(getCredentials(),
        getCityId(),
        getClientDetails(),
        getCardToEdit() != null ? getCardToEdit().getId() : null,
        paymentMethodDetails,
        res -> onEditCardSuccess(res, paymentMethodDetails, paymentMethod),
        this::handleSaveError);
    request.send();
  }

  private void finishWithCard(AddCardResult result, boolean isEdit) {
    // Restores the button and overlay before finishing; the result carries the card and no error.
    paymentMethodsView.setSaveButtonClickable(true);
    progressLayout.setVisibility(View.GONE);
    finishWithResult(RESULT_OK, result, isEdit, null);
  }

  private void trackBillingSelection(@NonNull PaymentMethod paymentMethod) {
    // Reports the method list loaded in onPaymentMethodsLoaded, the pendingAuth flag from the base
    // class and the access screen.
    AnalyticsTracker.getInstance().logEvent(new BillingSelectEvent("Billing", paymentMethods, paymentMethod,
        pendingAuth, accessScreen));
  }

  private void setupVoucherView(PaymentMethod paymentMethod, @Nullable CreditCardView creditCardView, @Nullable final VoucherInputView voucherInputView) {
    // Removes the card-filled listener so that card fields no longer toggle the save button while
    // a voucher is selected.
    if (creditCardView != null) {
      creditCardView.setCardFilledListener(null);
    }

    if (voucherInputView != null) {
      voucherInputView.setOnEditorActionListener((textView, actionId, event) -> {
        // Enter or Done starts an add only if the whole form is valid. The key is consumed in
        // either case, so the keyboard's default action never runs.
        if ((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
            || actionId == EditorInfo.IME_ACTION_DONE) {
          if (paymentMethodsView != null && paymentMethodsView.isFormValid()) {
            savePaymentMethod(false, paymentMethod, null, null,
                voucherInputView.getVoucherCode(), null);
          }
          return true;
        }
        return false;
      });

      voucherInputView.setCodeChangeListener(voucherCodeChangeCallback);

      voucherInputView.setVoucherLinkClickListener(link -> {
        logger.debug("EditPaymentMethod: voucher link click");
        // An empty link is ignored; no event is logged and no page is opened.
        if (!TextUtils.isEmpty(link)) {
          AnalyticsLogger.logCustomProperty("purchase_voucher_link", "purchase_link", link,
              MParticle.EventType.Transaction);
          progressLayout.setVisibility(View.VISIBLE);
          KeyboardUtils.hideKeyboard(this);
          // An anonymous Intent subclass adds its extras in an instance initializer. The keys are
          // the web view activity's extra names written as literals, and the title falls back to
          // the app name when the voucher has no purchase-link text.
          launchActivity(new Intent(this, GenericWebViewActivity.class) {
            {
              putExtra("via.rider.activities.BaseWebViewActivity.EXTRA_URL_TO_LOAD", link);
              putExtra("via.rider.activities.BaseWebViewActivity.EXTRA_ACTIVITY_TITLE",
                  (voucherInputView.getPaymentMethodInfo() == null
                      || TextUtils.isEmpty(voucherInputView.getPaymentMethodInfo().getPurchaseLinkText()))
                      ? getString(R.string.app_name)
                      : voucherInputView.getPaymentMethodInfo().getPurchaseLinkText());
            }
          });

          // The overlay is removed on a 500 ms timer rather than when the web view returns.
          ActivityUtil.scheduleOnMainThread(() -> progressLayout.setVisibility(View.GONE), 500);
        }
      });
    }
  }

  private void onEditCardSuccess(AddCardResult result, PaymentMethodDetails2 paymentMethodDetails, PaymentMethod paymentMethod) {
    // The last four digits are null and the commuter flag is false when the result has no card.
    // The voucher code is reported only when the saved method is a voucher.
    trackVoucherEvent(paymentMethod,
        "modifyPaymentCard",
        ObjectUtils.resolveOrNull(() -> result.getCreditCard().getLastFourDigits()),
        ObjectUtils.resolveOrElse(() -> result.getCreditCard().isCommuterBenefit(), false),
        "Success",
        PaymentMethodType.VOUCHER.equals(paymentMethodDetails.getPaymentMethod()) ? paymentMethodDetails.getVoucherCode() : "");
    paymentMethodsView.setSaveButtonClickable(true);
    progressLayout.setVisibility(View.GONE);
    // Passes true so the result intent marks this as an edit.
    refreshAccountThenFinish(result, true);
  }

  private void sendAddCardRequest(PaymentMethod paymentMethod, PaymentMethodDetails2 paymentMethodDetails) {
    // The digits are captured once before the request, so the success and failure callbacks report
    // the same value. It is an empty string when the details hold no card.
    final String creditCardDigits = paymentMethodDetails.getCreditCardDetails() != null ?
        paymentMethodDetails.getCreditCardDetails().getViewableCardDetails().getLastFourDigits() : "";
    AddCardRequest request = new AddCardRequest(getCredentials(),
        getCityId(),
        getClientDetails(),
        paymentMethodDetails,
        profileId,
        result -> trackAddCardSuccess(result, creditCardDigits, paymentMethodDetails, paymentMethod),
        error -> trackAddCardFailure(error, creditCardDigits, paymentMethodDetails, paymentMethod));
    request.send();
  }

  private void trackAddCardFailure(APIError error, String creditCardDigits, PaymentMethodDetails2 paymentMethodDetails, PaymentMethod paymentMethod) {
    // The digits are sent only for credit cards and the voucher code only for vouchers; the error
    // text is the API error's getFrontendError value.
    PaymentMethodType paymentMethodType = ObjectUtils.resolveOrElse(() -> paymentMethodDetails.getPaymentMethod(), null);
    trackPaymentEvent(PaymentMethodType.CREDIT_CARD.equals(paymentMethodType) ? creditCardDigits : "",
        PaymentMethodType.VOUCHER.equals(paymentMethodType) ? paymentMethodDetails.getVoucherCode() : "",
        paymentMethodDetails.getCreditCardDetails() != null && ObjectUtils.resolveOrElse(() -> paymentMethodDetails.getCreditCardDetails().getViewableCardDetails().isCommuterBenefit(), false),
        "Fail",
        paymentMethod,
        "onError",
        "server",
        error.getFrontendError());
    paymentMethodsView.setSaveButtonClickable(true);
    progressLayout.setVisibility(View.GONE);
    logger.error(EditPaymentMethodsActivity.class.getSimpleName() + ".requestAddCreditCard.onErrorAddCreditCard", error);
    showError(error, null);
  }

  private void trackAddCardSuccess(AddCardResult result, String creditCardDigits, PaymentMethodDetails2 paymentMethodDetails, PaymentMethod paymentMethod) {
    PaymentMethodType paymentMethodType = ObjectUtils.resolveOrElse(() -> paymentMethodDetails.getPaymentMethod(), null);
    trackPaymentEvent(PaymentMethodType.CREDIT_CARD.equals(paymentMethodType) ? creditCardDigits : "",
        PaymentMethodType.VOUCHER.equals(paymentMethodType) ? paymentMethodDetails.getVoucherCode() : "",
        (result.getCreditCard() != null && result.getCreditCard().isCommuterBenefit()),
        "Success",
        paymentMethod,
        "onSuccess",
        "", "");
    // Passes false because this path is only reached from an add.
    refreshAccountThenFinish(result, false);
  }

  private void refreshAccountThenFinish(AddCardResult result, boolean isEdit) {
    // Finishes whether the refresh succeeds or fails. On success the fresh account is saved to the
    // repository first, so the screen that receives the result can read it. The result intent
    // carries the add or edit result, not the account.
    AccountRefreshRequest accountRefreshRequest =
        new AccountRefreshRequest(getCredentials(),
            getCityId(),
            getClientDetails(),
            false,
            account -> {
              logger.debug("EditPaymentActivity: account received.");
              ViaRiderApplication.getInstance().getAccountRepository().save(account);
              finishWithCard(result, isEdit);
            },
            error -> {
              logger.error("EditPaymentActivity: can't get account.", error);
              finishWithCard(result, isEdit);
            });
    accountRefreshRequest.send();
  }

  private CardDetailsRequest buildCardDetails(@NonNull CreditCardForm creditCard) {
    // The holder's name comes from the profile when one exists. The zip code is sent only if the
    // form has one. Id and default flag come from the edited card, and the flag is false when
    // adding. The viewable details carry only the last four digits.
    CardDetailsRequest cardDetails = new CardDetailsRequest(
        getUserProfile() != null ? getUserProfile().getRiderAccount().getRiderProfile().getName() : null,
        creditCard.hasZipCode() ? creditCard.getZipCode().toString() : null,
        creditCard.getCountry().getCode(),
        getCardToEdit() != null ? getCardToEdit().getId() : null,
        getCardToEdit() != null && getCardToEdit().isDefault(),
        creditCard.getPaymentToken(), new ViewableCardDetails(creditCard.getCardNumber().getLastFourDigits(), null, false), false, null);

    return cardDetails;
  }

  private void finishWithResult(int resultCode, AddCardResult addCardResult, boolean isEdit, APIError error) {
    Intent intent = new Intent();
    // A card result takes precedence, so an error is stored only when there is no card.
    if (addCardResult != null) {
      intent.putExtra(RESULT_EXTRA_CARD, addCardResult);
    } else if (error != null) {
      intent.putExtra(RESULT_EXTRA_ERROR, error);
    }
    // The original card is attached whenever one was being edited, so the caller can tell which
    // card was replaced.
    if (getCardToEdit() != null) {
      intent.putExtra(RESULT_ORIGIN_CARD, getCardToEdit());
    }
    intent.putExtra(RESULT_EXTRA_IS_EDIT, isEdit);
    setResult(resultCode, intent);
    finish();
  }

  @Override
  public int getLayoutResource() {
    return R.layout.edit_credit_card_info_activity;
  }

  @Override
  public int getToolbarResId() {
    return R.id.toolbar;
  }

  private void trackPaymentEvent(final String creditCardDigits, String coupon, boolean commuterBenefitEnabled,
      final String status, PaymentMethod paymentMethod, final String reason, final String paymentError, final String errorMessage) {
    // Shared by add success, add failure and PayPal failure; callers supply status, reason and
    // error text.
    PaymentCardEvent paymentCardEvent = new PaymentCardEvent(false, commuterBenefitEnabled,
        status, reason, paymentError, errorMessage, creditCardDigits, coupon,
        "Billing", paymentMethods, paymentMethod, pendingAuth, accessScreen, false);
    AnalyticsTracker.getInstance().logEvent(paymentCardEvent);
  }

  private void trackVoucherEvent(PaymentMethod paymentMethod, String reason,
      String creditCardDigits, boolean commuterBenefitEnabled, String status,
      String coupon) {
    // The event is built with the reason "onSuccess" and empty error fields, and the status is
    // whatever the caller passes.
    PaymentVoucherEvent paymentVoucherEvent = new PaymentVoucherEvent(false, commuterBenefitEnabled,
        status, "onSuccess", "", "", creditCardDigits, coupon,
        "Billing", paymentMethods, paymentMethod, pendingAuth, accessScreen, false);
    AnalyticsTracker.getInstance().logEvent(paymentVoucherEvent);
  }

  @Override
  protected void onCardScanned(CreditCard scannedCard) {
    super.onCardScanned(scannedCard);
    // Fill card data
    CreditCardView view = paymentMethodsView.getCreditCardView();
    // pendingAuth becomes true only when a card view exists to receive the scan; the scan event
    // logs the flag's current value either way.
    if (view != null) {
      pendingAuth = true;
      view.setScannedCardResults(scannedCard);
    }
    AnalyticsTracker.getInstance().logEvent(new CardScannedEvent(pendingAuth));
  }

  @Override protected int getNavigationIconResource() {
    return R.drawable.ic_keyboard_arrow_left_white_24dp;
  }

  /**
   * The screen the payment editor was opened from, for the analytics of a card added through it.
   */
  Screen getScreen(ActionItem item) {
    // Returns the screen chosen in onCreate; the item argument is not read.
    return accessScreen;
  }

  @Override protected String getToolbarTitleKey() {
    return "via.rider.repository.BILLING_TOOLBAR_TITLE";
  }

  @Override
  public void onPaymentMethodSelected(@NonNull PaymentMethod paymentMethod, boolean isActive) {
    logger.debug("PaymentMethods: onPaymentMethodSelected: " + paymentMethod.getPaymentMethodType().name() + " isActive = " + isActive);
    final boolean isTablet = DeviceUtils.isTablet(this);
    // For SEPA, card and voucher this stores the selection, resets that form, sets the save button
    // from the reset form and binds that type's listeners. Deactivating a method disables the save
    // button and, on tablets only, hides the keyboard.
    if (isActive) {
      final CreditCardView creditCardView = paymentMethodsView.getCreditCardView();
      final VoucherInputView voucherInputView = paymentMethodsView.getVoucherView();
      final BankInfoInputView bankInfoInputView = paymentMethodsView.getBankInfoInputView();

      switch (paymentMethod.getPaymentMethodType()) {
        case SEPA:
          selectedPaymentMethod = paymentMethod;
          if (bankInfoInputView != null) {
            bankInfoInputView.reset();
            // SEPA can be saved only when both the IBAN and the account holder's name are
            // non-empty.
            paymentMethodsView.setSaveButtonEnabled((!TextUtils.isEmpty(bankInfoInputView.getIban()) && (!TextUtils.isEmpty(bankInfoInputView.getName()))));
            // unbindListeners also attaches the bank-info listener, so the SEPA form keeps the
            // save button up to date.
            unbindListeners(creditCardView, voucherInputView, bankInfoInputView);
          }
          break;
        case CREDIT_CARD:
          selectedPaymentMethod = paymentMethod;
          if (creditCardView != null) {
            creditCardView.reset();
            paymentMethodsView.setSaveButtonEnabled(creditCardView.getCreditCard().isValid());
            bindCardListeners(paymentMethod, creditCardView, voucherInputView);
          }
          break;
        case VOUCHER:
          selectedPaymentMethod = paymentMethod;
          if (voucherInputView != null) {
            voucherInputView.reset();
            paymentMethodsView.setSaveButtonEnabled(!TextUtils.isEmpty(voucherInputView.getVoucherCode()));
            setupVoucherView(paymentMethod, creditCardView, voucherInputView);
          }
          break;
        case CASH:
        case PAYPAL:
        case OPAL_PAY:
        case OPAL_CONNECT:
        case GOOGLE_PAY:
          // These types have no form, so the save starts at once as an add. Only connectivity is
          // checked, and selectedPaymentMethod is left unchanged.
          savePaymentMethod(false, paymentMethod, null, null, null, null);
          break;
      }
    } else {
      if (isTablet) {
        KeyboardUtils.hideKeyboard(this);
      }
      paymentMethodsView.setSaveButtonEnabled(false);
    }
  }

  private void bindCardListeners(PaymentMethod paymentMethod, @Nullable final CreditCardView creditCardView, @Nullable VoucherInputView voucherInputView) {
    // The voucher code listener is cleared so that voucher edits no longer toggle the save button
    // while a card is selected.
    if (voucherInputView != null) {
      voucherInputView.setCodeChangeListener(null);
    }

    if (creditCardView != null) {
      creditCardView.setScanCardClickListener(v -> scanCardWithPermission());
      // Passes the list ccBins holds now. fetchCcBins assigns a new list when it completes, so
      // BINs fetched later reach the view only on the next bind.
      creditCardView.setCommuterBenefitBins(ccBins);
      creditCardView.setCardFilledListener(cardFilledListener);

      creditCardView.setOnEditListenerToCvv((textView, actionId, event) -> {
        if ((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
            || actionId == EditorInfo.IME_ACTION_DONE) {
          if (paymentMethodsView != null && paymentMethodsView.isFormValid()) {
            // Enter or Done on the CVV saves as an edit or an add depending on hasCardToEdit, and
            // only when the form is valid.
            savePaymentMethod(hasCardToEdit(), paymentMethod, creditCardView.getCreditCard(), null, null, null);
          }
          return true;
        }
        return false;
      });
    }
  }

  /**
   * Clears the voucher and card listeners and attaches the bank-info listener.
   */
  private void unbindListeners(@Nullable CreditCardView creditCardView, @Nullable VoucherInputView voucherInputView, @Nullable BankInfoInputView bankInfoInputView) {
    if (voucherInputView != null) {
      voucherInputView.setCodeChangeListener(null);
    }

    if (creditCardView != null) {
      creditCardView.setCardFilledListener(null);
    }

    if (bankInfoInputView != null) {
      bankInfoInputView.setBankInfoFilledListener(bankInfoFilledListener);
    }
  }

  private CreditCardView.CardFilledListener cardFilledListener = new CreditCardView.CardFilledListener() {
    @Override
    public void onCardFilled(CreditCardForm creditCard) {
        // Each fill event enables save only when the form is valid.
        paymentMethodsView.setSaveButtonEnabled(creditCard.isValid());
    }

    @Override
    public void onInvalidCard() {
      AnalyticsLogger.logCustomEvent("Credit card is not valid.");
    }
  };

  private ActionCallback<String> voucherCodeChangeCallback = new ActionCallback<String>() {
    @Override public void call(@Nullable String invoke) {
      // A null or empty code disables save, and any text enables it.
      paymentMethodsView.setSaveButtonEnabled(!TextUtils.isEmpty(invoke));
    }
  };


  private ActionCallback<Boolean> bankInfoFilledListener = new ActionCallback<Boolean>() {
    @Override
    public void call(@Nullable Boolean isFormValid) {
      // The accessibility content description is updated along with the enabled state, so screen
      // readers announce whether the form can be submitted.
      if (isFormValid) {
        paymentMethodsView.setSaveButtonEnabled(true);
        paymentMethodsView.setSaveButtonContentDescription(R.string.talkback_cc_join_enabled);
      } else {
        paymentMethodsView.setSaveButtonEnabled(false);
        paymentMethodsView.setSaveButtonContentDescription(R.string.talkback_cc_join_disabled_not_valid);
      }
    }
  };
}
