// Stand-in for MPAndroidChart v3.0.0-beta's class com.github.mikephil.charting.components.XAxis
// (the stand-in chart puts the labels at the bottom).
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {

    public enum XAxisPosition {
        BOTTOM
    }

    public void setPosition(XAxisPosition position) {
    }
}
