/*
 * A plain holder read by AdditionalFareInfoAdapter; amount stays text and is printed after the
 * currency without parsing.
 */
package com.mitabex.data;

// One additional-fare row: category name and amount
public class CategoryItem {

    private String category_name;
    private String amount;

    public String getCategory_name() {
        return category_name;
    }

    public void setCategory_name(String category_name) {
        this.category_name = category_name;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }
}
