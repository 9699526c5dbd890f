/*
 * Wraps the platform DatePickerDialog in a DialogFragment that opens on a given date and can cap
 * the latest day the user can pick. newInstance stores the listener and the starting date.
 * setMaxDate works both before and after the dialog exists, because onCreateDialog applies any
 * stored cap. The picker's callback is forwarded to the listener.
 */
package com.lorrilix.bollywoodfilms.datepickers;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.DatePicker;

import java.util.Calendar;

/**
 * Asks the date of birth before adult content. The listener gets the chosen date as the start and
 * the end of the range.
 */
public class AgeConfirmationDialog extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    public interface OnDateSetListener {
        void onDateSet(AgeConfirmationDialog view, int year, int monthOfYear, int dayOfMonth,
                       int yearEnd, int monthOfYearEnd, int dayOfMonthEnd);
    }

    private OnDateSetListener listener;
    /**
     * The month is zero-based, as Calendar and DatePicker use it.
     */
    private int year, monthOfYear, dayOfMonth;
    private Calendar maxDate;

    public static AgeConfirmationDialog newInstance(OnDateSetListener listener, int year, int monthOfYear, int dayOfMonth) {
        AgeConfirmationDialog dialog = new AgeConfirmationDialog();
        dialog.listener = listener;
        dialog.year = year;
        dialog.monthOfYear = monthOfYear;
        dialog.dayOfMonth = dayOfMonth;
        return dialog;
    }

    /**
     * Keeps the cap for a dialog that has not been built yet, and also applies it at once to a
     * dialog that is already showing.
     */
    public void setMaxDate(Calendar maxDate) {
        this.maxDate = maxDate;
        if (getDialog() != null)
            ((DatePickerDialog) getDialog()).getDatePicker().setMaxDate(maxDate.getTimeInMillis());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        DatePickerDialog dialog = new DatePickerDialog(getActivity(), this, year, monthOfYear, dayOfMonth);
        if (maxDate != null)
            dialog.getDatePicker().setMaxDate(maxDate.getTimeInMillis());
        return dialog;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        listener.onDateSet(this, year, monthOfYear, dayOfMonth, year, monthOfYear, dayOfMonth);
    }
}
