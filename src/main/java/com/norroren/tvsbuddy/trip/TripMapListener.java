/*
 * Callback pair for map work: a plotted map with its trip distance, or an error message.
 */
package com.norroren.tvsbuddy.trip;

import com.google.android.gms.maps.GoogleMap;

public interface TripMapListener {
    public void handleMapWithPlot(GoogleMap googleMap,double tripDistanceData);
    public void handleMapError(String errorMessage);
}
