// Stand-in for MPAndroidChart v3.0.0-beta's class com.github.mikephil.charting.components.Legend
// (the stand-in chart draws no legend).
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
