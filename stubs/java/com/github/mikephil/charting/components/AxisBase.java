// Stand-in for MPAndroidChart v3.0.0-beta's class com.github.mikephil.charting.components.AxisBase
// (the stand-in chart draws no grid lines).
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.AxisValueFormatter;

public abstract class AxisBase extends ComponentBase {

    protected AxisValueFormatter mAxisValueFormatter;
    protected float mGranularity = 1f;

    public void setValueFormatter(AxisValueFormatter formatter) {
        mAxisValueFormatter = formatter;
    }

    public AxisValueFormatter getValueFormatter() {
        return mAxisValueFormatter;
    }

    /**
     * Empty here, as is setGridColor; MPAndroidChart draws grid lines unless disabled.
     */
    public void setDrawGridLines(boolean enabled) {
    }

    public void setGridColor(int color) {
    }

    public void setGranularity(float granularity) {
        mGranularity = granularity;
    }

    public float getGranularity() {
        return mGranularity;
    }
}
