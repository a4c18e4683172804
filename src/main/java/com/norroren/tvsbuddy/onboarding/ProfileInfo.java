/*
 * Hosts the onboarding profile screen by swapping fragments in the detailsContainer view:
 * FacebookDataFetch is shown first and after Back, while click handlers switch to BikeDetail or
 * PersonalDetails. When a connection is found in onCreate, a Facebook login callback is registered
 * on callbackManager, and onActivityResult forwards login results to that manager. On success the
 * current Profile's picture is downloaded, saved as a PNG in app files, the name is written to the
 * user-data preferences and PersonalDetails is shown. Separately, a Graph "me" request writes
 * email and location into the same preferences.
 */
package com.norroren.tvsbuddy.onboarding;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.norroren.tvsbuddy.ImageUploadListener;
import com.norroren.tvsbuddy.R;
import com.norroren.tvsbuddy.common.AppConstants;
import com.norroren.tvsbuddy.common.ImageUploader;
import com.norroren.tvsbuddy.common.SharedPreferenceHelper;
import com.norroren.tvsbuddy.utils.ConnectionUtil;
import com.norroren.tvsbuddy.utils.ImageDownloader;
import com.norroren.tvsbuddy.utils.ManageWindow;
import com.norroren.tvsbuddy.utils.PropertyFileReader;

import java.io.File;
import java.io.FileOutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;

import org.json.JSONObject;

/**
 * Implements ImageUploadListener so an image-picking fragment can hand a chosen photo back through
 * handleImageSuccess.
 */
public class ProfileInfo extends FragmentActivity implements ImageUploadListener{

