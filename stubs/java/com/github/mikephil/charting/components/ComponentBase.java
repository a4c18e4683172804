// Stand-in for MPAndroidChart v3.0.0-beta's class com.github.mikephil.charting.components.ComponentBase.
package com.github.mikephil.charting.components;

public abstract class ComponentBase {

    protected boolean mEnabled = true;

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public boolean isEnabled() {
        return mEnabled;
    }
}
