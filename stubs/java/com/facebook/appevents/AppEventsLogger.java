// Stand-in for the Facebook SDK 4.x class com.facebook.appevents.AppEventsLogger: logs nothing.
package com.facebook.appevents;

import android.content.Context;

public class AppEventsLogger {

    public static void activateApp(Context context) {
    }
}
