// Stand-in for MPAndroidChart v3.0.0-beta's class com.github.mikephil.charting.components.YAxis.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
}
