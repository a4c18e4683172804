/*
 * Every getter reads its value by key from the shared user-data preferences at call time, so it
 * gives the value most recently saved. The registration and VIN keys are the ones VehicleReg
 * writes.
 */
package com.norroren.tvsbuddy.profileLogin;

import android.content.Context;
import android.content.SharedPreferences;

import com.norroren.tvsbuddy.common.SharedPreferenceHelper;

/**
 * The rider and bike details sent to the service booking back end, read from the saved user data.
 */
public class UserProfile {

    private SharedPreferences userData;

    public UserProfile(Context context) {
        // The preferences are opened once per instance, and only the reads happen later.
        userData = SharedPreferenceHelper.getInstance("TVSBuddy_User_Data", context);
    }

    public String getVehicleRegNo() {
        return SharedPreferenceHelper.getString(userData, "VEHICLEREGNO");
    }

    public String getName() {
        return SharedPreferenceHelper.getString(userData, "USER_NAME");
    }

    public String getEmail() {
        return SharedPreferenceHelper.getString(userData, "EMAIL_ID");
    }

    public String getPhoneNumber() {
        return SharedPreferenceHelper.getString(userData, "CONTACT_NUM");
    }

    public String getVinNumber() {
        return SharedPreferenceHelper.getString(userData, "VIN_NUMBER");
    }
}
