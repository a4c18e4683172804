/*
 * Lets a user start onboarding by entering either a vehicle identification number or a
 * ten-character phone number, then asks VehicleInfo to fetch the vehicle's details. The results
 * come back through the VehicleInfoListener callbacks: on success the details go into
 * AppConstants, the user-data preferences and the flag-file preferences, and TvsLogin opens three
 * seconds later. On a lookup error the field that was used is marked red, and on a connection
 * error only the progress dialog is closed. Text watchers clear the red marking as soon as a field
 * is edited, and the retry button restores the default look of both fields.
 */
package com.norroren.tvsbuddy.onboarding;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.norroren.tvsbuddy.MainActivity;
import com.norroren.tvsbuddy.R;
import com.norroren.tvsbuddy.bookservice.TvsLogin;
import com.norroren.tvsbuddy.bookservice.VehicleInfo;
import com.norroren.tvsbuddy.bookservice.VehicleInfoListener;
import com.norroren.tvsbuddy.common.AppConstants;
import com.norroren.tvsbuddy.common.SharedPreferenceHelper;
import com.norroren.tvsbuddy.feedback.Feedback;
import com.norroren.tvsbuddy.utils.ChangeIntentToDashboard;
import com.norroren.tvsbuddy.utils.ManageWindow;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Get started page with options to log in using vehicle identification number or phone number
 */
public class GetStart extends AppCompatActivity implements VehicleInfoListener {

    // Views
    private EditText mVin;
    private EditText mPhoneNumber;
    private Button mSignUp;
    private Button mSkip;
    private Button mRetry;
    private TextView mErrorMessage;
    /**
     * Built in onCreate with this activity passed twice; the activity implements
     * VehicleInfoListener, whose callbacks below handle the lookup results.
     */
    private VehicleInfo info;
    private ProgressDialog progressDialog;

