/*
 * registerVehicle checks the typed values and starts a VehicleInfo lookup, which reports back
 * through the listener methods here. On success the vehicle goes into both the user-data and the
 * flag preference files, the completion flag is set and the dashboard opens. On either error a
 * message is shown and the Done button is turned back on.
 */
package com.norroren.tvsbuddy.profileLogin;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.norroren.tvsbuddy.MainActivity;
import com.norroren.tvsbuddy.R;
import com.norroren.tvsbuddy.bookservice.VehicleInfo;
import com.norroren.tvsbuddy.bookservice.VehicleInfoListener;
import com.norroren.tvsbuddy.common.AppConstants;
import com.norroren.tvsbuddy.common.SharedPreferenceHelper;
import com.norroren.tvsbuddy.utils.ChangeIntentToDashboard;

import java.util.Map;

/**
 * Last onboarding step: takes the vehicle's registration number and VIN, looks the vehicle up
 * as GetStart does, stores it, marks onboarding complete and opens the dashboard.
 */
public class VehicleReg extends FragmentActivity implements VehicleInfoListener {

    EditText vehicleRegNo;
    EditText vinNumber;
    TextView message;
    Button done;
    SharedPreferences userdata;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vehicle_reg);
        userdata = SharedPreferenceHelper.getInstance("TVSBuddy_User_Data", this);
        vehicleRegNo = (EditText) findViewById(R.id.vehicleRegNo);
        vinNumber = (EditText) findViewById(R.id.vinNumber);
        message = (TextView) findViewById(R.id.vehicleRegMessage);
        done = (Button) findViewById(R.id.vehicleRegDone);
    }

    /**
     * The lookup is skipped if the registration field is blank, the VIN is not exactly 17
     * characters, or the VIN does not start with MD in either case; for example, a 16-character
     * VIN only shows the invalid message.
     */
    public void registerVehicle(View view) {
        String vin = vinNumber.getText().toString().trim();
        if (vehicleRegNo.getText().toString().trim().length() == 0
                || vin.length() != 17 || !vin.substring(0, 2).equalsIgnoreCase("MD")) {
            message.setText(R.string.vehicle_reg_invalid);
            return;
        }
        message.setText(R.string.vehicle_reg_fetching);
        // Done is disabled so a second tap cannot start another lookup while one is pending; only
        // the error callbacks enable it again.
        done.setEnabled(false);
        // The success callback takes the VIN from here, the value that passed the check above,
        // rather than reading the field again.
        AppConstants.VIN = vin;
        new VehicleInfo(this, this).getVehicleInfo(vin);
    }

    @Override
    public void vehicleInfo(Map<String, String> vehicleInfo) {
        AppConstants.VEHICLE_DATA = vehicleInfo;
        // The registration number is read again from the field at callback time and upper-cased,
        // while BIKE_REG_NO below comes from the lookup response.
        SharedPreferenceHelper.putString(userdata, "VEHICLEREGNO", vehicleRegNo.getText().toString().trim().toUpperCase());
        SharedPreferenceHelper.putString(userdata, "VIN_NUMBER", AppConstants.VIN);
        SharedPreferenceHelper.putString(userdata, "VEHICLE_NAME", vehicleInfo.get("vehicleModel"));
        // The same vehicle keys GetStart writes, which the bike card reads.
        getSharedPreferences("com.norroren.tvsbuddy.flagFile", Context.MODE_PRIVATE).edit()
                .putString("BIKE_NAME", vehicleInfo.get("vehicleModel"))
                .putString("BIKE_REG_NO", vehicleInfo.get("registrationNumber"))
                .putString("BIKE_PURCHASE_DATE", vehicleInfo.get("dateOfPurchase"))
                .putString("BIKE_VIN", AppConstants.VIN).apply();
        // The flag is written after all the vehicle data and just before leaving for the
        // dashboard.
        SharedPreferenceHelper.putString(userdata, "ONBOARDING_COMPLETED", "COMPLETE");
        new ChangeIntentToDashboard().onChangeIntentToDashboard(this, MainActivity.class);
    }

    @Override
    public void vehicleInfoError() {
        message.setText(R.string.vehicle_reg_not_found);
        done.setEnabled(true);
    }

    @Override
    public void vehicleConnectionError() {
        message.setText(R.string.vehicle_reg_connection);
        done.setEnabled(true);
    }
}
