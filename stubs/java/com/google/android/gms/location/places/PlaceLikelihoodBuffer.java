// Stand-in for Google Play services Places (not served): the places found by a detection.
package com.google.android.gms.location.places;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PlaceLikelihoodBuffer implements Iterable<PlaceLikelihood> {

    private final List<PlaceLikelihood> places = new ArrayList<>();

    PlaceLikelihoodBuffer(List<PlaceLikelihood> places) {
        this.places.addAll(places);
    }

    @Override
    public Iterator<PlaceLikelihood> iterator() {
        return places.iterator();
    }

    public void release() {
        places.clear();
    }
}
