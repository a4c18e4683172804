// Stand-in for MPAndroidChart v3.0.0-beta's interface
// com.github.mikephil.charting.interfaces.datasets.ILineDataSet (what the stand-in chart draws from).
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.List;

public interface ILineDataSet {

    List<Entry> getValues();

    int getColor();

    boolean isDrawFilledEnabled();

    LineDataSet.Mode getMode();
}
