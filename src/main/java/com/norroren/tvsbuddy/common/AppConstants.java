/*
 * Holds app-wide constants alongside mutable static state shared across screens. This covers UI
 * texts, request and notification codes, durations, weather, trip and profile data, SMS reply
 * texts and badge names. Many fields are non-final and act as in-process globals, e.g.
 * importantContacts is written by CallManager and read by CallBroadcastReceiver. Such values live
 * only as long as the process and return to their initial values after a restart, so anything that
 * must survive has to be stored elsewhere.
 */
package com.norroren.tvsbuddy.common;

import android.location.Location;

import com.norroren.tvsbuddy.R;
import com.norroren.tvsbuddy.settings.Contact;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AppConstants {


    public static Map<String,String> VEHICLE_DATA;
    public static String VIN;
    public static final int SELECT_PHOTO=0;
    public static int SPLASH_TIME_OUT=3000;
    public static String Rideroff_Tripontext1 ="Time for your first ride";
    public static String Rideroff_Tripontext2="Come back and check here later";
    public final static int CALL_PHONE=1;
    public static String CURRENT_WARNING="Cloudy";
    public static String CURRENT_WEATHER_TYPE="";
    public static String CURRENT_WARNING_SECONDARY="Put your sweatshirt on";
    public static String CURRENT_WEATHER_TIP="Do not brake hard while riding on slippery roads";
    /**
     * Holds a drawable resource id, not an image.
     */
    public static int CURRENT_WEATHER_ICON=R.drawable.cloudy;
    public static String CROP_MODE="CROP_MODE";
    public static String CROP_MODE_TYPE_CIRCLE="CROP_MODE_TYPE_CIRCLE";
    public static String CROP_MODE_TYPE_16_19="CROP_MODE_TYPE_16_19";
    public static final int PROFILEPIC_WIDTH=200;
    public static final int PROFILEPIC_HEIGHT=200;
    public static final int NOTIFICATION_ID=1;
    public static final int ALERT_CONFIRMATION_VIBRATION_DURATION=500;
    public static final int HAPTIC_FEEDBACK_DURATION=2000;
    public static final String SECS_AGO="secs ago";
    /**
     * The minute and hour suffixes carry a leading space while the two seconds suffixes do not, so
     * callers join them with numbers differently.
     */
    public static final String MINS_AGO=" mins ago";
    public static final String HRS_AGO=" hrs ago";
    public static final String MIN_AGO=" min ago";
    public static final String HR_AGO=" hr ago";
    public static final String SEC_AGO="sec ago";
    public static ArrayList<Double> latitudes;
    public static ArrayList<Double> longitudes;
    public static String START_LOCATION_NAME ="";
    public static String STOP_LOCATION_NAME="";
    public static double TOTAL_DISTANCE;
    public static int AGE;
    public static boolean ROUTE_SAVED=false;
    /**
     * Null until CallManager.fetchImportantContacts runs; CallBroadcastReceiver treats null as not
     * yet loaded.
     */
    public static List<Contact> importantContacts;
    /**
     * Same name as SharedPreferenceConstants.AppSettings but a different string value, so the two
     * do not name the same store.
     */
    public static String AppSettings = "AppSettings";
    public static ArrayList<Location> locations;
    /**
     * A float literal widened to double on assignment.
     */
    public static double MAX_SPEED=10f;
    public static int CURRENT_TEMP=25;
    public static int FIRSTAID_FLAG=0;
    public static int TROUBLESHOOTING_FLAG=0;
    public static int TROUBLESHOOTING_CARD_COUNT=0;
    public static int HELP_FLAG=0;
    /**
     * SMS1 is the reply CallBroadcastReceiver sends when no SMSTEXT has been saved.
     */
    public static String SMS1="I am riding, call you back later.";
    public static String SMS2="I am busy, call me later.";
    public static String SMS3="I am out of station. Try calling me later";
    public static String BADGE_FIERCE ="FIERCE";
    public static String BADGE_RESOLUTE="RESOLUTE";
    public static String BADGE_ENDURANCE="ENDURANCE";
    public static String BADGE_TURBO="TURBO";
    public static String DATE_OF_BIRTH="";
    /**
     * Both coordinates start at zero until some code assigns them.
     */
    public static double CURRENT_LATITUDE=0;
    public static double CURRENT_LONGITUDE=0;
    public static final int NOTIFICATION_ID_SETTING=2;
    public static String USER_NAME="";
    public static String PLACE_OF_BIRTH="";
    public static String PHONE_NUMBER="";
    public static String EMAIL_ID="";
    public static String HEIGHT="";
    public static String WEIGHT="";
    public static boolean BIKE_REGD_STATUS=false;
    public static boolean IMAGE_OVERLAY_VISIBLE=false;
    public static String KNOWN_ALLERGIES="";
    public final static int READPROFILEPICIMAGE=7;
    public final static String PROFILE_PIC_LOCAL_FILE_NAME="profile_pic";
    public static String BLOOD_GROUP="";


}
