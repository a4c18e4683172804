/*
 * Labels chart x-axis values with dates: each value is cast to int, truncating 2.7f to index 2,
 * and that point's date is read from the shared list.
 */
package com.norroren.tvsbuddy.profile.ExpenseGraphPlot;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.AxisValueFormatter;

import java.util.List;

public class DateFormatter implements AxisValueFormatter {

    private List<ExpenseGraphDataPoint> mPoints;

    public DateFormatter(List<ExpenseGraphDataPoint> points){
        mPoints = points;
    }

    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        int key = (int)value;
        return mPoints.get(key).getDate();
    }

    @Override
    public int getDecimalDigits() {
        return 0;
    }
}
