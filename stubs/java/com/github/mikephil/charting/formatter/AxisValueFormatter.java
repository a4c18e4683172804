// Stand-in for MPAndroidChart v3.0.0-beta's interface com.github.mikephil.charting.formatter.AxisValueFormatter.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.AxisBase;

public interface AxisValueFormatter {

    String getFormattedValue(float value, AxisBase axis);

    int getDecimalDigits();
}
