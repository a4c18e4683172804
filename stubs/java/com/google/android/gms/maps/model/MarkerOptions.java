// Stand-in for Google Play services Maps (not served for the support library): a marker to add.
package com.google.android.gms.maps.model;

public final class MarkerOptions {

    private LatLng position;
    private BitmapDescriptor icon = BitmapDescriptorFactory.defaultMarker();

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    /** The stand-in shows no info windows, so the title is not kept. */
    public MarkerOptions title(String title) {
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public LatLng getPosition() {
        return position;
    }

    /** The hue of the marker's dot, 0 to 360. */
    public float getHue() {
        return icon.hue;
    }
}
