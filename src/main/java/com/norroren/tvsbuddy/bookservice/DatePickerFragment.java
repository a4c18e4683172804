/*
 * Shows a date picker that opens at today's date and routes the chosen date according to the host
 * activity. A host that implements DatePickerListener receives the raw year, zero-based month and
 * day. For any other host, the fragment computes the age in whole years, stores it and the
 * formatted date in static fields of AppConstants, and then writes the date into the form.
 */
package com.norroren.tvsbuddy.bookservice;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;
import android.widget.EditText;

import com.norroren.tvsbuddy.R;
import com.norroren.tvsbuddy.common.AppConstants;
import com.norroren.tvsbuddy.onboarding.DatePickerListener;

import java.util.Calendar;

/**
 * Date picker dialog. A host that implements DatePickerListener gets the date; otherwise the date
 * is the date of birth of the onboarding form: it goes into R.id.dateOfBirth and sets
 * AppConstants.AGE and DATE_OF_BIRTH.
 */
public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar today = Calendar.getInstance();
        return new DatePickerDialog(getActivity(), this, today.get(Calendar.YEAR),
                today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        if (getActivity() instanceof DatePickerListener) {
            ((DatePickerListener) getActivity()).onDateSetSuccess(year, month, day);
            return;
        }
        Calendar today = Calendar.getInstance();
        // Age is the year difference, minus one if this year's birthday is still ahead. For
        // example, a 30-year difference with the birth month equal to today's and a later birth
        // day gives 29. Both months are zero-based, so they compare directly.
        int age = today.get(Calendar.YEAR) - year;
        if (today.get(Calendar.MONTH) < month
                || (today.get(Calendar.MONTH) == month && today.get(Calendar.DAY_OF_MONTH) < day)) {
            age--;
        }
        AppConstants.AGE = age;
        AppConstants.DATE_OF_BIRTH = String.format("%02d-%02d-%04d", day, month + 1, year);
        EditText dateOfBirth = (EditText) getActivity().findViewById(R.id.dateOfBirth);
        // A host without that field still gets the static values set above.
        if (dateOfBirth != null) {
            dateOfBirth.setText(AppConstants.DATE_OF_BIRTH);
        }
    }
}
