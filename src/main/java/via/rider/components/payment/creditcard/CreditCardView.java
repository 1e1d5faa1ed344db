/*
 * Builds the card form in code: a number field with a hidden commuter-benefit label under it, a
 * row with the expiry, CVV and zip fields, and a scan button. One text watcher serves all four
 * fields. Any edit rebuilds a CreditCardForm from the current text, updates the label, and passes
 * the card to the listener. The prefixes for the label and the listener are set from outside. Text
 * set by setScannedCardResults or reset goes through the same watcher as typing.
 */
package via.rider.components.payment.creditcard;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import io.card.payment.CreditCard;
import via.rider.components.SimpleTextWatcher;
import via.rider.input.card.ExpiryDateInput;

/**
 * The card form: number, expiry date (MM/YY), CVV and zip code, and a button to scan the card
 * with the camera. After each change the listener gets the card as typed; a full-length number
 * that fails the check is reported as invalid. A number starting with one of the commuter benefit
 * card prefixes is marked as such.
 */
public class CreditCardView extends LinearLayout {

    /**
     * onCardFilled follows every edit; onInvalidCard only follows it when a full-length number
     * fails the check.
     */
    public interface CardFilledListener {
        void onCardFilled(CreditCardForm creditCard);

        void onInvalidCard();
    }

    /**
     * A number with at least this many digits counts as complete for the invalid-card report;
     * shorter numbers are never reported.
     */
    private static final int MAX_NUMBER_DIGITS = 16;

    private final EditText numberField;
    private final EditText expiryField;
    private final EditText cvvField;
    private final EditText zipField;
    private final TextView commuterBenefitLabel;
    private final Button scanButton;
    private final List<String> commuterBenefitBins = new ArrayList<>();
    @Nullable
    private CardFilledListener cardFilledListener;

    public CreditCardView(Context context) {
        this(context, null);
    }

    public CreditCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // The 19-character cap leaves room for 16 digits in groups of four, plus 3 spaces.
        numberField = newField(context, "Card number", InputType.TYPE_CLASS_NUMBER, 19);
        LinearLayout row = new LinearLayout(context);
        // Five characters fit MM/YY; parseExpiry reads only the digits.
        expiryField = newField(context, "MM/YY", InputType.TYPE_CLASS_DATETIME, 5);
        cvvField = newField(context, "CVV", InputType.TYPE_CLASS_NUMBER, 4);
        zipField = newField(context, "Zip code", InputType.TYPE_CLASS_TEXT, 10);
        commuterBenefitLabel = new TextView(context);
        commuterBenefitLabel.setText("Commuter benefit card");
        commuterBenefitLabel.setVisibility(GONE);
        scanButton = new Button(context);
        scanButton.setText("Scan card");

        addView(numberField);
        addView(commuterBenefitLabel);
        row.addView(expiryField, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        row.addView(cvvField, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        row.addView(zipField, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        addView(row);
        addView(scanButton);

        SimpleTextWatcher watcher = new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                onCardChanged();
            }
        };
        numberField.addTextChangedListener(watcher);
        expiryField.addTextChangedListener(watcher);
        cvvField.addTextChangedListener(watcher);
        zipField.addTextChangedListener(watcher);
    }

    private static EditText newField(Context context, String hint, int inputType, int maxLength) {
        EditText field = new EditText(context);
        field.setHint(hint);
        field.setInputType(inputType);
        // setFilters replaces the field's filters, so the length cap is its only filter.
        field.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        return field;
    }

    private void onCardChanged() {
        CreditCardForm card = getCreditCard();
        String digits = card.getCardNumber().getDigits();
        // The label is updated even when no listener is set.
        commuterBenefitLabel.setVisibility(isCommuterBenefit(digits) ? VISIBLE : GONE);
        if (cardFilledListener == null) {
            return;
        }
        cardFilledListener.onCardFilled(card);
        // For example, 4111 1111 1111 1112 has 16 digits and fails the Luhn check, so
        // onInvalidCard follows onCardFilled; the same number cut to 15 digits gets only
        // onCardFilled.
        if (digits.length() >= MAX_NUMBER_DIGITS && !CreditCardForm.isNumberValid(digits)) {
            cardFilledListener.onInvalidCard();
        }
    }

    private boolean isCommuterBenefit(String digits) {
        for (String bin : commuterBenefitBins) {
            // Empty prefixes are skipped because every number starts with the empty string.
            if (!bin.isEmpty() && digits.startsWith(bin)) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return the card as typed now
     */
    public CreditCardForm getCreditCard() {
        // A new form is built on each call with no country or token, so CreditCardForm uses the
        // device locale's country.
        return new CreditCardForm(numberField.getText().toString(), parseExpiry(expiryField.getText().toString()),
                cvvField.getText().toString(), zipField.getText().toString(), null, null);
    }

    /**
     * Reads "MM/YY" (or "MMYY"); anything else gives no date.
     */
    @Nullable
    static ExpiryDateInput parseExpiry(String text) {
        // Non-digits are dropped, so '12/34', '1234' and '12-34' all give month 12 and year 2000 +
        // 34; any digit count other than four gives null.
        String digits = text.replaceAll("\\D", "");
        if (digits.length() != 4) {
            return null;
        }
        // The month is not range-checked here; a month such as 13 is rejected later by
        // CreditCardForm.isValid.
        return new ExpiryDateInput(Integer.parseInt(digits.substring(0, 2)), 2000 + Integer.parseInt(digits.substring(2)));
    }

    /**
     * A null listener stops the notifications, but the label still updates.
     */
    public void setCardFilledListener(@Nullable CardFilledListener listener) {
        this.cardFilledListener = listener;
    }

    /**
     * The prefixes are copied into this view's own list; the label only changes on the next edit.
     */
    public void setCommuterBenefitBins(@Nullable List<String> bins) {
        commuterBenefitBins.clear();
        if (bins != null) {
            commuterBenefitBins.addAll(bins);
        }
    }

    public void setOnEditListenerToCvv(TextView.OnEditorActionListener listener) {
        cvvField.setOnEditorActionListener(listener);
    }

    public void setScanCardClickListener(View.OnClickListener listener) {
        scanButton.setOnClickListener(listener);
    }

    /**
     * Fills the form with a card scanned by the camera.
     */
    public void setScannedCardResults(CreditCard scannedCard) {
        // Each setText fires the watcher, so the listener may hear several partial cards while the
        // fields fill.
        numberField.setText(scannedCard.cardNumber);
        if (scannedCard.expiryMonth > 0 && scannedCard.expiryYear > 0) {
            // The year is cut to two digits, e.g. month 3 and year 2031 become '03/31'.
            expiryField.setText(String.format(Locale.US, "%02d/%02d", scannedCard.expiryMonth, scannedCard.expiryYear % 100));
        }
        // A missing CVV or zip leaves that field's earlier text in place.
        if (scannedCard.cvv != null) {
            cvvField.setText(scannedCard.cvv);
        }
        if (scannedCard.postalCode != null) {
            zipField.setText(scannedCard.postalCode);
        }
    }

    public void reset() {
        // Each clear fires the watcher, so the listener hears the emptied card and the label is
        // hidden.
        numberField.setText("");
        expiryField.setText("");
        cvvField.setText("");
        zipField.setText("");
    }
}
