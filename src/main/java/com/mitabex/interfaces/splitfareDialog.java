/*
 * Callback delivering a total fare and six separate double amounts.
 */
package com.mitabex.interfaces;

public interface splitfareDialog {
    public void onSplitSuccess(double totFare, double c1, double c2, double c3, double c4, double c5, double c6);
}
