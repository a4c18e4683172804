package com.norroren.tvsbuddy.onboarding;

/**
 * Helper interface to handle the calendar component.
 */
public interface DatePickerListener {

    /**
     * listener for the date selected.
     * @param year
     * @param month
     * @param day
     */
     void onDateSetSuccess(int year,int month,int day);

}
