/*
 * Template for the account form screens. Subclasses supply a layout id and an Initialize step, and
 * onCreate calls them in that order, so lookups in Initialize find inflated views. validations
 * checks one value against one ValidateAction rule and reports a failure in an alert. alert_view
 * and ShowToast forward to Utility and CToast, so subclasses and their inner callbacks report in
 * one way.
 */
package com.mitabex;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;

import androidx.appcompat.app.AppCompatActivity;

import com.mitabex.features.CToast;
import com.mitabex.util.NC;
import com.mitabex.util.Utility;

/**
 * Base of the account forms (sign up, forgot password, log in, verification). onCreate sets the
 * layout the screen names and then lets it initialise its views. validations shows the message
 * of the first failed rule in an alert and returns false.
 */
public abstract class MainActivity extends AppCompatActivity {

    /**
     * Each constant selects one branch of the switch in validations.
     */
    public enum ValidateAction {
        isValidSalutation, isValidFirstname, isValidPassword, isValidphone, isValidMail, isCheckboxChecked
    }

    public abstract int setLayout();

    public abstract void Initialize();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflating must come before Initialize: findViewById returns null for views that are not
        // yet in the content.
        setContentView(setLayout());
        Initialize();
    }

    /**
     * An empty errorMessage means the rule passed. Each case sets it at most once, from the first
     * failing check of its if chain. For example, password "abcd" is not empty but has 4
     * characters, under 5, so password_min_character is shown and false is returned.
     */
    public boolean validations(ValidateAction type, Context context, String value) {
        String errorMessage = "";
        switch (type) {
            case isValidSalutation:
                if (TextUtils.isEmpty(value))
                    errorMessage = NC.getString(R.string.please_select_your_salutation);
                break;
            case isValidFirstname:
                // The first name is trimmed, so spaces alone count as empty. Unlike the
                // TextUtils.isEmpty checks, which accept null, this one needs a non-null value.
                if (TextUtils.isEmpty(value.trim()))
                    errorMessage = NC.getString(R.string.enter_the_first_name);
                break;
            case isValidPassword:
                if (TextUtils.isEmpty(value))
                    errorMessage = NC.getString(R.string.enter_the_password);
                else if (value.length() < 5)
                    errorMessage = NC.getString(R.string.password_min_character);
                else if (value.length() > 20)
                    errorMessage = NC.getString(R.string.password_max_character);
                break;
            case isValidphone:
                if (TextUtils.isEmpty(value))
                    errorMessage = NC.getString(R.string.enter_the_mobile_number);
                else if (!(value.length() > 5 && value.length() <= 15))
                    errorMessage = NC.getString(R.string.enter_the_confirmation_phoneno);
                break;
            case isValidMail:
                if (TextUtils.isEmpty(value))
                    errorMessage = NC.getString(R.string.enter_the_email);
                else if (!Patterns.EMAIL_ADDRESS.matcher(value).matches())
                    errorMessage = NC.getString(R.string.enter_the_valid_email);
                break;
            case isCheckboxChecked:
                // Only the exact string "true" passes, so null or "false" shows the terms message.
                if (!"true".equals(value))
                    errorMessage = NC.getString(R.string.login_accept_terms);
                break;
        }
        if (!errorMessage.equals("")) {
            alert_view(context, NC.getString(R.string.message), errorMessage, NC.getString(R.string.ok), "");
            return false;
        }
        return true;
    }

    public void alert_view(Context context, String title, String message, String posText, String negText) {
        Utility.alert_view(context, title, message, posText, negText);
    }

    public void ShowToast(Context context, String message) {
        CToast.ShowToast(context, message);
    }
}
