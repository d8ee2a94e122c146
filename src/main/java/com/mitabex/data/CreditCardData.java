package com.mitabex.data;

/**
 * A saved card as listed by the server: id, card type (1 visa, 2 mastercard, 3 amex), expiry
 * and masked number. The last four constructor arguments are passed as "" by the caller.
 */
public class CreditCardData {

    public String id;
    public int type;
    public String expMonth;
    public String expYear;
    public String card;
    public String name;

    public CreditCardData(String id, int type, String expMonth, String expYear, String card,
                          String unused1, String unused2, String unused3, String unused4) {
        this.id = id;
        this.type = type;
        this.expMonth = expMonth;
        this.expYear = expYear;
        this.card = card;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }
}
