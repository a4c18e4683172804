/*
 * Rider-on event holding only an optional Context; the no-argument constructor leaves it null.
 */
package com.norroren.tvsbuddy.events;

import android.content.Context;

public class RiderOn {
    private Context context;

    public RiderOn() {
    }

    public RiderOn(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

}
