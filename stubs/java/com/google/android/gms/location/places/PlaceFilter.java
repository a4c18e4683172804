// Stand-in for Google Play services Places (not served): a filter for place detection; the
// stand-in knows one place only, so it filters nothing.
package com.google.android.gms.location.places;

public final class PlaceFilter {

    private PlaceFilter() {
    }
}
