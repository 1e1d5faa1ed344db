package via.rider.components.payment.creditcard;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Calendar;
import java.util.Locale;

import via.rider.input.card.ExpiryDateInput;

/**
 * The card the rider typed in the card form: number, expiry date (MM/YY), CVV, zip code and the
 * billing country. It is valid when the number passes the Luhn check, the expiry date is a month
 * not yet over and the CVV has three or four digits.
 */
public class CreditCardForm {

    /**
     * The card number as typed (spaces kept) and as digits only.
     */
    public static class CardNumber {
        private final String number;

        CardNumber(@NonNull String number) {
            this.number = number;
        }

        public String getNumber() {
            return number;
        }

        public String getDigits() {
            return number.replaceAll("\\D", "");
        }

        public String getLastFourDigits() {
            String digits = getDigits();
            return digits.length() <= 4 ? digits : digits.substring(digits.length() - 4);
        }
    }

    /**
     * The country the card is billed in.
     */
    public static class BillingCountry {
        private final String code;

        BillingCountry(String code) {
            this.code = code;
        }

        /**
         * @return the ISO 3166 two-letter code
         */
        public String getCode() {
            return code;
        }
    }

    private final CardNumber cardNumber;
    @Nullable
    private final ExpiryDateInput expiryDate;
    private final CharSequence cvv;
    @Nullable
    private final CharSequence zipCode;
    private final BillingCountry country;
    @Nullable
    private final String paymentToken;

    public CreditCardForm(@NonNull String cardNumber, @Nullable ExpiryDateInput expiryDate, @NonNull CharSequence cvv,
                          @Nullable CharSequence zipCode, @Nullable String countryCode, @Nullable String paymentToken) {
        this.cardNumber = new CardNumber(cardNumber);
        this.expiryDate = expiryDate;
        this.cvv = cvv;
        this.zipCode = zipCode;
        this.country = new BillingCountry(TextUtils.isEmpty(countryCode) ? Locale.getDefault().getCountry() : countryCode);
        this.paymentToken = paymentToken;
    }

    public CardNumber getCardNumber() {
        return cardNumber;
    }

    @Nullable
    public ExpiryDateInput getExpiryDate() {
        return expiryDate;
    }

    public CharSequence getCvv() {
        return cvv;
    }

    public boolean hasZipCode() {
        return !TextUtils.isEmpty(zipCode);
    }

    @Nullable
    public CharSequence getZipCode() {
        return zipCode;
    }

    public BillingCountry getCountry() {
        return country;
    }

    /**
     * @return the token a payment provider gave for this card, or null when it has none yet
     */
    @Nullable
    public String getPaymentToken() {
        return paymentToken;
    }

    public boolean isValid() {
        return isNumberValid(cardNumber.getDigits()) && isExpiryValid(expiryDate) && cvv.toString().matches("\\d{3,4}");
    }

    static boolean isNumberValid(String digits) {
        if (digits.length() < 12 || digits.length() > 19) {
            return false;
        }
        int sum = 0;
        boolean doubleIt = false;
        for (int i = digits.length() - 1; i >= 0; i--) {
            int digit = digits.charAt(i) - '0';
            if (doubleIt) {
                digit *= 2;
                if (digit > 9) {
                    digit -= 9;
                }
            }
            sum += digit;
            doubleIt = !doubleIt;
        }
        return sum % 10 == 0;
    }

    static boolean isExpiryValid(@Nullable ExpiryDateInput expiryDate) {
        if (expiryDate == null || expiryDate.getMonth() < 1 || expiryDate.getMonth() > 12) {
            return false;
        }
        Calendar now = Calendar.getInstance();
        int year = now.get(Calendar.YEAR);
        int month = now.get(Calendar.MONTH) + 1;
        return expiryDate.getYear() > year || (expiryDate.getYear() == year && expiryDate.getMonth() >= month);
    }
}
