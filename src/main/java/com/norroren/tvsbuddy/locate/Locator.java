/*
 * Shows a map with a marker for the rider and, when a parked position is stored, a second blue
 * marker for the bike. onCreate asks the layout's map fragment for the map. onMapReady places the
 * markers once the map arrives and centres the camera on the rider, not on the bike.
 */
package com.norroren.tvsbuddy.locate;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.norroren.tvsbuddy.R;
import com.norroren.tvsbuddy.common.AppConstants;

/**
 * Map of the rider's current position and, while the bike is parked, of the parked bike.
 */
public class Locator extends FragmentActivity implements OnMapReadyCallback {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_locator);
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Starts from the position kept in AppConstants; a last GPS fix from the platform, when
        // there is one, replaces it.
        LatLng current = new LatLng(AppConstants.CURRENT_LATITUDE, AppConstants.CURRENT_LONGITUDE);
        try {
            Location location = ((LocationManager) getSystemService(Context.LOCATION_SERVICE))
                    .getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location != null) {
                current = new LatLng(location.getLatitude(), location.getLongitude());
            }
        } catch (SecurityException e) {
            // Without the location permission the last fix of the ride service is shown.
        }
        googleMap.addMarker(new MarkerOptions().position(current).title("You are here"));

        SharedPreferences locationFile = getSharedPreferences("com.norroren.tvsbuddy.locationFile", MODE_PRIVATE);
        // The parked position is read only while ISPARKED is true. The coordinates are stored as
        // strings and parsed here, with "0" used for either one that is missing.
        if (locationFile.getBoolean("ISPARKED", false)) {
            LatLng parked = new LatLng(Double.valueOf(locationFile.getString("ParkedLatitude", "0")),
                    Double.valueOf(locationFile.getString("ParkedLongitude", "0")));
            googleMap.addMarker(new MarkerOptions().position(parked).title("Your bike")
                    .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_BLUE)));
        }
        // The camera jumps without animation to the rider at zoom level 13, so a parked bike far
        // away may lie off screen.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(current, 13));
    }
}
