/*
 * Stand-in for Adyen's com.adyen.checkout.cse.Card: the plain card fields that get encrypted.
 */
package com.adyen.checkout.cse;

public final class Card {

    private final String number;
    private final Integer expiryMonth;
    private final Integer expiryYear;
    private final String securityCode;

    private Card(String number, Integer expiryMonth, Integer expiryYear, String securityCode) {
        this.number = number;
        this.expiryMonth = expiryMonth;
        this.expiryYear = expiryYear;
        this.securityCode = securityCode;
    }

    public String getNumber() {
        return number;
    }

    public Integer getExpiryMonth() {
        return expiryMonth;
    }

    public Integer getExpiryYear() {
        return expiryYear;
    }

    public String getSecurityCode() {
        return securityCode;
    }

    public static final class Builder {
        private String number;
        private Integer expiryMonth;
        private Integer expiryYear;
        private String securityCode;

        public Builder setNumber(String number) {
            this.number = number == null ? null : number.replaceAll("\\s", "");
            return this;
        }

        public Builder setExpiryDate(int expiryMonth, int expiryYear) {
            this.expiryMonth = expiryMonth;
            this.expiryYear = expiryYear;
            return this;
        }

        public Builder setSecurityCode(String securityCode) {
            this.securityCode = securityCode;
            return this;
        }

        public Card build() {
            return new Card(number, expiryMonth, expiryYear, securityCode);
        }
    }
}
