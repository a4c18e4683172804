// Stand-in for Google Play services Maps (not served for the support library): told when a map is ready.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {

    void onMapReady(GoogleMap map);
}
