/*
 * Inflates a layout with a radio group, a form area and a save button, then fills the group in
 * code in setPaymentMethods. Each radio button's id is its index in paymentMethods, which is how
 * the checked-change listener maps a check back to a method. Each of the three form views is
 * created at most once per list and starts hidden; select shows the one that matches the chosen
 * type and hides the others. The list, the forms and the choice are reset on each
 * setPaymentMethods call, so the view can be refilled, and the getters and isFormValid read that
 * state.
 */
package via.rider.components.payment.addpaymentmethod;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import java.util.ArrayList;
import java.util.List;

import tcl.lyon.R;
import via.rider.components.payment.creditcard.CreditCardView;
import via.rider.components.paymentinput.BankInfoInputView;
import via.rider.components.paymentinput.VoucherInputView;
import via.rider.frontend.entity.payment.PaymentMethod;
import via.rider.frontend.entity.payment.PaymentMethodType;

/**
 * The payment methods the rider can add, one choice each (its name, or the name of its type). Choosing one tells the listener (the
 * one chosen before is told it is no longer active) and shows its form: the card form, the voucher
 * code or the bank account; the other methods have none. The save button under it calls the
 * screen's onSaveBilling.
 */
public class AvailablePaymentMethodsView extends LinearLayout {

    private final RadioGroup methodsGroup;
    private final FrameLayout formContainer;
    private final Button saveButton;
    /**
     * Kept in the same order as the radio buttons; index i holds the method of the button with id
     * i.
     */
    private final List<PaymentMethod> paymentMethods = new ArrayList<>();
    @Nullable
    private CreditCardView creditCardView;
    @Nullable
    private VoucherInputView voucherView;
    @Nullable
    private BankInfoInputView bankInfoInputView;
    /**
     * The method chosen now, null until the first check; select compares against it by reference.
     */
    @Nullable
    private PaymentMethod selected;
    @Nullable
    private PaymentMethodSelectionListener listener;

    public AvailablePaymentMethodsView(Context context) {
        this(context, null);
    }