    private LinearLayout mPersonalDetailsHeader;
    private LinearLayout mBikeDetailsHeader;
    private TextView bikeName;
    private TextView bikeRegNo;
    private TextView bikeVIN;
    private TextView bikePurchaseDate;
    private ImageView bikeImage;
    /**
     * Reader over the bikenames.properties file, built in onCreate with this activity as context.
     */
    PropertyFileReader bikeNamesReader;
    /**
     * Created in onCreate and then replaced in initializeFacebookCallback; onActivityResult
     * forwards to whichever instance is current, which is the one the login callback is registered
     * on.
     */
    CallbackManager callbackManager;
    /**
     * Stays null until initializeFacebookCallback runs, which only happens when a connection was
     * present in onCreate.
     */
    SharedPreferences userdata = null;
    /**
     * Connectivity captured once in onCreate; loginToFacebook checks this stored value instead of
     * testing again.
     */
    private Boolean INTERNET_CONNECTED;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_info);

        final ManageWindow manageWindow = new ManageWindow();
        manageWindow.setFullscreenWindow(ProfileInfo.this);

        mPersonalDetailsHeader = (LinearLayout) findViewById(R.id.personal_details_header);
        bikeName = (TextView) findViewById(R.id.bikeName);
        bikeRegNo = (TextView) findViewById(R.id.bikeRegNo);
        bikeVIN = (TextView) findViewById(R.id.bikeIdNo);
        bikePurchaseDate = (TextView) findViewById(R.id.bikePurchaseDate);
        bikeImage = (ImageView) findViewById(R.id.bikeImage);

        bikeNamesReader = new PropertyFileReader("bikenames.properties",ProfileInfo.this);

        // The SDK is initialized before CallbackManager and LoginManager are used below.
        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(this);

        callbackManager = CallbackManager.Factory.create();

        // Sets SETTINGS_FIRST_TIME to true in the flag preferences every time this screen is
        // created; apply() writes in the background.
        SharedPreferences sharedPref = getSharedPreferences("com.norroren.tvsbuddy.flagFile",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean("SETTINGS_FIRST_TIME", true);
        editor.apply();

        // Network connectivity check before setting up the Facebook login
        INTERNET_CONNECTED = new ConnectionUtil().isInternetConnected(this);
        // Without a connection no login callback is registered and userdata is left null.
        if(INTERNET_CONNECTED) {
            initializeFacebookCallback();
        }
        else {
            Toast.makeText(ProfileInfo.this, "Please check the Inernet connection", Toast.LENGTH_SHORT).show();
        }
        // custom fragment for Profile Information, loaded first
        FragmentManager newfragmentManager = getSupportFragmentManager();
        FragmentTransaction newfragmentTransaction = newfragmentManager.beginTransaction();
        FacebookDataFetch fbdatafetch = new FacebookDataFetch();
        // replace() drops whatever fragment is in detailsContainer, and no back-stack entry is
        // added, so Back is handled by onBackPressed below.
        newfragmentTransaction.replace(R.id.detailsContainer, fbdatafetch);
        newfragmentTransaction.commit();
    }


    /**
     * The View parameter matches the signature Android expects for XML onClick handlers; this
     * returns the container to FacebookDataFetch.
     */
    public void showPersonalDetails(View v) {
        FragmentManager newfragmentManager = getSupportFragmentManager();
        FragmentTransaction newfragmentTransaction = newfragmentManager.beginTransaction();
        FacebookDataFetch fbdatafetch = new FacebookDataFetch();
        newfragmentTransaction.replace(R.id.detailsContainer, fbdatafetch);
        newfragmentTransaction.commit();
    }

    public void showBikeDetails(View v) {
        bikeDetailFragment();
    }

    /**
     * Puts a new BikeDetail instance in detailsContainer, discarding the previous fragment and its
     * state.
     */
    private void bikeDetailFragment() {
        FragmentManager newfragmentManager = getSupportFragmentManager();
        FragmentTransaction newfragmentTransaction = newfragmentManager.beginTransaction();
        BikeDetail bikedetail = new BikeDetail();
        newfragmentTransaction.replace(R.id.detailsContainer, bikedetail);
        newfragmentTransaction.commit();
    }

    /**
     * Also called after the profile picture finishes downloading, so a successful login ends on
     * this fragment.
     */
    private void personalDetailFragment() {
        FragmentManager newfragmentManager = getSupportFragmentManager();
        FragmentTransaction newfragmentTransaction = newfragmentManager.beginTransaction();
        PersonalDetails personaldetail = new PersonalDetails();
        newfragmentTransaction.replace(R.id.detailsContainer, personaldetail);
        newfragmentTransaction.commit();
    }

    public void signUp(View v) {
        personalDetailFragment();
    }

    /**
     * super is not called, so Back never finishes this activity; it always resets the container to
     * FacebookDataFetch.
     */
    @Override
    public void onBackPressed() {
        FragmentManager newfragmentManager = getSupportFragmentManager();
        FragmentTransaction newfragmentTransaction = newfragmentManager.beginTransaction();
        FacebookDataFetch fbdatafetch = new FacebookDataFetch();
        newfragmentTransaction.replace(R.id.detailsContainer, fbdatafetch);
        newfragmentTransaction.commit();
    }

    /**
     * Shows the picked photo in the upload_photo view, removes the fragment that delivered it,
     * then has ImageUploader build a rounded version, passing 300.
     */
    @Override
    public void handleImageSuccess(Bitmap photo, Fragment fragment) {
        final ImageView imageView = (ImageView) findViewById(R.id.upload_photo);
        imageView.setImageBitmap(photo);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.remove(fragment).commit();
        new ImageUploader().createRoundedProfilePic(this, photo, 300);
    }

    // Facebook callback manager for the login integration
    private void initializeFacebookCallback() {
        Log.d("FB Login","initializing FB login button");
        // This fresh manager replaces the one from onCreate, and the callback below is registered
        // on it.
        callbackManager = CallbackManager.Factory.create();
        userdata = SharedPreferenceHelper.getInstance("TVSBuddy_User_Data", this);
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                Log.v("FB Login", "On Success");
                AccessToken token = loginResult.getAccessToken();
                AccessTokenTracker accessTokenTracker = new AccessTokenTracker() {
                    @Override
                    protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
                    }
                };
                accessTokenTracker.startTracking();
                // The Profile may not be loaded yet when login succeeds, so this tracker runs
                // extractFacebookInfo again once the current profile changes.
                ProfileTracker profileTracker = new ProfileTracker() {
                    @Override
                    protected void onCurrentProfileChanged(Profile profile, Profile profile2) {
                        Log.i("onCurrentProf", "onCurrentProfileCHanged");
                        extractFacebookInfo();
                    }
                };
                profileTracker.startTracking();

                // Covers the case where the profile is already available at login success.
                extractFacebookInfo();
                GraphRequest request = GraphRequest.newMeRequest(
                        loginResult.getAccessToken(),
                        new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(
                                    JSONObject object,
                                    GraphResponse response) {
                                Log.i("LoginActivity", response.toString());

                                getFacebookData(object);
                            }
                        });
                Bundle parameters = new Bundle();
                // Fields asked of the Graph "me" endpoint; getFacebookData copies only keys
                // present in the reply.
                parameters.putString("fields", "id, first_name, last_name, email,gender, birthday, location");
                request.setParameters(parameters);
                // Runs off the main thread; onCompleted is delivered later.
                request.executeAsync();

            }

            @Override
            public void onCancel() {
                Log.i("FB Login", "on cancel call back of FB login");
            }

            @Override
            public void onError(FacebookException e) {
                Log.i("FB Login", "on error call back of FB login");
            }
        });
    }

    public void loginToFacebook(View view){
        if(INTERNET_CONNECTED) {
            // Requests public_profile and email read permissions; the result comes back through
            // onActivityResult to the callback registered in initializeFacebookCallback.
            LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "email"));
        }else{
            Toast.makeText(ProfileInfo.this, "Please check the Inernet connection", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * fetchProfileForCurrentAccessToken starts an asynchronous load, so getCurrentProfile may
     * still return null here; then nothing is done and the ProfileTracker call handles it later.
     */
    private void extractFacebookInfo() {
        Log.v("Extract", "Extract FB info");
        final Profile profile;
        // extract profile info
        Profile.fetchProfileForCurrentAccessToken();
        profile = Profile.getCurrentProfile();
        if (profile != null) {
            // download image from an url
            ImageDownloader imgdownloader = new ImageDownloader(new ImageDownloader.DownloadListener() {
                @Override
                public void onDownloadComplete(Bitmap result) {
                    Log.i("ImageDownload", "On download complete. Setting the profile pic to image view");
                    new ImageUploader().createRoundedProfilePic(ProfileInfo.this, result, 300);
                    String filename = saveFileToLocalStore("profile_pic", result);
                    saveFacebookDataLocally(profile, filename);
                    personalDetailFragment();
                }
            });

            // The downloader takes an array of URLs; its single entry is the picture URI sized by
            // PROFILEPIC_WIDTH and PROFILEPIC_HEIGHT.
            URL[] url = new URL[1];
            url[0] = convertURItoURL(profile.getProfilePictureUri(AppConstants.PROFILEPIC_WIDTH, AppConstants.PROFILEPIC_HEIGHT));
            imgdownloader.execute(url);
        }
    }

    /**
     * Converts through the URI's string form; a null URI becomes the text "null", which throws
     * MalformedURLException, so the method logs and returns null.
     */
    private URL convertURItoURL(Uri uri) {
        URL url;
        try {
            url = new URL(String.valueOf(uri));
        } catch (MalformedURLException e) {
            Log.e("URI to URL", "Incorrect URI provided for");
            url = null;
        }
        return url;
    }


    /**
     * Copies known keys from the Graph reply into a Bundle under its own names, such as email
     * becoming emailfb, and writes email as EMAIL_ID and location name as PLACE_OF_BIRTH into
     * userdata. A missing id, a null object or any JSON error is logged and stops copying,
     * returning what was filled so far.
     */
    private Bundle getFacebookData(JSONObject object) {

        Bundle bundle = new Bundle();

        try {
            String id = object.getString("id");
            bundle.putString("idFacebook", id);
            if (object.has("first_name"))
                bundle.putString("first_name", object.getString("first_name"));
            if (object.has("last_name"))
                bundle.putString("last_name", object.getString("last_name"));
            if (object.has("email")) {
                bundle.putString("emailfb", object.getString("email"));
                SharedPreferenceHelper.putString(userdata, "EMAIL_ID", bundle.getString("emailfb"));
            }
            if (object.has("gender"))
                bundle.putString("gender", object.getString("gender"));
            if (object.has("birthday"))
                bundle.putString("birthdayfb", object.getString("birthday"));
            if (object.has("location")) {
                // location is a nested object; only its name string is kept.
                bundle.putString("locationfb", object.getJSONObject("location").getString("name"));
                SharedPreferenceHelper.putString(userdata, "PLACE_OF_BIRTH", bundle.getString("locationfb"));
            }

        } catch (Exception e) {
            Log.d("debug", "Facebook data is null");
        }
        return bundle;
    }
    /**
     * Writes the bitmap as PNG to getFilesDir()/filename, replacing any file of that name, and
     * returns the bare name rather than a full path, also when writing failed; PNG is lossless, so
     * the quality of 90 has no effect.
     */
    private String saveFileToLocalStore(String filename, Bitmap bitmapImage){

        File file = new File(getFilesDir(), filename);

        try {
            FileOutputStream outstr = new FileOutputStream(file);
            bitmapImage.compress(Bitmap.CompressFormat.PNG, 90, outstr);
            outstr.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return filename;
    }

    /**
     * Stores the profile's display name under USER_NAME in userdata.
     */
    private void saveFacebookDataLocally(Profile profile, String filename){
        //add fb profile info to shared prefs
        SharedPreferenceHelper.putString(userdata, "USER_NAME", profile.getName());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding here is what delivers login results to the callback registered in
        // initializeFacebookCallback.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

}
