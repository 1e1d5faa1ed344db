/*
 * Stand-in for Braintree's com.braintreepayments.api.models.CardBuilder, with its setters under their
 * obfuscated names: c = cardNumber, e = expirationMonth, f = expirationYear, d = cvv, g = postalCode.
 * tokenize() makes the card's nonce here, after the checks the gateway would make on the fields, and
 * leaves the card it stands for with the gateway stand-in (via.rider.backend.BraintreeGateway).
 */
package com.braintreepayments.api.models;

import com.braintreepayments.api.exceptions.ErrorWithResponse;

import java.util.Calendar;
import java.util.UUID;

public class CardBuilder {

    private String cardNumber;
    private String expirationMonth;
    private String expirationYear;
    private String cvv;
    private String postalCode;

    /** cardNumber(number) */
    public CardBuilder c(String cardNumber) {
        this.cardNumber = cardNumber;
        return this;
    }

    /** expirationMonth(month) */
    public CardBuilder e(String expirationMonth) {
        this.expirationMonth = expirationMonth;
        return this;
    }

    /** expirationYear(year) */
    public CardBuilder f(String expirationYear) {
        this.expirationYear = expirationYear;
        return this;
    }

    /** cvv(cvv) */
    public CardBuilder d(String cvv) {
        this.cvv = cvv;
        return this;
    }

    /** postalCode(postalCode) */
    public CardBuilder g(String postalCode) {
        this.postalCode = postalCode;
        return this;
    }

    /** The card's nonce, or the error the gateway would answer for these fields. */
    public CardNonce tokenize() throws ErrorWithResponse {
        String number = cardNumber == null ? "" : cardNumber.replaceAll("[\\s-]", "");
        if (!number.matches("\\d{12,19}") || !luhn(number)) {
            throw new ErrorWithResponse(422, "Credit card number is invalid");
        }
        if (!isFutureExpiry()) {
            throw new ErrorWithResponse(422, "Expiration date is invalid");
        }
        if (cvv != null && !cvv.isEmpty() && !cvv.matches("\\d{3,4}")) {
            throw new ErrorWithResponse(422, "CVV must be 3 or 4 digits");
        }
        String nonce = "tokencc_" + UUID.randomUUID().toString().replace("-", "");
        // the gateway keeps the card the nonce stands for, which the rider backend looks up
        via.rider.backend.BraintreeGateway.vault(nonce, number);
        return new CardNonce(nonce, cardType(number), number.substring(number.length() - 2), new ThreeDSecureInfo(false, false));
    }

    private boolean isFutureExpiry() {
        try {
            int month = Integer.parseInt(expirationMonth.trim());
            int year = Integer.parseInt(expirationYear.trim());
            if (year < 100) {
                year += 2000;
            }
            if (month < 1 || month > 12) {
                return false;
            }
            Calendar now = Calendar.getInstance();
            int thisYear = now.get(Calendar.YEAR);
            int thisMonth = now.get(Calendar.MONTH) + 1;
            return year > thisYear || (year == thisYear && month >= thisMonth);
        } catch (RuntimeException e) {
            return false;
        }
    }

    private static boolean luhn(String number) {
        int sum = 0;
        boolean twice = false;
        for (int i = number.length() - 1; i >= 0; i--) {
            int digit = number.charAt(i) - '0';
            if (twice) {
                digit *= 2;
                if (digit > 9) {
                    digit -= 9;
                }
            }
            sum += digit;
            twice = !twice;
        }
        return sum % 10 == 0;
    }

    private static String cardType(String number) {
        if (number.startsWith("4")) {
            return "Visa";
        } else if (number.matches("5[1-5].*|2[2-7].*")) {
            return "MasterCard";
        } else if (number.matches("3[47].*")) {
            return "American Express";
        } else if (number.matches("6(011|5).*")) {
            return "Discover";
        }
        return "Unknown";
    }
}
