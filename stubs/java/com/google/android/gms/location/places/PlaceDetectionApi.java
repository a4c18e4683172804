// Stand-in for Google Play services Places (the Places service is not reachable): the current place
// is the last known location, named by the platform Geocoder.
package com.google.android.gms.location.places;

import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

public class PlaceDetectionApi {

    /**
     * Gives the one place at the last known location, with the Geocoder's address; none when
     * there is no fix or no address. Being the only candidate, the place has likelihood 1.
     */
    public PendingResult<PlaceLikelihoodBuffer> getCurrentPlace(final GoogleApiClient client, PlaceFilter filter) {
        // Like the real client, a missing client fails here, on the caller's thread.
        final Location location = LocationServices.FusedLocationApi.getLastLocation(client);
        return new PendingResult<>(new Callable<PlaceLikelihoodBuffer>() {
            @Override
            public PlaceLikelihoodBuffer call() {
                List<PlaceLikelihood> found = new ArrayList<>();
                if (location != null) {
                    String address = addressOf(client, location);
                    if (address != null) {
                        LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
                        found.add(new PlaceLikelihood(new Place(address, latLng), 1));
                    }
                }
                return new PlaceLikelihoodBuffer(found);
            }
        });
    }

    private static String addressOf(GoogleApiClient client, Location location) {
        try {
            List<Address> addresses = new Geocoder(client.getContext(), Locale.getDefault())
                    .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (addresses == null || addresses.isEmpty()) {
                return null;
            }
            Address address = addresses.get(0);
            StringBuilder text = new StringBuilder();
            for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                text.append(i == 0 ? "" : ", ").append(address.getAddressLine(i));
            }
            return text.length() == 0 ? null : text.toString();
        } catch (IOException e) {
            return null;
        }
    }
}
