/*
 * Asks the ConnectivityManager for the active network and reports whether that network is
 * connected.
 */
package com.norroren.tvsbuddy.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device has a connected network.
 */
public class ConnectionUtil {

    public boolean isInternetConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        // With no active network the result is null, which counts as offline; a network that is
        // still connecting also counts as offline.
        return activeNetwork != null && activeNetwork.isConnected();
    }
}
