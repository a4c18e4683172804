/*
 * Runs the app's home dashboard. On creation it writes default profile values into the user-data
 * preferences, wires up the navigation drawer, shows the disclaimer, offline-trip and
 * settings-badge overlays, and asks for runtime permissions. Once those are granted it builds a
 * GoogleApiClient for fused location and place detection, starts BuddyActivityService and requests
 * weather. The most likely current place gives a "Country/City" key that is passed, together with
 * this activity as the listener, to CurrentWeather. onTemperatureChange maps the condition into a
 * category that picks the tips and icon and caches them in static AppConstants fields, which
 * updateWeather redraws. Location fixes feed the parked-bike card, and onResume shows a manual
 * ride switch when RIDER_MODE is off.
 */
package com.norroren.tvsbuddy;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.PlaceLikelihood;
import com.google.android.gms.location.places.PlaceLikelihoodBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLng;
import com.norroren.tvsbuddy.bookservice.ConfirmBookAService;
import com.norroren.tvsbuddy.bookservice.ServiceBookingModel;
import com.norroren.tvsbuddy.bookservice.TvsLogin;
import com.norroren.tvsbuddy.buddyService.BuddyActivityService;
import com.norroren.tvsbuddy.buddyService.GPSManager;
import com.norroren.tvsbuddy.common.AppConstants;
import com.norroren.tvsbuddy.common.ImageUploader;
import com.norroren.tvsbuddy.common.SharedPreferenceHelper;
import com.norroren.tvsbuddy.features.FirstAid;
import com.norroren.tvsbuddy.features.TVSTeaser;
import com.norroren.tvsbuddy.features.Troubleshooting;
import com.norroren.tvsbuddy.feedback.FeedbackLanding;
import com.norroren.tvsbuddy.locate.Locator;
import com.norroren.tvsbuddy.onboarding.GetStart;
import com.norroren.tvsbuddy.profileLogin.ProfileDetailActivity;
import com.norroren.tvsbuddy.riderMode.RiderModeEngaged;
import com.norroren.tvsbuddy.settings.ImportantContacts;
import com.norroren.tvsbuddy.settings.SettingActivity;
import com.norroren.tvsbuddy.trip.ServiceBookingDAL;
import com.norroren.tvsbuddy.trip.TripHistory;
import com.norroren.tvsbuddy.trip.TripHistoryDAL;
import com.norroren.tvsbuddy.utils.RideStateManager;
import com.norroren.tvsbuddy.vroom.recordAudio;
import com.norroren.tvsbuddy.weather.CurrentWeather;
import com.norroren.tvsbuddy.weather.WeatherChangeListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The activity is its own drawer-item listener, GoogleApiClient connection callback,
 * fused-location listener and weather listener, so every one of these callbacks reads and writes
 * the same instance fields below.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener,
        WeatherChangeListener
{

    /**
     * Assigned only in initializeApiService, so it stays null until every requested permission is
     * granted; onStart, onResume, onPause and onStop each check for null before touching it.
     */
    GoogleApiClient mGoogleApiClient;
    /**
     * Profile store obtained through SharedPreferenceHelper; userdata further down is fetched with
     * the same store name, and the two fields are used interchangeably.
     */
    SharedPreferences userData;

    /**
     * Request code passed with the batched permission request and matched in
     * onRequestPermissionsResult; other codes fall through the switch untouched.
     */
    public static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 1;
    private static int dashboards;
    /**
     * Each new instance takes the next value of the shared static counter, so the first dashboard
     * gets 1 and a second one gets 2. onDestroy stops the service only when this number still
     * equals the counter, so destroying instance 1 after instance 2 exists leaves the service
     * running.
     */
    private final int dashboard = ++dashboards;
    SharedPreferences userdata = null;
    /**
     * Armed by the first back press and cleared by a delayed Handler 3000 ms later; a second press
     * while it is true finishes the activity.
     */
    Boolean exit=false;
    /**
     * Both are written only from the place-detection callback, from the place with the highest
     * likelihood, and are then read to build the weather lookup key.
     */
    String mPlaceAddress;
    LatLng currentPlaceLatLng;
    /**
     * At most one timer is live: getWeatherUpdate cancels the old one before creating another, and
     * onResume always calls getWeatherUpdate, so the field is set by the time onPause cancels it.
     */
    Timer weatherTimer;
    Intent serviceIntent;
    CurrentWeather mCurrentWeather;
    LocationRequest mLocationRequest;
    /**
     * Request code handed to startResolutionForResult when Play services reports a resolvable
     * connection failure.
     */
    static final int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;
    CardView parkingCard,parkingCard_onboarding;
    TextView  ridingText, ridingSmallText, tempDisplay, weatherTipsPrimary,weatherTipsSecondary,textWarnings,date_time,distanceDisplay,km,distanceInfoText,badgeCounterTv;
    ImageView weatherCard;
    ProgressBar weatherPorgressBar;
    /**
     * Reassigned several times between the locationFile and flagFile preference stores, so the
     * file it points at depends on which method ran last; riderModeSwitchConditions takes an
     * editor from it before switching it to flagFile.
     */
    SharedPreferences sharedPref;
    FrameLayout disclaimer;
    ImageView profilePicView,navProfilePicView;
    DrawerLayout drawer;
    NavigationView navigationView;
    /**
     * Filled by weatherDescription. weatherType, weatherInfo, weatherIcon and weatherDesc are
     * keyed by the same category names, while weatherConditionsMap turns raw condition text into
     * one of those categories.
     */
    Map<String, String> weatherType;
    Map<String, String> weatherInfo;
    Map<String, String> weatherIcon;
    Map<String, String> weatherConditionsMap;
    Map<String, String> weatherDesc;
    GPSManager gpsManager = null;
    Geocoder geocoder;


    /**
     * Order matters here: views must exist before they are looked up, the user-data defaults are
     * written before the drawer reads them, and weather maps are built before any weather result
     * is shown.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The temperature is restored into the static AppConstants before the views are built, so
        // that onCreate can show it straight away after a recreation. A stored value of 0 is
        // indistinguishable from "no value" and is not displayed.
        if(savedInstanceState!=null)
        AppConstants.CURRENT_TEMP=savedInstanceState.getInt("currentTemp");
        // Every findViewById below depends on this layout having been inflated first.
        setContentView(R.layout.activity_main);

        // The location-services prompt is raised before the rest of setup, but the dialog does not
        // block; onCreate carries on underneath it.
        statusCheck();

        // Counts unplotted trips from the trip database and reveals the offline-trip banner when
        // the count is above zero.
        setOfflineNotification();



        // This locationFile handle is replaced by the flagFile handle further down before anything
        // in onCreate reads it.
        sharedPref = this.getSharedPreferences("com.norroren.tvsbuddy.locationFile",MODE_PRIVATE);
        // Profile store used for the defaults, the disclaimer flag, the VIN, the service-history
        // date and the drawer's name and vehicle text.
        userData = SharedPreferenceHelper.getInstance("TVSBuddy_User_Data",this);

        // Each key is seeded from a static AppConstants value only while it is absent, so anything
        // the user has already saved is never overwritten; numeric values such as age, blood group
        // and bike registration status are stored as strings through String.valueOf.
        if(SharedPreferenceHelper.getString(userData, "USER_NAME") == null) {
            SharedPreferenceHelper.putString(userData, "USER_NAME", AppConstants.USER_NAME);
        }
        if(SharedPreferenceHelper.getString(userData, "CONTACT_NUM") == null) {
            SharedPreferenceHelper.putString(userData, "CONTACT_NUM", AppConstants.PHONE_NUMBER);
        }
        if(SharedPreferenceHelper.getString(userData, "AGE") == null) {
            SharedPreferenceHelper.putString(userData, "AGE", String.valueOf(AppConstants.AGE));
        }
        if(SharedPreferenceHelper.getString(userData, "PLACE_OF_BIRTH") == null) {
            SharedPreferenceHelper.putString(userData, "PLACE_OF_BIRTH", AppConstants.PLACE_OF_BIRTH);
        }
        if(SharedPreferenceHelper.getString(userData, "EMAIL_ID") == null) {
            SharedPreferenceHelper.putString(userData, "EMAIL_ID", AppConstants.EMAIL_ID);
        }
        if(SharedPreferenceHelper.getString(userData, "HEIGHT") == null) {
            SharedPreferenceHelper.putString(userData, "HEIGHT", AppConstants.HEIGHT);
        }
        if(SharedPreferenceHelper.getString(userData, "WEIGHT") == null) {
            SharedPreferenceHelper.putString(userData, "WEIGHT", AppConstants.WEIGHT);
        }
        if(SharedPreferenceHelper.getString(userData, "HEALTH_INFO") == null) {
            SharedPreferenceHelper.putString(userData, "HEALTH_INFO", AppConstants.KNOWN_ALLERGIES);
        }
        if(SharedPreferenceHelper.getString(userData, "BLOOD_GROUP") == null) {
            SharedPreferenceHelper.putString(userData, "BLOOD_GROUP", String.valueOf(AppConstants.BLOOD_GROUP));
        }
        if(SharedPreferenceHelper.getString(userData, "BIKE_REG_STATUS") == null) {
            SharedPreferenceHelper.putString(userData, "BIKE_REG_STATUS", String.valueOf(AppConstants.BIKE_REGD_STATUS));
        }

        // Kept in a field so initializeApiService can start the service once permissions are
        // confirmed.
        serviceIntent = new Intent(this, BuddyActivityService.class);

        parkingCard = (CardView) findViewById(R.id.card_view_parking);
        parkingCard_onboarding = (CardView)findViewById(R.id.card_view_parking_onboarding);
        // Ride banner texts start from the rider-off, trip-on constants; showParkingCard writes
        // the same pair again while a trip is on and the bike is not parked.
        ridingText=(TextView)findViewById(R.id.textView33);
        ridingSmallText=(TextView)findViewById(R.id.textView55);

        ridingText.setText(AppConstants.Rideroff_Tripontext1);
        ridingSmallText.setText(AppConstants.Rideroff_Tripontext2);

        date_time=(TextView)findViewById(R.id.date_time);
        weatherCard = (ImageView) findViewById(R.id.weatherIcon);
        weatherPorgressBar = (ProgressBar) findViewById(R.id.weatherProgressBar);
        weatherPorgressBar.setVisibility(View.GONE);
        distanceDisplay=(TextView)findViewById( R.id.textView2);
        tempDisplay=(TextView)findViewById(R.id.text_point);
        weatherTipsPrimary=(TextView)findViewById(R.id.weather_tipsPrimary);
        weatherTipsSecondary=(TextView)findViewById(R.id.weather_tipsSecondary);
        textWarnings=(TextView)findViewById(R.id.text_warnings);
        km=(TextView)findViewById(R.id.textViewKm);
        distanceInfoText=(TextView)findViewById(R.id.bikeDistanceMessage);

        // Formatted once when the activity is created, as a two-digit day, the abbreviated month
        // name in the default locale and a four-digit year, so it is not refreshed while the
        // screen stays open.
        Date today = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy");
        String strDate = sdf.format(today);
        date_time.setText(String.valueOf(strDate));

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        profilePicView = (ImageView)findViewById(R.id.imageProfile);
        sharedPref = this.getSharedPreferences("com.norroren.tvsbuddy.flagFile",MODE_PRIVATE);

        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Hides the system status bar for this window.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // The slide offset is compared with the previous one to tell direction; every step that
        // grows the offset, not only the final open state, calls setDrawerLayoutValues, so the
        // drawer contents refresh repeatedly while it opens.
        drawer.setDrawerListener(new DrawerLayout.DrawerListener() {
            private float last = 0;
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                boolean opening = (slideOffset > last);
                boolean closing = (slideOffset < last);
                if (opening) {
                    Log.i("Drawer", "opening");
                    setDrawerLayoutValues();
                } else if (closing) {
                    Log.i("Drawer", "closing");
                } else {
                    Log.i("Drawer", "doing nothing");
                }
                // Stored after the comparison so the next slide event compares against this
                // offset.
                last = slideOffset;
            }
            public void onDrawerOpened(View drawerView) { }
            public void onDrawerClosed(View drawerView) { }
            public void onDrawerStateChanged(int newState) { }
        });

        // The custom hamburger layout both opens the drawer and refreshes its contents right away,
        // instead of waiting for slide events.
        LinearLayout menu = (LinearLayout)this.findViewById(R.id.hamburgerMenu);

        assert menu != null;
        sharedPref = this.getSharedPreferences("com.norroren.tvsbuddy.flagFile",MODE_PRIVATE);
        sharedPref.getBoolean("SETTINGS_FIRST_TIME", true);
        menu.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                assert drawer != null;
                drawer.openDrawer(GravityCompat.START);
                setDrawerLayoutValues();
            }
        });


        // The toggle is kept only to follow drawer state; with its indicator disabled the toolbar
        // shows no default icon, and opening goes through the hamburger layout above.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close)
        {};


        drawer.addDrawerListener(toggle);
        toggle.setDrawerIndicatorEnabled(false);

        toggle.syncState();

        // Drawer menu selections are routed to onNavigationItemSelected on this activity.
        navigationView = (NavigationView) findViewById(R.id.nav_view);
        assert navigationView != null;
        navigationView.setNavigationItemSelectedListener(this);

        SharedPreferences sharedpreferences = getSharedPreferences(AppConstants.AppSettings, Context.MODE_PRIVATE);
        sharedpreferences.getString("username", "");


        userdata = SharedPreferenceHelper.getInstance("TVSBuddy_User_Data",MainActivity.this);
        // Shows the rounded profile picture in the toolbar avatar, or the default picture when
        // none is available.
        setProfilePic(profilePicView,SharedPreferenceHelper.getString(userdata,"PROFILE_PIC_LOC"));

        // The disclaimer overlay is shown only while DISCLAIMER_FLAG is absent; setDisclaimer
        // stores it. The disclaimer field is assigned only in this branch, so it stays null once
        // the flag exists.
        if(SharedPreferenceHelper.getString(userData, "DISCLAIMER_FLAG" )== null )
        {
            disclaimer = (FrameLayout)findViewById(R.id.disclaimer_alert);
            disclaimer.setVisibility(View.VISIBLE);
        }

        /* Overlay to notify if the user has clicked on the emergency buttons */

        String accessedImpContact = userdata.getString("ACCESSED_IMP_CONTACT", "false");
        // The emergency-contact overlay stays on screen until ACCESSED_IMP_CONTACT holds the
        // string "true"; any other stored text, or a missing value that defaults to "false",
        // leaves it visible.
        RelativeLayout llImpContOverlay = (RelativeLayout) findViewById(R.id.impContOverlay);

        // This local badge view shadows the badgeCounterTv field, which is never assigned here.
        TextView badgeCounterTv = (TextView) findViewById(R.id.badger);
        sharedPref = this.getSharedPreferences("com.norroren.tvsbuddy.flagFile", MODE_PRIVATE);
        // SETTINGS_FIRST_TIME counts as true when absent, so the badge shows on a fresh install
        // until false is stored.
        if (sharedPref.getBoolean("SETTINGS_FIRST_TIME", true)) {
            badgeCounterTv.setVisibility(View.VISIBLE);
        } else {
            // Settings page already visited: hide the badge
            badgeCounterTv.setVisibility(View.GONE);
            sharedPref = this.getSharedPreferences("com.norroren.tvsbuddy.flagFile", MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putBoolean("SETTINGS_FIRST_TIME", false);
            editor.commit();
        }

        // The NullPointerException handler covers a layout without the overlay, in which case
        // findViewById returns null.
        if(accessedImpContact.equals("true")) {
                try {
                    assert llImpContOverlay != null;
                    llImpContOverlay.setVisibility(View.INVISIBLE);
                } catch (NullPointerException e) {
                    Log.d("view not found", "");
                }
        }

        // The slowzoom animation is loaded with the application context and started on btnRedHorse
        // at every creation.
        ImageView btnRedHorse = (ImageView) findViewById(R.id.imgBtnRedHorse);
        Animation animation1 = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.slowzoom);

        assert btnRedHorse != null;
        btnRedHorse.startAnimation(animation1);

        // Returns true only when all six permissions are already granted; otherwise a system
        // request is raised and initializeApiService runs later from onRequestPermissionsResult.
        if (checkAndRequestPermissions())
        {
            initializeApiService();
        }


        // The tip and condition maps are filled here, and CurrentWeather is created, before any
        // weather result reaches onTemperatureChange.
        weatherDescription();
        mCurrentWeather = new CurrentWeather();

        if(AppConstants.CURRENT_TEMP!=0) {
            tempDisplay.setText(String.valueOf(AppConstants.CURRENT_TEMP));
        }

        // Closes service bookings against today's date each time the dashboard is created.
        clearPastService();

        // Uses the coordinates cached in static AppConstants so the parking card can be drawn
        // before the first fix; both must be non-zero, so a cached position on the equator or the
        // prime meridian is skipped.
        if(AppConstants.CURRENT_LATITUDE != 0. && AppConstants.CURRENT_LONGITUDE!=0.)
        {
            showParkingCard(AppConstants.CURRENT_LATITUDE, AppConstants.CURRENT_LONGITUDE);
        }
    }
    /**
     * Three cases: both providers off asks to enable location, network on but GPS off asks for
     * high-accuracy mode, and GPS on shows no dialog whatever the network provider does. The check
     * runs only from onCreate, so it is not repeated after returning from settings.
     */
    public void statusCheck() {
        final LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE );
        boolean gps_enabled = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network_enabled = manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        if ( (!(gps_enabled)) && (!(network_enabled)) ) {
            buildAlertMessageNoGps("Please Enable Location Services.");

        } else if ((!(gps_enabled)) && network_enabled ){
            buildAlertMessageNoGps("Enable High Accuracy Mode in Location Services.");

        }
    }
    /**
     * The dialog is not cancelable, so the user must choose either the settings screen or leaving.
     */
    private void buildAlertMessageNoGps(String error) {

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage( error )
                .setCancelable(false)
                .setPositiveButton("ENABLE", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        // Opens the system location settings; nothing here waits for the result.
                        startActivity(new Intent( Settings.ACTION_LOCATION_SOURCE_SETTINGS ));
                    }
                })
                .setNegativeButton("EXIT APP", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        // Finishes only this activity; the background service started elsewhere is
                        // not touched here.
                        MainActivity.this.finish();


                    }
                });
        final AlertDialog alert = builder.create();
        alert.show();
    }


    /**
     * Example: three unplotted trips give "You have 3 Offline Trips" and make the overlay visible;
     * with zero the overlay keeps its layout visibility.
     */
    private void setOfflineNotification()
    {
        TripHistoryDAL historyDAL= new TripHistoryDAL(this);
        // The count comes from the trip database helper; only a positive value changes the screen.
        int count = historyDAL.countNonPlottedTrips();
        if(count>0)
        {
            TextView notification = (TextView) findViewById(R.id.offline_notification);
            assert notification != null;
            notification.setText("You have " +count +" Offline Trips");
            RelativeLayout notificationOverlay = (RelativeLayout) findViewById(R.id.offlineNotificationOverlay);
            assert notificationOverlay != null;
            notificationOverlay.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Each of the six permissions that is not granted is added to one list, so the user sees a
     * single batched request. For example, if only location and SMS are missing, exactly those two
     * are asked for and false is returned.
     */
    private boolean checkAndRequestPermissions()
    {
        int phonePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);
        int smsPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.SEND_SMS);
        int fLocationPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        int readContacts = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS);
        int callLogPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CALL_LOG);
        int answerCallsPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.ANSWER_PHONE_CALLS);

        List<String> listPermissionsNeeded = new ArrayList<>();

        if (phonePermission != PackageManager.PERMISSION_GRANTED)
        {
            listPermissionsNeeded.add(Manifest.permission.READ_PHONE_STATE);
        }

        if(smsPermission != PackageManager.PERMISSION_GRANTED)
        {
            listPermissionsNeeded.add(Manifest.permission.SEND_SMS);
        }
        if(fLocationPermission !=PackageManager.PERMISSION_GRANTED)
        {
            listPermissionsNeeded.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        if(readContacts!=PackageManager.PERMISSION_GRANTED)
        {
            listPermissionsNeeded.add(Manifest.permission.READ_CONTACTS);
        }
        if(callLogPermission!=PackageManager.PERMISSION_GRANTED)
        {
            listPermissionsNeeded.add(Manifest.permission.READ_CALL_LOG);
        }
        if(answerCallsPermission!=PackageManager.PERMISSION_GRANTED)
        {
            listPermissionsNeeded.add(Manifest.permission.ANSWER_PHONE_CALLS);
        }

        // An empty list means every permission is granted, which is the only case in which the
        // caller goes on to initialize the API service.
        if (!listPermissionsNeeded.isEmpty())
        {
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]),REQUEST_ID_MULTIPLE_PERMISSIONS);
            return false;
        }

        return true;
    }
    /**
     * Builds the Play services client with the location, place detection, geo data and app
     * indexing APIs, and sets this activity as its connection and failure callback.
     */
    private void initializeApiService()
    {
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .addApi(Places.PLACE_DETECTION_API)
                .addApi(Places.GEO_DATA_API)
                .addApi(AppIndex.API)
                .build();

        // Balanced-power updates about every 10 s, accepted as often as every 1 s when other apps
        // trigger fixes; the request is registered in onConnected.
        mLocationRequest = LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY)
                .setInterval(10 * 1000)        // 10 seconds, in milliseconds
                .setFastestInterval(1 * 1000); // 1 second, in milliseconds


        // Connection is asynchronous; onConnected or onConnectionFailed follows. The later connect
        // calls in onStart and onResume have no effect while the client is already connecting or
        // connected.
        mGoogleApiClient.connect();
        // BuddyActivityService is started only after the permissions are confirmed. onDestroy
        // stops it only when RIDER_MODE is true and no newer dashboard has replaced this one.
        startService(serviceIntent);
        getWeatherUpdate();
    }

    /**
     * Builds the lookup tables on each call, replacing any earlier maps. Category keys are Clouds,
     * Sunny, Thunderstorm, Rain, Snow, Night and Atmosphere; Clear exists only as a raw condition.
     */
    public void weatherDescription()
    {
        // weatherType supplies the secondary tip, weatherDesc the warning line and weatherInfo the
        // short label, which onTemperatureChange writes to weatherTipsSecondary, textWarnings and
        // weatherTipsPrimary respectively.
        weatherType = new HashMap<String, String>();
        weatherType.put("Clouds", "Put your sweatshirt on");
        weatherType.put("Sunny", "Get your sunglasses");
        weatherType.put("Thunderstorm", "Avoid riding");
        weatherType.put("Rain", "Grab your raincoat");
        weatherType.put("Snow", "Wear gloves");
        weatherType.put("Night", "Sport a hi-vis jacket");
        weatherType.put("Atmosphere", "Wear yellow sunglasses");

        weatherDesc = new HashMap<String, String>();
        weatherDesc.put("Clouds", "Use turn indicators as hazard lights");
        weatherDesc.put("Sunny", "Check tires pressure and engine oil regularly");
        weatherDesc.put("Thunderstorm", "Keep your helmet's visor clean to avoid light distortion");
        weatherDesc.put("Rain", "Do not brake hard while riding on slippery roads");
        weatherDesc.put("Snow", "Avoid switching off engine for short durations");
        weatherDesc.put("Night", "Replace headlight bulbs every twelve months");
        weatherDesc.put("Atmosphere", "Yellow sunglasses increases visibility");


        weatherIcon = new HashMap<String, String>();
        weatherIcon.put("Clouds", String.valueOf(R.drawable.cloudy));
        weatherIcon.put("Sunny", String.valueOf(R.drawable.sunny));
        weatherIcon.put("Thunderstorm", String.valueOf(R.drawable.thunderstorm));
        weatherIcon.put("Rain",String.valueOf(R.drawable.thunderstorm));
        weatherIcon.put("Snow",String.valueOf(R.drawable.snowy ));
        weatherIcon.put("Night",String.valueOf(R.drawable.clear_night));
        weatherIcon.put("Atmosphere",String.valueOf(R.drawable.clear_night));


        weatherInfo = new HashMap<String, String>();
        weatherInfo.put("Clouds","Cloudy");
        weatherInfo.put("Sunny", "Sunny");
        weatherInfo.put("Thunderstorm", "Thunderstorm");
        weatherInfo.put("Rain", "Rainy");
        weatherInfo.put("Snow", "Snowy");
        weatherInfo.put("Night", "Clear Night");
        weatherInfo.put("Atmosphere", "Foggy");


        // Exact, case-sensitive lookup from raw condition text to category; text not listed
        // returns null, which onTemperatureChange treats as unknown weather.
        weatherConditionsMap = new HashMap<String, String>();
        // Clear maps to itself and is turned into Night or Sunny in onTemperatureChange depending
        // on CurrentWeather.isNight.
        weatherConditionsMap.put("Clear", "Clear");
        weatherConditionsMap.put("Partly Cloudy", "Clouds");
        weatherConditionsMap.put("LANG.kLangCondPartlyCloudy", "Clouds");
        weatherConditionsMap.put("Mostly Cloudy", "Clouds");
        weatherConditionsMap.put("Scattered Clouds", "Clouds");
        weatherConditionsMap.put("Funnel Cloud", "Clouds");
        weatherConditionsMap.put("Overcast", "Clouds");
        weatherConditionsMap.put("Sunny", "Sunny");
        weatherConditionsMap.put("Thunderstorm", "Thunderstorm");
        weatherConditionsMap.put("Light Thunderstorm", "Thunderstorm");
        weatherConditionsMap.put("Heavy Thunderstorm", "Thunderstorm");
        weatherConditionsMap.put("Thunderstorms and Rain", "Thunderstorm");
        weatherConditionsMap.put("Light Thunderstorms and Rain", "Thunderstorm");
        weatherConditionsMap.put("Heavy Thunderstorms and Rain", "Thunderstorm");
        weatherConditionsMap.put("Thunderstorms and Snow", "Thunderstorm");
        weatherConditionsMap.put("Heavy Thunderstorms and Snow", "Thunderstorm");
        weatherConditionsMap.put("Light Thunderstorms and Snow", "Thunderstorm");
        weatherConditionsMap.put("Thunderstorms and Ice Pellets", "Thunderstorm");
        weatherConditionsMap.put("Heavy Thunderstorms and Ice Pellets", "Thunderstorm");
        weatherConditionsMap.put("Light Thunderstorms and Ice Pellets", "Thunderstorm");
        weatherConditionsMap.put("Thunderstorms with Hail", "Thunderstorm");
        weatherConditionsMap.put("Heavy Thunderstorms with Hail", "Thunderstorm");
        weatherConditionsMap.put("Light Thunderstorms with Hail", "Thunderstorm");
        weatherConditionsMap.put("Thunderstorms with Small Hail", "Thunderstorm");
        weatherConditionsMap.put("Heavy Thunderstorms with Small Hail", "Thunderstorm");
        weatherConditionsMap.put("Light Thunderstorms with Small Hail", "Thunderstorm");
        weatherConditionsMap.put("Squalls", "Thunderstorm");
        // Mist, Light Mist and Heavy Mist are put again further down with Atmosphere; a HashMap
        // keeps the last put, so lookups for them return Atmosphere, not Rain.
        weatherConditionsMap.put("Mist", "Rain");
        weatherConditionsMap.put("Light Mist", "Rain");
        weatherConditionsMap.put("Heavy Mist", "Rain");
        weatherConditionsMap.put("Spray", "Rain");
        weatherConditionsMap.put("Light Spray", "Rain");
        weatherConditionsMap.put("Heavy Spray", "Rain");
        weatherConditionsMap.put("Freezing Drizzle", "Rain");
        weatherConditionsMap.put("Light Freezing Drizzle", "Rain");
        weatherConditionsMap.put("Heavy Freezing Drizzle", "Rain");
        weatherConditionsMap.put("Freezing Rain", "Rain");
        weatherConditionsMap.put("Light Freezing Rain", "Rain");
        weatherConditionsMap.put("Heavy Freezing Rain", "Rain");
        weatherConditionsMap.put("Drizzle", "Rain");
        weatherConditionsMap.put("Light Drizzle", "Rain");
        weatherConditionsMap.put("Heavy Drizzle", "Rain");
        // These repeat earlier keys with the same value, so they leave the map unchanged.
        weatherConditionsMap.put("Light Spray", "Rain");
        weatherConditionsMap.put("Heavy Spray", "Rain");
        weatherConditionsMap.put("Spray", "Rain");
        weatherConditionsMap.put("Rain", "Rain");
        weatherConditionsMap.put("Light Rain", "Rain");
        weatherConditionsMap.put("Heavy Rain", "Rain");
        weatherConditionsMap.put("Rain Mist", "Rain");
        weatherConditionsMap.put("Light Rain Mist", "Rain");
        weatherConditionsMap.put("Heavy Rain Mist", "Rain");
        weatherConditionsMap.put("Rain Showers", "Rain");
        weatherConditionsMap.put("Light Rain Showers", "Rain");
        weatherConditionsMap.put("Heavy Rain Showers", "Rain");
        weatherConditionsMap.put("Low Drifting Snow", "Snow");
        weatherConditionsMap.put("Heavy Low Drifting Snow", "Snow");
        weatherConditionsMap.put("Light Low Drifting Snow", "Snow");
        weatherConditionsMap.put("Snow", "Snow");
        weatherConditionsMap.put("Light Snow", "Snow");
        weatherConditionsMap.put("Heavy Snow", "Snow");
        weatherConditionsMap.put("Snow Grains", "Snow");
        weatherConditionsMap.put("Light Snow Grains", "Snow");
        weatherConditionsMap.put("Heavy Snow Grains", "Snow");
        weatherConditionsMap.put("Snow Blowing Snow Mist", "Snow");
        weatherConditionsMap.put("Heavy Snow Blowing Snow Mist", "Snow");
        weatherConditionsMap.put("Light Snow Blowing Snow Mist", "Snow");
        weatherConditionsMap.put("Blowing Snow", "Snow");
        weatherConditionsMap.put("Light Blowing Snow", "Snow");
        weatherConditionsMap.put("Blowing Snow", "Snow");
        weatherConditionsMap.put("Snow Showers", "Snow");
        weatherConditionsMap.put("Light Snow Showers", "Snow");
        weatherConditionsMap.put("Heavy Snow Showers", "Snow");
        weatherConditionsMap.put("Ice Crystals", "Snow");
        weatherConditionsMap.put("Heavy Ice Crystals", "Snow");
        weatherConditionsMap.put("Light Ice Crystals", "Snow");
        weatherConditionsMap.put("Ice Pellets", "Snow");
        weatherConditionsMap.put("Heavy Ice Pellets", "Snow");
        weatherConditionsMap.put("Light Ice Pellets", "Snow");
        weatherConditionsMap.put("Heavy Hail Showers", "Snow");
        weatherConditionsMap.put("Light Hail Showers", "Snow");
        weatherConditionsMap.put("Hail Showers", "Snow");
        weatherConditionsMap.put("Heavy Snow Hail Showers", "Snow");
        weatherConditionsMap.put("Light Snow Hail Showers", "Snow");
        weatherConditionsMap.put("Snow Hail Showers", "Snow");
        weatherConditionsMap.put("Small Hail Showers", "Snow");
        weatherConditionsMap.put("Light Small Hail Showers", "Snow");
        weatherConditionsMap.put("Heavy Small Hail Showers", "Snow");
        weatherConditionsMap.put("Small Hail", "Snow");
        weatherConditionsMap.put("Hail", "Snow");
        weatherConditionsMap.put("Light Hail", "Snow");
        weatherConditionsMap.put("Heavy Hail", "Snow");
        weatherConditionsMap.put("Ice Pellet Showers", "Snow");
        weatherConditionsMap.put("Light Ice Pellet Showers", "Snow");
        weatherConditionsMap.put("Heavy Ice Pellet Showers", "Snow");
        weatherConditionsMap.put("Snow Blowing Snow Mist", "Snow");
        weatherConditionsMap.put("Light Snow Blowing Snow Mist", "Snow");
        weatherConditionsMap.put("Heavy Snow Blowing Snow Mist", "Snow");
        weatherConditionsMap.put("Fog", "Atmosphere");
        weatherConditionsMap.put("Light Fog", "Atmosphere");
        weatherConditionsMap.put("Heavy Fog", "Atmosphere");
        weatherConditionsMap.put("Fog Patches", "Atmosphere");
        weatherConditionsMap.put("Light Fog Patches", "Atmosphere");
        weatherConditionsMap.put("Heavy Fog Patches", "Atmosphere");
        weatherConditionsMap.put("Freezing Fog", "Atmosphere");
        weatherConditionsMap.put("Light Freezing Fog", "Atmosphere");
        weatherConditionsMap.put("Heavy Freezing Fog", "Atmosphere");
        weatherConditionsMap.put("Patches of Fog", "Atmosphere");
        weatherConditionsMap.put("Shallow Fog", "Atmosphere");
        weatherConditionsMap.put("Partial Fog", "Atmosphere");
        weatherConditionsMap.put("Haze", "Atmosphere");
        weatherConditionsMap.put("Light Haze", "Atmosphere");
        weatherConditionsMap.put("Heavy Haze", "Atmosphere");
        weatherConditionsMap.put("Widespread Dust", "Atmosphere");
        weatherConditionsMap.put("Light Widespread Dust", "Atmosphere");
        weatherConditionsMap.put("Heavy Widespread Dust", "Atmosphere");
        weatherConditionsMap.put("Smoke", "Atmosphere");
        weatherConditionsMap.put("Light Smoke", "Atmosphere");
        weatherConditionsMap.put("Heavy Smoke", "Atmosphere");
        weatherConditionsMap.put("Volcanic Ash", "Atmosphere");
        weatherConditionsMap.put("Light Volcanic Ash", "Atmosphere");
        weatherConditionsMap.put("Heavy Volcanic Ash", "Atmosphere");
        // Heavy Hail, Light Hail and Hail were put earlier as Snow; these later puts replace that,
        // so all three resolve to Atmosphere.
        weatherConditionsMap.put("Heavy Hail", "Atmosphere");
        weatherConditionsMap.put("Light Hail", "Atmosphere");
        weatherConditionsMap.put("Hail", "Atmosphere");
        weatherConditionsMap.put("Mist", "Atmosphere");
        weatherConditionsMap.put("Light Mist", "Atmosphere");
        weatherConditionsMap.put("Heavy Mist", "Atmosphere");
        weatherConditionsMap.put("Sand", "Atmosphere");
        weatherConditionsMap.put("Heavy Sand", "Atmosphere");
        weatherConditionsMap.put("Light Sand", "Atmosphere");
        weatherConditionsMap.put("Dust Whirls", "Atmosphere");
        weatherConditionsMap.put("Heavy Dust Whirls", "Atmosphere");
        weatherConditionsMap.put("Light Dust Whirls", "Atmosphere");
        weatherConditionsMap.put("Sandstorm", "Atmosphere");
        weatherConditionsMap.put("Heavy Sandstorm", "Atmosphere");
        weatherConditionsMap.put("Light Sandstorm", "Atmosphere");
        weatherConditionsMap.put("Low Drifting Sand", "Atmosphere");
        weatherConditionsMap.put("Heavy Low Drifting Sand", "Atmosphere");
        weatherConditionsMap.put("Light Low Drifting Sand", "Atmosphere");
        weatherConditionsMap.put("Low Drifting Widespread Dust", "Atmosphere");
        weatherConditionsMap.put("Heavy Low Drifting Widespread Dust", "Atmosphere");
        weatherConditionsMap.put("Light Low Drifting Widespread Dust", "Atmosphere");
        weatherConditionsMap.put("Blowing Widespread Dust", "Atmosphere");
        weatherConditionsMap.put("Heavy Blowing Widespread Dust", "Atmosphere");
        weatherConditionsMap.put("Light Blowing Widespread Dust", "Atmosphere");
        weatherConditionsMap.put("Blowing Sand", "Atmosphere");
        weatherConditionsMap.put("Light Blowing Sand", "Atmosphere");
        weatherConditionsMap.put("Heavy Blowing Sand", "Atmosphere");
    }

    /**
     * With a "caller" extra in the launching intent, weather is fetched now and then every 15
     * minutes on the Timer thread (15 × 60 × 1000 = 900000 ms, first run at delay 0). Without it,
     * a single fetch runs on the calling thread. Either way every exception is caught and logged,
     * so an unbuilt or unconnected client does not crash the screen.
     */
    public void getWeatherUpdate()
    {
        // One weather timer at a time: an earlier one (from onCreate or a resume) is cancelled
        // first, and onPause cancels it too.
        if(weatherTimer != null)
        {
            weatherTimer.cancel();
        }
        // A fresh Timer is needed because a cancelled Timer cannot schedule new tasks.
        weatherTimer = new Timer();

        Log.d("debug", "caller  " + this.getIntent().getStringExtra("caller"));

        if(this.getIntent().getStringExtra("caller") != null)
        {
            tempDisplay.setVisibility(View.VISIBLE);
            weatherCard.setVisibility(View.VISIBLE);
            // Fixed-rate scheduling aims at the 15-minute spacing measured from the first run
            // rather than from the end of each fetch.
            weatherTimer.scheduleAtFixedRate(new TimerTask()
            {
                @Override
                public void run()
                {
                    try
                    {
                        processWeatherData();
                    }
                    catch (NullPointerException e)
                    {
                        Log.d("GoogleApiClient is null", "");
                    }
                    catch (Exception e)
                    {
                        Log.d("Google API Client is","null");
                    }

                }
            }, 0, 15*60*1000);
        }
        else
        {
            // The one-shot path reveals only the icon; the temperature view becomes visible when
            // onTemperatureChange runs.
            weatherCard.setVisibility(View.VISIBLE);
            try
            {
                processWeatherData();
            }
            catch (NullPointerException e)
            {
                Log.d("GoogleApiClient is null","");
            }
            catch (Exception e)
            {
                Log.d("Google API Client is","null");
            }
        }
    }
    /**
     * Asks Places for the likely current places, picks the most likely one and passes a key built
     * from its address to CurrentWeather; the result arrives in a callback, so this method returns
     * before any weather is known.
     */
    private void processWeatherData()
    {

        // A null filter asks for any kind of place at the device's position.
        PendingResult<PlaceLikelihoodBuffer> result =
        Places.PlaceDetectionApi.getCurrentPlace(mGoogleApiClient, null);

        result.setResultCallback(new ResultCallback<PlaceLikelihoodBuffer>() {
            @Override
            public void onResult(PlaceLikelihoodBuffer likelyPlaces) {
                // Every returned place is scanned. mPlaceAddress and currentPlaceLatLng are set from
                // the most likely place. If none is returned, the fields keep their earlier
                // values, which are null on the first run.
                float bestLikelihood = -1;
                // Starting from -1, the first place always replaces the initial values, and later
                // places replace them only with a strictly higher likelihood, so on a tie the
                // earlier entry is kept.
                for (PlaceLikelihood placeLikelihood : likelyPlaces) {
                    Place p = placeLikelihood.getPlace();
                    if(placeLikelihood.getLikelihood()>bestLikelihood)
                    {
                        bestLikelihood = placeLikelihood.getLikelihood();
                        mPlaceAddress = String.valueOf(p.getAddress());
                        currentPlaceLatLng = p.getLatLng();
                    }
                }
                try
                {
                    // The city key is built from the whitespace-split address. Take "12 MG Road,
                    // Bengaluru, Karnataka 560001, India": it splits into 7 tokens. place[3] is
                    // "Bengaluru,", so city[0] is "Bengaluru", and the last token is "India",
                    // giving "India/Bengaluru". An address of fewer than four tokens takes its first
                    // token as the city. A null mPlaceAddress ends up in the NullPointerException
                    // handler below.
                    String[] place = mPlaceAddress.split("\\s+");
                    String[] city=place[Math.max(place.length-4, 0)].split(",");
                    String CityName=place[place.length-1].concat("/").concat(city[0]);
                    // The activity is passed both as the Context and as the WeatherChangeListener,
                    // together with the place coordinates and the progress bar.
                    mCurrentWeather.getWeather(MainActivity.this,CityName,currentPlaceLatLng,weatherPorgressBar , MainActivity.this);
                }
                catch (NullPointerException ne)
                {
                    Log.d("Null","");
                }


                // The address was already copied into a String and the LatLng kept as its own
                // object, so nothing read from the buffer is needed after it is released.
                likelyPlaces.release();
            }
        });
    }

    /**
     * Only the cached temperature is saved; the tip texts and weather type stay in static
     * AppConstants fields and survive only as long as the process does.
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putInt("currentTemp", AppConstants.CURRENT_TEMP);
        Log.d("currentTemp", "" +AppConstants.CURRENT_TEMP);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        // onCreate has already restored the same value; this runs after onStart, so onStart's
        // redraw used the value onCreate restored.
        AppConstants.CURRENT_TEMP = savedInstanceState.getInt("currentTemp");

    }

    /**
     * Redraws the cached weather straight away and reconnects the client, if it exists, after
     * onStop disconnected it.
     */
    @Override
    public void onStart()
    {
        super.onStart();
        Log.d("Start","Activity");
        // updateWeather reads only static AppConstants values, so the screen shows the last known
        // weather before any new fetch completes.
        updateWeather();
        if(mGoogleApiClient != null) {
            mGoogleApiClient.connect();
        }


    }
    /**
     * Restarts the weather timer that onPause cancelled, redraws cached weather, reconnects the
     * client and then decides how the ride switch looks from RIDER_MODE.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // Replaces any existing timer, so repeated resumes do not pile up timers.
        getWeatherUpdate();
        updateWeather();
        if(mGoogleApiClient != null) {
            mGoogleApiClient.connect();
        }


        sharedPref = this.getSharedPreferences("com.norroren.tvsbuddy.flagFile",MODE_PRIVATE);

        Switch riderModeSwitch = (Switch) this.findViewById(R.id.manualRideMode);
        assert riderModeSwitch != null;

        // RIDER_MODE counts as true when absent; true hides the switch and both labels, false
        // shows the manual switch.
        Boolean rider_mode=sharedPref.getBoolean("RIDER_MODE", true);
        Log.d("debug", "" +rider_mode);
        TextView engageRiderModeText = (TextView)findViewById(R.id.tv_engage_rider_mode);
        TextView riderModeEngagedText = (TextView)findViewById(R.id.tv_rider_mode_engaged);

        // In automatic mode no listener is attached here, so the switch stays hidden and inert.
        if(rider_mode)
        {
            riderModeSwitch.setVisibility(View.GONE);
            engageRiderModeText.setVisibility(View.GONE);
            riderModeEngagedText.setVisibility(View.GONE);
        }
        else
        {
            // A ride counts as running only when the persisted RIDE_START flag and the static
            // IS_RIDER_ON are both true; after a process restart the static can be false while the
            // flag is still true, and then the switch is reset instead of opening the engaged
            // screen.
            boolean isRideStarted = this.getSharedPreferences("com.norroren.tvsbuddy.flagFile",MODE_PRIVATE).getBoolean("RIDE_START",false);
            // With a ride running, the engaged screen is opened on top and the switch keeps its
            // current checked state.
            if(isRideStarted && RideStateManager.IS_RIDER_ON)
            {
                Intent riderModeIntent = new Intent(this, RiderModeEngaged.class);
                startActivity(riderModeIntent);
            }
            else {
                // setChecked(false) runs before manualRideModeStart attaches the listener, so resetting
                // the switch here does not trigger riderModeSwitchConditions.
                riderModeSwitch.setChecked(false);
                engageRiderModeText.setVisibility(View.VISIBLE);
                riderModeEngagedText.setVisibility(View.GONE);
            }
            riderModeSwitch.setVisibility(View.VISIBLE);
            // setOnCheckedChangeListener replaces any earlier listener, so attaching it on every
            // resume leaves only one.
            manualRideModeStart(riderModeSwitch);
        }
    }

    /**
     * Both turning the switch on and turning it off call riderModeSwitchConditions, which reads
     * the switch's state from the view instead of using isChecked.
     */
    public void manualRideModeStart(Switch manualRideModeSwitch)
    {
            manualRideModeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
            {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                {
                    riderModeSwitchConditions();
                }
            });
    }

    /**
     * Checked with no ride running stores RIDE_START and starts a ride after one second; checked
     * with a ride running only logs; unchecked only swaps the two labels.
     */
    public void riderModeSwitchConditions()
    {

        Switch riderModeSwitch = (Switch) findViewById(R.id.manualRideMode);
        assert riderModeSwitch != null;

        // The editor is taken from whichever SharedPreferences sharedPref held at the time of the
        // call. In onResume that is flagFile, so RIDE_START is written there; rideOn gets the
        // locationFile editor, where the dashboard reads the parking state.
        final SharedPreferences.Editor editor = sharedPref.edit();
        // Editor for the locationFile store, handed to RideStateManager.rideOn so the ride writes
        // the location data the parking card reads.
        final SharedPreferences.Editor locationEditor = getSharedPreferences("com.norroren.tvsbuddy.locationFile", MODE_PRIVATE).edit();
        TextView engageRiderModeText = (TextView)findViewById(R.id.tv_engage_rider_mode);
        TextView riderModeEngagedText = (TextView)findViewById(R.id.tv_rider_mode_engaged);

        // The switch is looked up again by id, so this reads the live checked state after the
        // change.
        if (riderModeSwitch.isChecked()) {
            engageRiderModeText.setVisibility(View.GONE);
            riderModeEngagedText.setVisibility(View.VISIBLE);

            sharedPref = this.getSharedPreferences("com.norroren.tvsbuddy.flagFile",MODE_PRIVATE);

            // Same two-part running test as in onResume, read from flagFile after sharedPref is
            // pointed back at it.
            boolean isRideStarted = sharedPref.getBoolean("RIDE_START",false);
            if(isRideStarted && RideStateManager.IS_RIDER_ON)
            {
                Log.d("debug", "Ride Already Running");
            }
            else {

                /*call rideOn() service*/
                editor.putBoolean("RIDE_START", true);
                // commit writes synchronously, so RIDE_START is stored before the delayed rideOn
                // task starts.
                editor.commit();
                Log.d("debug", "Ride On Started");
                // rideOn is delayed by 1000 ms and runs on a Timer thread, not the UI thread; the
                // Timer ends once it has run. It is skipped if IS_RIDER_ON is already set, which
                // avoids starting a second ride.
                if (!RideStateManager.IS_RIDER_ON) {
                    final Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // Called with null as its first argument and with the geocoder field,
                            // which nothing shown here assigns.
                            RideStateManager.rideOn(null, MainActivity.this, locationEditor, geocoder);
                            timer.cancel();
                        }
                    }, 1000);
                }
            }

        }
        else {
            // Turning the switch off only restores the labels; RIDE_START and the ride state are
            // left as they are.
            engageRiderModeText.setVisibility(View.VISIBLE);
            riderModeEngagedText.setVisibility(View.GONE);

        }
    }


    /**
     * Copies the cached temperature, tips and weather type from static AppConstants into the
     * views, so a newly created or resumed screen matches the last weather result without a
     * network call.
     */
    private void updateWeather()
    {
        tempDisplay.setText(String.valueOf(AppConstants.CURRENT_TEMP));
        weatherTipsPrimary.setText(AppConstants.CURRENT_WARNING);
        weatherTipsSecondary.setText(AppConstants.CURRENT_WARNING_SECONDARY);
        textWarnings.setText(AppConstants.CURRENT_WEATHER_TIP);
        setWeatherIcon(AppConstants.CURRENT_WEATHER_TYPE);

    }

    /**
     * Stops the weather timer and, if the client is connected, removes location updates before
     * disconnecting, since removal needs a connected client.
     */
    @Override
    protected void onPause() {
        super.onPause();

        // onResume starts the weather timer again.
        weatherTimer.cancel();

        // Updates are removed only while connected; a client that is still connecting is dealt
        // with in onStop.
        if(mGoogleApiClient != null && mGoogleApiClient.isConnected())
        {
            LocationServices.FusedLocationApi.removeLocationUpdates(
                    mGoogleApiClient, this);
            mGoogleApiClient.disconnect();
        }

    }

    /**
     * Disconnects whenever the client exists, which also covers a client that was still connecting
     * when onPause ran.
     */
    @Override
    public void onStop() {
        super.onStop();
        if(mGoogleApiClient != null)
        {
            mGoogleApiClient.disconnect();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        sharedPref = this.getSharedPreferences("com.norroren.tvsbuddy.flagFile",MODE_PRIVATE);
        // Reads RIDER_MODE with the same true default that onResume uses.
        Boolean rider_mode=sharedPref.getBoolean("RIDER_MODE", true);
        // The background service is stopped only when RIDER_MODE is true and this is the newest
        // dashboard: one that a new dashboard replaced (ChangeIntentToDashboard clears the task)
        // leaves it to the new one. With manual rider mode, it keeps running after this screen is gone.
        if(rider_mode && dashboard == dashboards) {
            stopService(new Intent(this, BuddyActivityService.class));
        }
    }

    /**
     * The map is pre-filled with GRANTED for the four required permissions, then overwritten by
     * the results actually returned, so a permission left out of this request because it was
     * already granted still counts as granted. An empty grantResults array, as when the request is
     * interrupted, changes nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults)
    {
        switch (requestCode)
        {
            case REQUEST_ID_MULTIPLE_PERMISSIONS:
            {

                // READ_CALL_LOG and ANSWER_PHONE_CALLS results are copied into the map too, but
                // only the four pre-filled permissions decide whether the service starts.
                Map<String, Integer> perms = new HashMap<>();

                perms.put(Manifest.permission.READ_PHONE_STATE, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.SEND_SMS, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.ACCESS_FINE_LOCATION, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.READ_CONTACTS, PackageManager.PERMISSION_GRANTED);


                if (grantResults.length > 0)
                {

                    // permissions and grantResults are parallel arrays of the same length, so
                    // index i pairs each name with its result.
                    for (int i = 0; i < permissions.length; i++)
                    {
                        perms.put(permissions[i], grantResults[i]);
                    }

                    // Example: if only SEND_SMS was requested and granted, the other three keep
                    // their pre-filled GRANTED and initializeApiService runs.
                    if (perms.get(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
                            && perms.get(Manifest.permission.SEND_SMS) == PackageManager.PERMISSION_GRANTED
                            && perms.get(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                            && perms.get(Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED)
                    {
                        initializeApiService();
                    }
                    else
                    {
                        // shouldShowRequestPermissionRationale returns false once the user has
                        // chosen not to be asked again, so that case skips the explanation and
                        // leaves the screen.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE)
                                || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.SEND_SMS)
                                || ActivityCompat.shouldShowRequestPermissionRationale(this,Manifest.permission.READ_CONTACTS)
                                || ActivityCompat.shouldShowRequestPermissionRationale(this,Manifest.permission.ACCESS_FINE_LOCATION))
                        {
                            showDialogOK("Phone, SMS, Contacts and Location permissions are required for this app",
                                    new DialogInterface.OnClickListener()
                                    {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which)
                                        {
                                            switch (which)
                                            {
                                                case DialogInterface.BUTTON_POSITIVE:
                                                    // Raises the batched request again; its return value
                                                    // is ignored, and a later result arrives back in
                                                    // this method.
                                                    checkAndRequestPermissions();
                                                    break;
                                                case DialogInterface.BUTTON_NEGATIVE:
                                                    // Choosing not to grant shows the settings hint and
                                                    // finishes the dashboard.
                                                    navigateAway();
                                                    break;
                                            }
                                        }
                                    });
                        }
                        else
                        {
                            // With no rationale to show, the user is sent off at once.
                            navigateAway();
                        }
                    }
                }
            }
            break;
        }
    }

    /**
     * Both buttons share one listener, which tells them apart by the which argument: positive asks
     * again and negative leaves.
     */
    private void showDialogOK(String message, DialogInterface.OnClickListener okListener)
    {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton("Ask again", okListener)
                .setNegativeButton("I'm sure", okListener)
                .create()
                .show();
    }

    /**
     * The long toast is shown before finish, so the message stays on screen after the activity is
     * gone.
     */
    private void navigateAway()
    {
        Toast.makeText(MainActivity.this, "Please go to settings and enable phone, sms and locations permissions to use this feature", Toast.LENGTH_LONG).show();
        finish();
    }



    /**
     * Two presses within 3000 ms finish the activity. For example, a press at 0 s arms exit and a
     * press at 2 s exits, while a press at 4 s only arms it again. The first press also closes the
     * drawer if it is open.
     */
    @Override
    public void onBackPressed()
    {
        if(exit)
        {
            finish();
        }
        else
        {
            DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
            assert drawer != null;
            // Closing the drawer does not end this path: the toast is shown and exit is armed even
            // when the press only closed the drawer.
            if (drawer.isDrawerOpen(GravityCompat.START))
            {
                drawer.closeDrawer(GravityCompat.START);
            }

            Toast.makeText(this, "Press Back again to Exit.", Toast.LENGTH_SHORT).show();
            exit = true;
            // The Handler is created on the main thread, so the reset runs there and needs no
            // synchronization with onBackPressed.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    exit = false;
                }
            }, 3000);
        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflates the main options menu into the toolbar.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        // The settings option is consumed with no action of its own.
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * Each known drawer id opens its screen; booking goes through launchBookAService, which picks
     * between three screens. Unknown ids do nothing, and in every case the drawer closes and true
     * marks the item as handled.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        switch(id) {
            case R.id.book_service:
                launchBookAService();
                break;

            case R.id.nav_locateme:



                Intent intent = new Intent(this, Locator.class);
                startActivity(intent);
                break;

            case R.id.trip_history:
                Intent  tripHistoryIntent = new Intent(this, TripHistory.class);
                startActivity(tripHistoryIntent);
                break;

            case R.id.nav_youtubeteaser:
                Intent youtubeteaserInt = new Intent(this,TVSTeaser.class);
                startActivity(youtubeteaserInt);
                break;
            case R.id.nav_troubleshooting:
                Intent ts = new Intent(this, Troubleshooting.class);
                startActivity(ts);
                break;

            case R.id.nav_firstaid:
                Intent firstAidIntent = new Intent(this, FirstAid.class);
                startActivity(firstAidIntent);
                break;

            case R.id.nav_feedback:
                Intent feedback = new Intent(this, FeedbackLanding.class);
                startActivity(feedback);
                break;

            case R.id.nav_settings:
                Intent settings = new Intent(this, SettingActivity.class);
                startActivity(settings);

                break;
        }
        // Looked up again by id rather than through the drawer field; both refer to the same
        // layout view.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        assert drawer != null;
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Shows the reported temperature straight away, then maps the raw condition text to a category
     * for the tips. Example: "Light Rain" maps to Rain, so the texts become "Rainy", "Grab your
     * raincoat" and the hard-braking warning, and the thunderstorm drawable is used.
     */
    @Override
    public void onTemperatureChange(int temperature, String type)
    {
        weatherCard.setVisibility(View.VISIBLE);
        tempDisplay.setText(String.valueOf(temperature));
        tempDisplay.setVisibility(View.VISIBLE);

        // A null here means the condition text is not in weatherConditionsMap.
        String conditionType = weatherConditionsMap.get(type);
        Log.d("debug", "Conditon type" + type);
        if(conditionType!=null)
        {
         // == compares references; it matches because the value stored in the map and this literal
         // are the same interned string constant.
         if(mCurrentWeather.isNight() && conditionType == "Clear"){
                conditionType = "Night";
            }else if(!mCurrentWeather.isNight() && conditionType == "Clear"){
                conditionType = "Sunny";
            }
        }

        // When conditionType is null, HashMap.get returns null and setText(null) empties the three
        // tip views, while the icon and the cached AppConstants values stay as they were.
        weatherTipsPrimary.setText(weatherInfo.get(conditionType));
        weatherTipsSecondary.setText(weatherType.get(conditionType));
        textWarnings.setText(weatherDesc.get(conditionType));

        // The shared cache is updated only for a known category, so an unmapped condition does not
        // replace the last good values, temperature included.
        if(conditionType!=null) {
            setWeatherIcon(conditionType);
            AppConstants.CURRENT_TEMP = temperature;
            AppConstants.CURRENT_WARNING = weatherInfo.get(conditionType);
            AppConstants.CURRENT_WARNING_SECONDARY = weatherType.get(conditionType);
            AppConstants.CURRENT_WEATHER_TIP = weatherDesc.get(conditionType);
            AppConstants.CURRENT_WEATHER_TYPE = conditionType;
        }

    }
    /**
     * Text that matches none of the seven categories, raw Clear included, leaves the current icon
     * unchanged.
     */
    private void setWeatherIcon(String type)
    {
       switch (type)
       {
           case "Clouds":
               weatherCard.setImageResource(R.drawable.cloudy);
               break;
           case "Sunny":
               weatherCard.setImageResource(R.drawable.sunny);
               break;

           case "Thunderstorm":
               weatherCard.setImageResource(R.drawable.thunderstorm);
               break;

           // Rain reuses the thunderstorm drawable.
           case "Rain":
               weatherCard.setImageResource(R.drawable.thunderstorm);
               break;
           case "Snow":
               weatherCard.setImageResource(R.drawable.snowy);
               break;
           case "Night":
               weatherCard.setImageResource(R.drawable.clear_night);
               break;
           case "Atmosphere":
               weatherCard.setImageResource(R.drawable.foggy);
               break;

       }
    }

    @Override
    public void onConnectionSuspended(int i)
    {
    }
    /**
     * A resolvable failure starts the Play services resolution activity with request code 9000;
     * otherwise only the error code is logged and the client stays disconnected.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult)
    {
        if (connectionResult.hasResolution())
        {
            try
            {
                // If the resolution intent cannot be sent, the stack trace is printed and nothing
                // else happens.
                connectionResult.startResolutionForResult(this, CONNECTION_FAILURE_RESOLUTION_REQUEST);
            } catch (IntentSender.SendIntentException e)
            {
                e.printStackTrace();
            }
        }
        else
        {
            Log.e("Error", "Location services connection failed with code " + connectionResult.getErrorCode());
        }
    }
    /**
     * Runs after every successful connect, including those from onStart and onResume, so location
     * updates are registered again each time.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle)
    {
        // Registration here pairs with the removal in onPause, which runs before each disconnect.
        LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
        // The last known location fills the parking card at once instead of waiting for the first
        // update; it can be null, in which case the card waits for onLocationChanged.
        Location mLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);

        if (mLocation != null)
        {
            double latitude = mLocation.getLatitude();
            double longitude = mLocation.getLongitude();

            showParkingCard(latitude,longitude);
        }
    }
    /**
     * Called for each fused fix, about every 10 s and up to once a second, and redraws the parking
     * card each time.
     */
    @Override
    public void onLocationChanged(Location location)
    {
        double currentLatitude = location.getLatitude();
        double currentLongitude = location.getLongitude();

        showParkingCard(currentLatitude, currentLongitude);
    }

    /**
     * When ISPARKED is true, the card shows the distance from the stored parked position to the
     * given position; otherwise the onboarding card is shown instead.
     */
    private void showParkingCard(double currentLatitude, double currentLongitude)
    {
        SharedPreferences sharedPref = this.getSharedPreferences("com.norroren.tvsbuddy.locationFile",MODE_PRIVATE);
        // ISPARKED and the parked coordinates are read from the locationFile store, the same store
        // the ride code receives an editor for.
        Boolean isParked = sharedPref.getBoolean("ISPARKED", false);
        if(isParked)
        {
            parkingCard_onboarding.setVisibility(View.GONE);
            parkingCard.setVisibility(View.VISIBLE);

            // Coordinates are stored as strings; if one is missing the current value is used
            // instead, giving a distance of 0 and "nearby".
            Double pLat = Double.valueOf(sharedPref.getString("ParkedLatitude", Double.toString(currentLatitude)));
            Double pLong = Double.valueOf(sharedPref.getString("ParkedLongitude", Double.toString(currentLongitude)));

            Location locationA = new Location("Parked Location");
            locationA.setLatitude(pLat);
            locationA.setLongitude(pLong);

            Location locationB = new Location("Current Location");
            locationB.setLatitude(currentLatitude);
            locationB.setLongitude(currentLongitude);
            // distanceTo returns metres along the earth's surface as a float.
            double distance = locationA.distanceTo(locationB);

            TextView showKm = (TextView) findViewById(R.id.textViewKm);

            // Bands: 2000 m or more is "faraway", 1000 up to 2000 m is "in the neighbourhood",
            // below 1000 m is "nearby".
            if (distance >= 2000) {
                distanceInfoText.setText("Your bike is faraway");
            } else if (distance >= 1000) {
                distanceInfoText.setText("Your bike is in the neighbourhood");
            } else {
                distanceInfoText.setText("Your bike is nearby");
            }

            // Example: 1534 m becomes 1.534, rounded as Math.round(15.34) / 10.0 = 1.5 "KILOMETERS
            // AWAY"; 742.36 m rounds to 742.4 "METERS AWAY".
            if (distance >= 1000) {
                distance=distance/1000 ;
                distance=(Math.round(distance*10)/10.0);
                showKm.setText("KILOMETERS AWAY");
            } else {
                distance=(Math.round(distance*10)/10.0);
                showKm.setText("METERS AWAY");
            }
            distanceDisplay.setText(String.valueOf(distance));
        }
        else
        {
            // Both branches swap to the onboarding card; only an active trip also resets the ride
            // banner texts.
            if(RideStateManager.IS_TRIP_ON)
            {
                ridingText.setText(AppConstants.Rideroff_Tripontext1);
                ridingSmallText.setText(AppConstants.Rideroff_Tripontext2);
                parkingCard.setVisibility(View.GONE);
                parkingCard_onboarding.setVisibility(View.VISIBLE);
            }
            else
            {
                // Only the branch without an active trip guards against a missing parking card
                // view.
                if(parkingCard!=null) {
                    parkingCard.setVisibility(View.GONE);
                    parkingCard_onboarding.setVisibility(View.VISIBLE);
                }
            }

        }
    }


    /**
     * The picture comes from ImageUploader.getRoundedProfilePic, not from localFilePath; a null
     * bitmap falls back to the default drawable. profilePicView is made visible, and on fallback
     * given a transparent background, even when imageView is the drawer's view.
     */
    private void setProfilePic(ImageView imageView, String localFilePath)
    {
        profilePicView.setVisibility(View.VISIBLE);
        // The rounded picture is fetched here only to test for null; the image that is set comes
        // from a second call.
        Bitmap bm=new ImageUploader().getRoundedProfilePic(this);
        if(bm!=null) {
            imageView.setImageBitmap(new ImageUploader().getRoundedProfilePic(this));
        }
        else
        {
            profilePicView.setBackgroundColor(Color.TRANSPARENT);
            Drawable drawable = getResources().getDrawable(R.drawable.default_profile_picture);
            imageView.setImageDrawable(drawable);
        }
    }
    private Bitmap readBitmapFromLocalStore(String fileName)
    {
        Bitmap bm=new ImageUploader().getRoundedProfilePic(this);
        return bm;
    }

    /**
     * Draws an anti-aliased rounded rectangle, then SRC_IN keeps the source bitmap only where that
     * shape is opaque, leaving the corners transparent. pixels is the corner radius for both axes;
     * for example, a 200×200 bitmap with 100 gives a circle. The output is a new ARGB_8888 bitmap
     * of the same size.
     */
    public Bitmap getRoundedCornerBitmap(Bitmap bitmap, int pixels)
    {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap
                .getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);
        final float roundPx = pixels;

        paint.setAntiAlias(true);
        // Starts from a fully transparent canvas so the corners cut away by the mask stay clear.
        canvas.drawARGB(0, 0, 0, 0);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        // The mask has to be drawn before this mode is set, because SRC_IN keeps source pixels
        // only where the destination already has alpha.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return output;
    }

    /**
     * Takes a View argument, the signature used for layout onClick handlers. During a trip it
     * opens trip progress through RideStateManager; otherwise it explains that parking works after
     * the first ride.
     */
    public void navigateFirstTime(View view) {

        if(RideStateManager.IS_TRIP_ON) {
            RideStateManager.launchTripProgress(MainActivity.this);
        } else {
            Toast.makeText(MainActivity.this, "Parking location works after your first ride",
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds a navigation intent to the stored parked position; a missing coordinate falls back to
     * "0".
     */
    public void navigate(View view)
    {
        SharedPreferences sharedPref = this.getSharedPreferences("com.norroren.tvsbuddy.locationFile",MODE_PRIVATE);
        String parkedLatitude = sharedPref.getString("ParkedLatitude","0");
        String parkedLongitude = sharedPref.getString("ParkedLongitude","0");

        // mode=w requests walking directions in the Google Maps navigation URI scheme.
        Uri gmmIntentUri = Uri.parse("google.navigation:q="+parkedLatitude+","+parkedLongitude+"&mode=w");
        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
        // setPackage limits resolution to that maps package, so the intent is not offered to other
        // apps.
        mapIntent.setPackage("com.google.android.apps.maps");
        startActivity(mapIntent);
    }

    /**
     * Opens the recordAudio screen.
     */
    public void dashtovroom(View view) {

        Intent vroomIntent = new Intent(this,recordAudio.class);
        startActivity(vroomIntent);

    }

    /**
     * Closes every open drawer of the layout through the drawer field set in onCreate.
     */
    public void toggle (View v){

        this.drawer.closeDrawers();
    }

    /**
     * Opens the important-contacts screen; the ACCESSED_IMP_CONTACT value that hides the overlay
     * is read only in onCreate.
     */
    public void goToImpContact(View view){

        Intent impContactIntent = new Intent(this, ImportantContacts.class);
        startActivity(impContactIntent);
    }

    public void launchTripHistory(View view){
        Intent tripHistoryIntent = new Intent(this, TripHistory.class);
        startActivity(tripHistoryIntent);
    }

    public void showProfileDetails(View view){
        Intent profileDetails = new Intent(this, ProfileDetailActivity.class);
        startActivity(profileDetails);
    }

    /**
     * An open booking from the service database goes to the confirmation screen with its details
     * as extras. With no open booking, a stored VIN of exactly 17 characters goes to the login
     * screen and anything else, a missing VIN included, goes to onboarding; for example a
     * 16-character VIN opens GetStart.
     */
    private  void launchBookAService()
    {
        String vin=SharedPreferenceHelper.getString(userData, "VIN_NUMBER");
        ServiceBookingDAL serviceBookingDAL =new ServiceBookingDAL(this);
        ServiceBookingModel serviceBookingModel=serviceBookingDAL.fetchOpenService();

        if(serviceBookingModel==null)
        {
            // The null check comes first, so length() is never called on a missing VIN.
            if(vin!=null && vin.length()==17) {
                Intent showbikeDetails =new Intent(this,TvsLogin.class);
                startActivity(showbikeDetails);
            }
            else
            {
                Intent getstart =new Intent(this,GetStart.class);
                startActivity(getstart);
            }
        }
        else
        {
            // Extra keys are upper-case names that the confirmation screen has to read back under
            // the same keys.
            Intent confirmedService = new Intent(this, ConfirmBookAService.class);
            System.out.println("SERVICE_CENTER_NAME" + serviceBookingModel.getServiceCenterName());
            confirmedService.putExtra("SERVICE_CENTER_NAME", serviceBookingModel.getServiceCenterName());
            confirmedService.putExtra("SERVICE_CENTER_ADDR",serviceBookingModel.getServiceCenterAddress());
            confirmedService.putExtra("SERVICE_CENTER_CITY", serviceBookingModel.getServiceCity());
            confirmedService.putExtra("SERVICE_DATE",serviceBookingModel.getServiceDate());
            confirmedService.putExtra("SERVICE_TIME",serviceBookingModel.getServiceHour());
            confirmedService.putExtra("SERVICE_MIN",serviceBookingModel.getServiceMin());
            confirmedService.putExtra("SERVICE_ID",serviceBookingModel.getServiceId());
            confirmedService.putExtra("SERVICE_TYPE",serviceBookingModel.getServiceType());
            startActivity(confirmedService);

        }
    }


    /* *
     * If a last-cleared date is saved in SharedPreference, it is compared with the current date.
     * If the current date is more recent, the saved date is updated to the current date
     * and closeServiceBooking is called with it.
     * Afterwards closeServiceBooking is always called with the current date.
     */
    private void clearPastService() {
        // Read as a string in dd-MM-yyyy form; while it is absent the comparison block is skipped,
        // since nothing in this method creates it.
        String lastClearedDate;
        lastClearedDate = SharedPreferenceHelper.getString(userData, "SERVICE_HIST_LAST_CLRD_DATE");
        if(lastClearedDate != null) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
            try {
                Date dateLastCleared = dateFormat.parse(lastClearedDate);
                // Formatting today and parsing it back drops the time of day, so both dates fall
                // at midnight and after() is true only when the stored day is earlier than today.
                Date dateNow = dateFormat.parse(dateFormat.format(new Date()));
                // A stored day of today or later leaves the stored value unchanged and skips this
                // closing call.
                if (dateNow.after(dateLastCleared)) {
                    String currentDate = dateFormat.format(dateNow);
                    SharedPreferenceHelper.putString(userData, "SERVICE_HIST_LAST_CLRD_DATE", currentDate);
                    ServiceBookingDAL serviceBookingDAL = new ServiceBookingDAL(this);
                    serviceBookingDAL.closeServiceBooking(currentDate);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        // Runs whether the stored date was absent, unparsable or compared, so bookings are closed
        // against today's date on every creation.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
        String date = dateFormat.format(new Date());
        ServiceBookingDAL serviceBookingDAL = new ServiceBookingDAL(this);
        serviceBookingDAL.closeServiceBooking(date);
    }

    /**
     * Stores the string "true"; onCreate checks only that the key exists, so any stored value
     * hides the overlay on later launches.
     */
    public void setDisclaimer(View view)
    {
        SharedPreferenceHelper.putString(userData,"DISCLAIMER_FLAG","true");
        disclaimer.setVisibility(View.INVISIBLE);

    }
    /**
     * Refreshes the drawer header and the settings badge from preferences; it runs on each opening
     * slide step and when the hamburger is tapped.
     */
    public void setDrawerLayoutValues()
    {

        sharedPref = MainActivity.this.getSharedPreferences("com.norroren.tvsbuddy.flagFile",MODE_PRIVATE);

        if(drawer!=null) {
            // The badge is the action view of the eighth menu item (index 7), so reordering the
            // drawer menu changes which item carries it.
            View badgeCounterTv = navigationView.getMenu().getItem(7).getActionView();

            final boolean isSettingsPageVisitedFirstTime = sharedPref.getBoolean("SETTINGS_FIRST_TIME", true);
            if(isSettingsPageVisitedFirstTime){
                badgeCounterTv.setVisibility(View.VISIBLE);
            }else{
                badgeCounterTv.setVisibility(View.GONE);
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putBoolean("SETTINGS_FIRST_TIME", false);
                editor.commit();

            }

        }
        else
        {
            Log.d("debug","drawer error");
        }

        navProfilePicView = (ImageView)findViewById(R.id.navProfilePic);
        setProfilePic(navProfilePicView, SharedPreferenceHelper.getString(userdata, "PROFILE_PIC_LOC"));

        TextView usernameView = (TextView)findViewById(R.id.navUsername);
        TextView bikeModelNameView = (TextView)findViewById(R.id.navVehicleName);
        // A null name or vehicle leaves the view's current text in place instead of clearing it.
        String username = SharedPreferenceHelper.getString(userData, "USER_NAME");
        if(username!=null) {
            usernameView.setText(username);
        }
        String bikeName = SharedPreferenceHelper.getString(userData, "VEHICLE_NAME");

        Log.d("debug", "" + username);

        // VEHICLE_NAME gets no default in onCreate, so the header keeps its layout text until that
        // value is stored.
        if(bikeName!=null) {
            bikeModelNameView.setText(bikeName);

        }


    }

}
