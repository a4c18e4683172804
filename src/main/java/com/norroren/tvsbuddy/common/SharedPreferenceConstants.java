/*
 * Collects preference store names and key strings for user profile, vehicle and app-state values,
 * so readers and writers use identical keys. Most key values simply repeat the constant's name.
 */
package com.norroren.tvsbuddy.common;

public class SharedPreferenceConstants {
    /**
     * Its value differs from AppConstants.AppSettings, so the two name different preference
     * stores.
     */
    public static final String AppSettings = "TVS Application Settings";



    public static final String CONTACT_NUM="CONTACT_NUM";
    public static final String VEHICLE_NAME="VEHICLE_NAME";
    public static final String GENDER="GENDER";
    public static final String AGE="AGE";
    public static final String PLACE_OF_BIRTH="PLACE_OF_BIRTH";
    public static final String VEHICLE_PURCHASED_DATE="VEHICLE_PURCHASED_DATE";
    /**
     * Unlike the neighbouring keys, the value is the string "false" rather than the constant's own
     * name.
     */
    public static final String SERVICE_REMINDER="false";
    public static final String EMAIL_ID="EMAIL_ID";
    public static final String VIN_NUMBER="VIN_NUMBER";
    public static final String VEHICLEREGNO="VEHICLEREGNO";
    public static final String WEIGHT="WEIGHT";
    public static final String HEIGHT="HEIGHT";
    public static final String PROFILE_PIC_LOC="PROFILE_PIC_LOC";
    public static final String BIKE_REG_STATUS="BIKE_REG_STATUS";
    public static final String SERVICE_HIST_LAST_CLRD_DATE="SERVICE_HIST_LAST_CLRD_DATE";
    public static final String DISCLAIMER_FLAG="DISCLAIMER_FLAG";
    /**
     * A store name rather than a key, paired with the profile keys that follow.
     */
    public static final String USER_DATA="TVSBuddy_User_Data";
    public static final String USER_NAME="USER_NAME";
    public static final String PROFILE_PIC_URL="PROFILE_PIC_URL";
    public static final String HEALTH_INFO="HEALTH_INFO";
    public static final String BLOOD_GROUP="BLOOD_GROUP";
    public static final String ONBOARDING_COMPLETED="ONBOARDING_COMPLETED";
    public static final String ROUNDED_PROFILE_FOR_DASHBOARD="ROUNDED_PROFILE_FOR_DASHBOARD";
}
