/*
 * Maps payment cards to three types, either from a card number's first digit or from a
 * billing-type string, and converts a type back to that string.
 */
package com.gallafen.app.domain;

public enum CardType {

    AMERICAN_EXPRESS, VISA, MASTER_CARD;

    public static CardType getByCardNumber(CharSequence number) {
        // A leading 3, 4 or 5 selects a type; any other digit, or a null or empty number, returns
        // null.
        if (number != null && number.length() > 0) {
            switch (number.charAt(0)) {
                case '3':
                    return AMERICAN_EXPRESS;
                case '4':
                    return VISA;
                case '5':
                    return MASTER_CARD;
            }
        }
        return null;
    }

    public static CardType getByBillingType(String type) {
        if (type != null && type.length() > 0) {
            if (type.equals("american_express")) {
                return AMERICAN_EXPRESS;
            } else if (type.equals("master")) {
                return MASTER_CARD;
            } else if (type.equals("visa")) {
                return VISA;
            }
        }
        return null;
    }

    /**
     * Inverse of getByBillingType: each constant returns the string that method maps back to it.
     */
    public String getBillingType() {
        switch (this) {
            case AMERICAN_EXPRESS:
                return "american_express";
            case VISA:
                return "visa";
            case MASTER_CARD:
                return "master";
            default:
                throw new IllegalArgumentException("Unsupported card type");
        }
    }
}