    public AvailablePaymentMethodsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_available_payment_methods, this, true);
        methodsGroup = findViewById(R.id.rgPaymentMethods);
        formContainer = findViewById(R.id.flPaymentMethodForm);
        saveButton = findViewById(R.id.btnSaveBilling);
        methodsGroup.setOnCheckedChangeListener((group, checkedId) -> {
            // Ids outside the list are ignored, including the -1 that clearCheck reports when
            // setPaymentMethods empties the group.
            if (checkedId >= 0 && checkedId < paymentMethods.size()) {
                select(paymentMethods.get(checkedId));
            }
        });
    }

    /**
     * Lists the methods; with a single method it is chosen at once.
     *
     * @param userFullName filled in as the bank account owner
     */
    public void setPaymentMethods(@NonNull List<PaymentMethod> methods, @NonNull PaymentMethodSelectionListener listener, @Nullable String userFullName) {
        this.listener = listener;
        paymentMethods.clear();
        paymentMethods.addAll(methods);
        methodsGroup.clearCheck();
        methodsGroup.removeAllViews();
        formContainer.removeAllViews();
        // Forgets the old choice without telling the listener it became inactive; the old forms
        // were removed above, so they are rebuilt for this list.
        selected = null;
        creditCardView = null;
        voucherView = null;
        bankInfoInputView = null;
        // Buttons get ids 0 to n-1 in list order, e.g. with card, voucher and cash, the voucher
        // button has id 1.
        for (int i = 0; i < methods.size(); i++) {
            PaymentMethod method = methods.get(i);
            PaymentMethodType type = method.getPaymentMethodType();
            RadioButton button = new RadioButton(getContext());
            button.setId(i);
            if (TextUtils.isEmpty(method.getName())) {
                button.setText(titleOf(type));
            } else {
                button.setText(method.getName());
            }
            methodsGroup.addView(button);
            // Only the first method of each type gets a form, so a second card method shares the
            // same CreditCardView, and the purchase link and text come from the first voucher
            // method only.
            if (type == PaymentMethodType.CREDIT_CARD && creditCardView == null) {
                creditCardView = addForm(new CreditCardView(getContext()));
            } else if (type == PaymentMethodType.VOUCHER && voucherView == null) {
                voucherView = addForm(new VoucherInputView(getContext()));
                voucherView.setPaymentMethodInfo(new VoucherInputView.VoucherInfo(method.getPurchaseLink(), method.getPurchaseText()));
            } else if (type == PaymentMethodType.SEPA && bankInfoInputView == null) {
                bankInfoInputView = addForm(new BankInfoInputView(getContext()));
                // The bank view was just created with an empty name field, so a non-null name is
                // filled in here.
                bankInfoInputView.setOwnerName(userFullName);
            }
        }
        // Checking index 0 fires the group listener, so a single method is selected, reported as
        // active, and its form is shown.
        if (methods.size() == 1) {
            methodsGroup.check(0);
        }
    }

    private <T extends View> T addForm(T form) {
        // Forms start hidden; select decides which one becomes visible.
        form.setVisibility(GONE);
        formContainer.addView(form);
        return form;
    }

    private void select(PaymentMethod method) {
        // The group reports a check more than once; only a change of method counts.
        if (method == selected) {
            return;
        }
        // The old method is kept so the listener can hear it went inactive before the new one is
        // reported active.
        PaymentMethod previous = selected;
        selected = method;
        PaymentMethodType type = method.getPaymentMethodType();
        // showForm skips a null form, so a type with no form just leaves all the forms hidden.
        showForm(creditCardView, type == PaymentMethodType.CREDIT_CARD);
        showForm(voucherView, type == PaymentMethodType.VOUCHER);
        showForm(bankInfoInputView, type == PaymentMethodType.SEPA);
        // Without a listener the form still switches; only the notifications are skipped.
        if (listener != null) {
            if (previous != null) {
                listener.onPaymentMethodSelected(previous, false);
            }
            listener.onPaymentMethodSelected(method, true);
        }
    }

    private static void showForm(@Nullable View form, boolean show) {
        if (form != null) {
            form.setVisibility(show ? VISIBLE : GONE);
        }
    }

    @StringRes
    private static int titleOf(PaymentMethodType type) {
        // Used only for methods with no name; any type not listed here falls to the last string.
        switch (type) {
            case CREDIT_CARD:
                return R.string.payment_method_credit_card;
            case VOUCHER:
                return R.string.payment_method_voucher;
            case SEPA:
                return R.string.payment_method_sepa;
            case CASH:
                return R.string.payment_method_cash;
            case PAYPAL:
                return R.string.payment_method_paypal;
            case GOOGLE_PAY:
                return R.string.payment_method_google_pay;
            default:
                return R.string.payment_method_opal;
        }
    }

    @Nullable
    public CreditCardView getCreditCardView() {
        return creditCardView;
    }

    @Nullable
    public VoucherInputView getVoucherView() {
        return voucherView;
    }

    @Nullable
    public BankInfoInputView getBankInfoInputView() {
        return bankInfoInputView;
    }

    /**
     * @return whether the chosen method's form is filled in well enough to save
     */
    public boolean isFormValid() {
        // Nothing is chosen, so there is nothing to save.
        if (selected == null) {
            return false;
        }
        switch (selected.getPaymentMethodType()) {
            case CREDIT_CARD:
                // A type whose form was never built counts as invalid; types that have no form at
                // all fall to the default and pass.
                return creditCardView != null && creditCardView.getCreditCard().isValid();
            case VOUCHER:
                return voucherView != null && !voucherView.getVoucherCode().isEmpty();
            case SEPA:
                // Both values come back with spaces removed from the IBAN and the name trimmed, so
                // fields holding only spaces count as empty.
                return bankInfoInputView != null && !bankInfoInputView.getIban().isEmpty() && !bankInfoInputView.getName().isEmpty();
            default:
                return true;
        }
    }

    public void setSaveButtonEnabled(boolean enabled) {
        saveButton.setEnabled(enabled);
    }

    public void setSaveButtonClickable(boolean clickable) {
        saveButton.setClickable(clickable);
    }

    public void setSaveButtonContentDescription(@StringRes int description) {
        saveButton.setContentDescription(getContext().getString(description));
    }
}
