/*
 * Shows the latitude and longitude pairs held in the shared AppConstants lists in an edit field,
 * each as "|lat,long", and prints that text to standard output.
 */
package com.norroren.tvsbuddy.locationData;

import android.app.Activity;
import android.os.Bundle;
import android.widget.EditText;

import com.norroren.tvsbuddy.R;
import com.norroren.tvsbuddy.common.AppConstants;

public class LocationData extends Activity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        setContentView(R.layout.location_data);

        EditText tv = (EditText) findViewById(R.id.locationdata);

        int i = 0;
        // Longitudes are read with the latitude index, so the longitudes list must hold at least
        // as many entries as latitudes.
        for (i = 0; i < AppConstants.latitudes.size(); i++) {

            tv.setText(tv.getText() + "|" + String.valueOf(AppConstants.latitudes.get(i)) + "," + String.valueOf(AppConstants.longitudes.get(i)));
        }

        System.out.println("-----Lat & Long ----");
        System.out.print(tv.getText());

    }


}
