package com.mitabex.Login.countrycode;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The country-code picker of the account forms: the hbb20 country-code-picker view, inflated from
 * the layouts under this name.
 */
public class CountryCodePicker extends com.hbb20.CountryCodePicker {

    public CountryCodePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
