// Stand-in for Google Play services Maps (not served for the support library): a marker's look,
// here the hue of its dot.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    final float hue;

    BitmapDescriptor(float hue) {
        this.hue = hue;
    }
}
