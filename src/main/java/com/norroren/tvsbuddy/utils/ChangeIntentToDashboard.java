package com.norroren.tvsbuddy.utils;

import android.content.Context;
import android.content.Intent;

public class ChangeIntentToDashboard {

    /**
     * Starts activityClass as the root of a fresh task, so Back from it cannot return to any earlier
     * screen.
     */
    public void onChangeIntentToDashboard(Context ctx , Class activityClass){

        Intent newActivity = new Intent(ctx, activityClass);
        newActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);      //flag to start as a new task
        newActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);    //flag to clear backstack
        newActivity.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

        // The extra holds the class's toString form, e.g. "class
        // com.norroren.tvsbuddy.MainActivity", not the simple name.
        newActivity.putExtra("caller", String.valueOf(activityClass));

        ctx.startActivity(newActivity);

    }
}