    // Shared preference is initialized
    SharedPreferences userdata = null;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_start);

        // Set full screen window for this page
        ManageWindow manageWindow = new ManageWindow();
        manageWindow.setFullscreenWindow(this);

        // Associate views for their respective view IDs
        mVin = (EditText) findViewById(R.id.vehicleRegNo);
        mPhoneNumber = (EditText) findViewById(R.id.contactNumber);
        mSignUp = (Button) findViewById(R.id.getStartSignUp);
        assert mSignUp != null;

        mSkip = (Button) findViewById(R.id.getStartSkip);
        assert mSkip != null;

        mRetry = (Button) findViewById(R.id.getStartRetry);
        assert mRetry != null;

        mErrorMessage=(TextView)findViewById(R.id.inputErrorMessage);

        // Progress dialog initialization
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Fetching bike details ...");
        // Neither the back key nor an outside touch closes the dialog, so it stays up until code
        // calls cancel on it.
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        // initializing user data and VehicleInfo listener
        userdata = SharedPreferenceHelper.getInstance("TVSBuddy_User_Data", this);
        info = new VehicleInfo(this, this);

    }

    @Override
    public void vehicleInfo(Map result) {

        if (result != null) {
            // The frame number in the result becomes the VIN, replacing the text stored by
            // validateInput; on the phone-number path this is the only place in this class that
            // sets it.
            AppConstants.VIN = (String) result.get("frameNumber");

            // call to save user details
            SharedPreferenceHelper.putString(userdata, "VIN_NUMBER",AppConstants.VIN);

            // The whole result map stays in AppConstants; the four BIKE_ entries below are copied
            // from it.
            AppConstants.VEHICLE_DATA = result;

            // Shared Preference.
            SharedPreferences sharedPref = getSharedPreferences(
                    "com.norroren.tvsbuddy.flagFile", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();
            // These flag-file keys are the ones the bike detail fragment reads, and a non-empty
            // BIKE_VIN is what makes it show the vehicle info instead of its error message.
            editor.putString("BIKE_NAME", AppConstants.VEHICLE_DATA.get("vehicleModel"));
            editor.putString("BIKE_REG_NO", AppConstants.VEHICLE_DATA.get("registrationNumber"));
            editor.putString("BIKE_PURCHASE_DATE", AppConstants.VEHICLE_DATA.get("dateOfPurchase"));
            editor.putString("BIKE_VIN", AppConstants.VIN);

            // apply updates the in-memory preferences at once and writes to disk in the
            // background, so a screen opened after this already sees the values.
            editor.apply();



            // The task runs 3000 ms later on the Timer's own thread, closing the dialog and
            // opening TvsLogin; t.cancel() then ends that thread.
            Timer t = new Timer();
            t.schedule(new TimerTask() {
                @Override
                public void run() {


                    progressDialog.cancel();
                    Intent intent = new Intent(GetStart.this, TvsLogin.class);
                    startActivity(intent);
                    t.cancel();
                }
            }, 3000);
        }
    }

    @Override
    public void vehicleInfoError() {


        // The dialog closes one second later on the Timer thread, independently of the field
        // marking done by showLoginError.
        Timer t = new Timer();
        t.schedule(new TimerTask() {
            @Override
            public void run() {
                progressDialog.cancel();
                t.cancel();
            }
        }, 1000);


        // show error message to the user saying invalid Vehicle Registration Number is entered
        showLoginError();
    }

    @Override
    public void vehicleConnectionError() {
        // Only the dialog is closed; no message is shown and both fields keep their current look.
        progressDialog.cancel();
    }



    /**
     * The Handler binds to the looper of the thread that calls this method, so the view changes
     * posted to it from the new thread run on that thread.
     */
    private void showLoginError() {

        // handler handles the UI update from a different thread.
        final Handler handler = new Handler();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                handler.postAtTime(new Runnable() {
                    @Override
                    public void run() {

                        // if fetching the bike details have failed, the used input is marked as invalid
                        String vin = String.valueOf(mVin.getText());
                        String contactNo = String.valueOf(mPhoneNumber.getText());

                        // The fields are read again here, so the branch depends on their contents
                        // now, not at submit time. Only a 17-character VIN with an empty phone, or
                        // an empty VIN with a 10-character phone, gets marked; any other
                        // combination leaves the views as they are.
                        if(vin.length() == 17 && contactNo.length()== 0){
                            mErrorMessage.setVisibility(View.VISIBLE);
                            mVin.setTextColor(Color.parseColor("#bbf03636"));
                            mVin.getBackground().setColorFilter(getResources().getColor(R.color.error_color), PorterDuff.Mode.SRC_ATOP);
                            // Only the label changes; the button still calls validateInput, which
                            // starts a new lookup.
                            mSignUp.setText("RETRY");
                        }
                        else if(vin.length() == 0 && contactNo.length()==10){
                            mErrorMessage.setVisibility(View.VISIBLE);
                            mPhoneNumber.getBackground().setColorFilter(getResources().getColor(R.color.error_color), PorterDuff.Mode.SRC_ATOP);
                            mPhoneNumber.setTextColor(Color.parseColor("#bbf03636"));
                            mSignUp.setText("RETRY");
                        }


                    }
                }, 1000);
            }
        };

        // Start the thread that posts the UI update to the handler.
        new Thread(runnable).start();
    }

    @Override
    public void onResume() {
        // addTextChangedListener adds rather than replaces, so each resume adds one more watcher
        // to each field, while the click listeners set here replace the earlier ones.
        super.onResume();

        // Add text change listener to VIN edit text
        mVin.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Any edit of the VIN clears its error marking: white text, primary-colored
                // background filter and the shared message hidden. Only beforeTextChanged resets
                // the background filter.
                mVin.setTextColor(Color.WHITE);
                mVin.getBackground().setColorFilter(getResources().getColor(R.color.norroren_primary), PorterDuff.Mode.SRC_ATOP);
                mErrorMessage.setVisibility(View.GONE);

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mVin.setTextColor(Color.WHITE);
                mErrorMessage.setVisibility(View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {
                mVin.setTextColor(Color.WHITE);
                mErrorMessage.setVisibility(View.GONE);
            }
        });

        mPhoneNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Same reset as the VIN watcher, applied to the phone field.
                mPhoneNumber.getBackground().setColorFilter(getResources().getColor(R.color.norroren_primary), PorterDuff.Mode.SRC_ATOP);
                mPhoneNumber.setTextColor(Color.WHITE);
                mErrorMessage.setVisibility(View.GONE);

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mPhoneNumber.setTextColor(Color.WHITE);
                mErrorMessage.setVisibility(View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {
                mPhoneNumber.setTextColor(Color.WHITE);
                mErrorMessage.setVisibility(View.GONE);
            }
        });

        // sign up button onclick listener.
        mSignUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // validate VIN from the user
              validateInput();
            }
        });


        // Retry button onclick listener.
        mRetry.setOnClickListener(new View.OnClickListener() {
            // Returns the screen to its default state: sign-up shown, skip and retry hidden, and
            // both fields back to white text with the primary-colored background filter.
            @Override
            public void onClick(View v) {

                // Set the sign up, skip and retry button visibility
                mSignUp.setVisibility(View.VISIBLE);
                mSkip.setVisibility(View.GONE);
                mRetry.setVisibility(View.GONE);
                mErrorMessage.setVisibility(View.GONE);

                mPhoneNumber.getBackground().setColorFilter(getResources().getColor(R.color.norroren_primary), PorterDuff.Mode.SRC_ATOP);
                mPhoneNumber.setTextColor(Color.WHITE);


                mVin.getBackground().setColorFilter(getResources().getColor(R.color.norroren_primary), PorterDuff.Mode.SRC_ATOP);
                mVin.setTextColor(Color.WHITE);
            }
        });

    }

    /**
     * validate VIN from the user
     *
     */
    private void validateInput(){
            String vin = String.valueOf(mVin.getText());
            String contactNo = String.valueOf(mPhoneNumber.getText());



            //If user has given a valid VIN number
            if(vin.length() == 17 && contactNo.length()== 0 && vin.substring(0,2).equalsIgnoreCase("MD")) {
                mErrorMessage.setVisibility(View.GONE);
                AppConstants.VIN = vin;
                // The dialog is shown before the lookup starts and stays up until a listener
                // callback cancels it.
                progressDialog.show();
                info.getVehicleInfo(vin);
            }

            // If user entered contact details , trying to fetch the registered number.
            else if(vin.length() == 0 && contactNo.length()==10){
                mErrorMessage.setVisibility(View.GONE);
                progressDialog.show();
                info.getVehicleInfoUsingContactNumber(contactNo);
            }

            else if (vin.length() != 17 && contactNo.length()==0){
                mErrorMessage.setVisibility(View.VISIBLE);
                mVin.setTextColor(Color.parseColor("#bbf03636"));
                mVin.getBackground().setColorFilter(getResources().getColor(R.color.error_color), PorterDuff.Mode.SRC_ATOP);
                mSignUp.setText("RETRY");
            }

            else if (vin.length() == 0 && contactNo.length()!=10){
                mErrorMessage.setVisibility(View.VISIBLE);
                mPhoneNumber.getBackground().setColorFilter(getResources().getColor(R.color.error_color), PorterDuff.Mode.SRC_ATOP);
                mPhoneNumber.setTextColor(Color.parseColor("#bbf03636"));
                mSignUp.setText("RETRY");
            }

            else{
                mErrorMessage.setVisibility(View.VISIBLE);
                mPhoneNumber.setTextColor(Color.parseColor("#bbf03636"));
                mPhoneNumber.setHintTextColor(Color.parseColor("#bbf03636"));
                mVin.setHintTextColor(Color.parseColor("#bbf03636"));
                mVin.setTextColor(Color.parseColor("#bbf03636"));
                mVin.getBackground().setColorFilter(getResources().getColor(R.color.error_color), PorterDuff.Mode.SRC_ATOP);
                mPhoneNumber.getBackground().setColorFilter(getResources().getColor(R.color.error_color), PorterDuff.Mode.SRC_ATOP);

                mSignUp.setText("RETRY");
        }
    }

    /**
     * Call to show the feedback screen to let you send feedback to us.
     */
    public void showFeedback(View v) {
        Intent feedbackActivity = new Intent(this, Feedback.class);
        Bundle b = new Bundle();
        b.putString("Topic", "Issue with the Login");
        feedbackActivity.putExtras(b);
        startActivity(feedbackActivity);
    }

    /**
     * super is not called, so the back key does not close this activity on its own; it goes to
     * MainActivity through ChangeIntentToDashboard instead.
     */
    @Override
    public void onBackPressed() {

        // call back to change the intent to dashboard
        ChangeIntentToDashboard intentchange = new ChangeIntentToDashboard();
        intentchange.onChangeIntentToDashboard(GetStart.this, MainActivity.class);


    }

    /**
     * Goes to the same MainActivity target as the back key.
     */
    public void goBackToDashboard(View view) {

        // Call back to return to dashboard from get started activity
        ChangeIntentToDashboard intentChange = new ChangeIntentToDashboard();
        intentChange.onChangeIntentToDashboard(this, MainActivity.class);
    }

}
