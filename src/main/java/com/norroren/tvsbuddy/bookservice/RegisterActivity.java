/*
 * Registers the user's bike for service booking. The screen shows the stored model name and
 * registration number, plus a VIN field. registerService looks the VIN up through VehicleInfo, and
 * its vehicleInfo callback stores the returned numbers and starts RegistrationServiceInvoker,
 * which answers through handleRegistrationResponse. The progress dialog opened before the lookup
 * is closed by whichever callback ends the chain. The outcome is saved in shared preferences as
 * BIKE_REG_STATUS.
 */
package com.norroren.tvsbuddy.bookservice;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.norroren.tvsbuddy.MainActivity;
import com.norroren.tvsbuddy.R;
import com.norroren.tvsbuddy.common.SharedPreferenceHelper;
import com.norroren.tvsbuddy.profileLogin.UserProfile;
import com.norroren.tvsbuddy.utils.ChangeIntentToDashboard;

import java.util.ArrayList;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;

public class RegisterActivity extends Activity implements RegistrationServiceListener, VehicleInfoListener {

	HttpClient httpclient;
	HttpResponse response;
	ArrayList registerArrayList;


	String registerUrl="/ServiceLogin1/firsttimeregister.do";
	String getModelNumberUrl="/ServiceLogin1/regnocheck.jsp";

	private String content;
	private String modelNumber;
	private boolean error;
	public ProgressDialog dialog;

	TextView bikeModelName;
	TextView vehicleRegNo;

	SharedPreferences sharedPref;
	SharedPreferences.Editor editor;

	EditText vinNumberView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Set before super.onCreate and before the content view is attached.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		super.onCreate(savedInstanceState);

		// Created here but shown only once a VIN lookup starts in registerService.
		dialog = new ProgressDialog(this);
		dialog.setMessage("Registering your bike ...");
		setContentView(R.layout.register_for_booking);


		//store vehicle information in shared preference
		sharedPref = SharedPreferenceHelper.getInstance("TVSBuddy_User_Data", this);
		editor = sharedPref.edit();

		loadBikeData();
	}

	private void loadBikeData() {

		bikeModelName = (TextView) findViewById(R.id.bike_model_name);
		vehicleRegNo = (TextView) findViewById(R.id.vehicleRegNo);
		vinNumberView=(EditText)findViewById(R.id.vinNumber);

		bikeModelName.setText(SharedPreferenceHelper.getString(sharedPref, "VEHICLE_NAME"));
		vehicleRegNo.setText(SharedPreferenceHelper.getString(sharedPref, "VEHICLEREGNO"));
		
		String vinnumber=SharedPreferenceHelper.getString(sharedPref, "VIN_NUMBER");
		
		// A VIN that is already saved is shown and locked against editing; otherwise the field
		// stays editable so the user can type one.
		if(vinnumber!=null && !vinnumber.equals("")){
			vinNumberView.setText(vinnumber);
			vinNumberView.setEnabled(false);
		}
		else{
			vinNumberView.setEnabled(true);
		}



	}
	
	public void registerService(View view){
		
		
		// An empty VIN stops here with a toast and a shake animation, and no request is sent.
		if(this.vinNumberView.getText()==null || 
				String.valueOf(this.vinNumberView.getText()).equals("")){
           
			Toast.makeText(this, "Please enter vin number", Toast.LENGTH_LONG).show();
           Animation shake = AnimationUtils.loadAnimation(RegisterActivity.this,R.anim.shake);
           vinNumberView.startAnimation(shake);
           return;
			
		}
		  else{
			  
			  // This activity serves as both the context and the listener that receives the lookup
			  // result.
			  VehicleInfo vehicleInfo = new VehicleInfo(this, this);
				vehicleInfo.getVehicleInfo(String.valueOf(vinNumberView.getText()));
				dialog.show();
		   }
	}

	@Override
	public void vehicleInfo(Map result) {
		
		if(result!=null){
			SharedPreferenceHelper.putString(sharedPref, "VEHICLEREGNO", (String) result.get("registrationNumber"));
			SharedPreferenceHelper.putString(sharedPref, "VIN_NUMBER", (String) result.get("frameNumber"));
			new RegistrationServiceInvoker(this).registerForService(new UserProfile(this), this);

			}
	}

	@Override
	public void vehicleInfoError() {
		// Either lookup failure only closes the progress dialog, and no message is shown.
		dialog.cancel();
		
	}

	@Override
	public void vehicleConnectionError() {
		dialog.cancel();
		
	}

	public void closePage(View view){
		ChangeIntentToDashboard intentchange = new ChangeIntentToDashboard();
		intentchange.onChangeIntentToDashboard(this, MainActivity.class);
	}
	
	
	
	
	
	@Override
	public void handleRegistrationResponse(String registrationStatus) {


		// Any status other than "error" or "non-tvs" counts as success: it stores true and opens
		// BookServiceActivity. The two failure values store false and show a toast.
		dialog.dismiss();
		if (registrationStatus.equals("error")) {
			SharedPreferenceHelper.putString(sharedPref, "BIKE_REG_STATUS", String.valueOf(false));
			Toast.makeText(RegisterActivity.this, "Failed to register your bike, please try again later. If problem persists, please talk to our support", Toast.LENGTH_LONG).show();
		} 
		
		else if(registrationStatus.equals("non-tvs")){
			SharedPreferenceHelper.putString(sharedPref, "BIKE_REG_STATUS", String.valueOf(false));
			Toast.makeText(RegisterActivity.this, "Could not get details for your registration number.Service booking is available only for TVS bikes"	, Toast.LENGTH_LONG).show();
		}
		
		else {

			SharedPreferenceHelper.putString(sharedPref, "BIKE_REG_STATUS", String.valueOf(true));
			Intent bookServiceActivity = new Intent(RegisterActivity.this, BookServiceActivity.class);
			startActivity(bookServiceActivity);
		}
	}

}
