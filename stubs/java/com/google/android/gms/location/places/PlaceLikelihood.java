// Stand-in for Google Play services Places (not served): a detected place and how likely it is.
package com.google.android.gms.location.places;

public class PlaceLikelihood {

    private final Place place;
    private final float likelihood;

    PlaceLikelihood(Place place, float likelihood) {
        this.place = place;
        this.likelihood = likelihood;
    }

    public Place getPlace() {
        return place;
    }

    public float getLikelihood() {
        return likelihood;
    }
}
