/*
 * Builds an alert dialog in onCreateDialog with two number pickers side by side, month then year.
 * Their values go to the listener from setListener only when OK is pressed; cancel only dismisses.
 */
package com.mitabex.Widgets;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.mitabex.R;
import com.mitabex.util.NC;

import java.util.Calendar;

/**
 * Picks a card's expiry: a month and a year, from this month on. The listener gets the 4-digit
 * year and the 1-based month (1 = January); the view argument is null and the day is 1.
 */
public class MonthYearPickerDialog extends DialogFragment {

    /**
     * May be null or set after the dialog is built, because it is read only at the moment OK is
     * pressed.
     */
    private DatePickerDialog.OnDateSetListener listener;

    public void setListener(DatePickerDialog.OnDateSetListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar now = Calendar.getInstance();
        final NumberPicker monthPicker = new NumberPicker(requireActivity());
        monthPicker.setId(R.id.picker_month);
        monthPicker.setMinValue(1);
        monthPicker.setMaxValue(12);
        // Calendar.MONTH is 0-based, so adding 1 turns March (2) into 3 to fit the 1..12 range.
        monthPicker.setValue(now.get(Calendar.MONTH) + 1);
        final NumberPicker yearPicker = new NumberPicker(requireActivity());
        yearPicker.setId(R.id.picker_year);
        yearPicker.setMinValue(now.get(Calendar.YEAR));
        // The year list starts at the current year and spans 21 values: the current year plus
        // twenty more.
        yearPicker.setMaxValue(now.get(Calendar.YEAR) + 20);
        yearPicker.setValue(now.get(Calendar.YEAR));

        LinearLayout layout = new LinearLayout(requireActivity());
        layout.setGravity(Gravity.CENTER);
        layout.addView(monthPicker);
        layout.addView(yearPicker);

        return new AlertDialog.Builder(requireActivity())
                .setTitle(NC.getString(R.string.expiry_date))
                .setView(layout)
                .setPositiveButton(NC.getString(R.string.ok), (dialog, which) -> {
                    // The pickers are read when OK is pressed, so the listener gets the values
                    // shown then, not the initial ones.
                    if (listener != null)
                        listener.onDateSet(null, yearPicker.getValue(), monthPicker.getValue(), 1);
                })
                .setNegativeButton(NC.getString(R.string.cancel), (dialog, which) -> dialog.dismiss())
                .create();
    }
}
