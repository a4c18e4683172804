/*
 * Hides the status bar for the given activity by setting the full-screen window flag.
 */
package com.norroren.tvsbuddy.utils;

import android.app.Activity;
import android.view.WindowManager;

public class ManageWindow {

    public void setFullscreenWindow(Activity currentActivity){

        currentActivity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

    }

}
