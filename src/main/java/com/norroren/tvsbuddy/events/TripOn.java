/*
 * Trip-on event carrying only an optional Context; the no-argument constructor leaves it null.
 */
package com.norroren.tvsbuddy.events;

import android.content.Context;

public class TripOn {
    private Context context;

    public TripOn() {
    }

    public TripOn(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

}
