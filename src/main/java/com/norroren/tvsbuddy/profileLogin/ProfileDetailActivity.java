/*
 * Shows a rider's stored profile and lets them edit and save it. All values are read from and
 * written to the "TVSBuddy_User_Data" preferences through SharedPreferenceHelper. onCreate binds
 * the views and the emergency-field listeners, then loadProfileData fills the fields and sets the
 * save buttons to their disabled look. Only after that does setTextChangeListeners attach the
 * personal-field watcher, so a later edit switches the matching button back on. Each save button
 * runs a validator that stores fields one by one and stops at the first bad one, shaking it. New
 * photos come back through handleImageSuccess, and both close and back lead to MainActivity.
 */
package com.norroren.tvsbuddy.profileLogin;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.norroren.tvsbuddy.ImageUploadFragment;
import com.norroren.tvsbuddy.ImageUploadListener;
import com.norroren.tvsbuddy.MainActivity;
import com.norroren.tvsbuddy.R;
import com.norroren.tvsbuddy.common.AppConstants;
import com.norroren.tvsbuddy.common.ImageUploader;
import com.norroren.tvsbuddy.common.SharedPreferenceHelper;
import com.norroren.tvsbuddy.utils.ChangeIntentToDashboard;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ProfileDetailActivity extends FragmentActivity implements ImageUploadListener{

	TextView usernameView;
	TextView bikeModelNameView;
	EditText vehicleRegNoView;
	EditText phoneNumberView;
	EditText emailIdView;
	EditText vinNumberView;
	EditText bloodGroupView;
	Spinner spinnerBloodGroup;
	EditText ageView;
	EditText heightView;
	EditText weightView;
	EditText healthInfoView;
	TextView ageUnit,cmUnit,kgUnit;
	Button savePersonalInfo;
	Button saveEmergencyInfo;
	ImageView profilepic;
	/**
	 * Preferences handle opened in onCreate; every read and write in this activity passes it to
	 * SharedPreferenceHelper.
	 */
	SharedPreferences userdata = null;
	Set<String> updatedFields;
	/**
	 * Accepted labels for isValidBloodGroup, matched exactly and case-sensitively, so "ab+ve" is
	 * not a match.
	 */
	private final String[] validbloodGroups = {"AB+ve", "AB-ve", "A-ve", "B-ve","A+ve","B+ve","O-ve","O+ve"};

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.profile_details);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		// Opened before any view is read, because loadProfileData and the validators all depend on
		// it.
		updatedFields = new HashSet<String>();
		userdata = SharedPreferenceHelper.getInstance("TVSBuddy_User_Data", this);
		usernameView = (TextView) findViewById(R.id.username);
		bikeModelNameView = (TextView)findViewById(R.id.bike_model_name);
		vehicleRegNoView = (EditText)findViewById(R.id.vehicleRegNo);
		phoneNumberView = (EditText)findViewById(R.id.phoneNumber);
		emailIdView = (EditText)findViewById(R.id.emailId);
		vinNumberView = (EditText)findViewById(R.id.vinNumber);
		spinnerBloodGroup = (Spinner)findViewById(R.id.bloodGroupSpinner);
		ArrayAdapter<CharSequence> adapterBloodGroup = ArrayAdapter.createFromResource(this,
        		R.array.blood_group_array, android.R.layout.simple_spinner_item);
		adapterBloodGroup.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerBloodGroup.setAdapter(adapterBloodGroup);				
		// Final so the spinner listener can compare later selections against the stored value.
		final String bloodGroup = SharedPreferenceHelper.getString(userdata, "BLOOD_GROUP");
    	// Preselects the stored group so the first selection callback usually reports the same
    	// value and leaves the button as it is.
    	spinnerBloodGroup.setSelection(adapterBloodGroup.getPosition(bloodGroup));
    	spinnerBloodGroup.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				
				// Acts only while the button is disabled, so repeated selections do no extra work.
				// saveEmergencyInfo is assigned further down in onCreate, which is fine because
				// selection callbacks arrive after onCreate returns.
				if(!saveEmergencyInfo.isEnabled()){
					// A changed group re-enables saving. If nothing was stored, bloodGroup is null
					// and equalsIgnoreCase(null) is false, so any selection enables the button.
					if(!spinnerBloodGroup.getSelectedItem().toString().equalsIgnoreCase(bloodGroup)){
						saveEmergencyInfo.setEnabled(true);
						saveEmergencyInfo.setBackground(getResources().getDrawable(
								R.drawable.buttonbackground));
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
    	});
		ageView = (EditText)findViewById(R.id.age);
		heightView = (EditText)findViewById(R.id.height);
		weightView = (EditText)findViewById(R.id.weight);
		healthInfoView = (EditText)findViewById(R.id.healthInfo);
		profilepic = (ImageView)findViewById(R.id.profile_pic_confirm);
		savePersonalInfo = (Button)findViewById(R.id.savePersonalInfo);
		saveEmergencyInfo = (Button)findViewById(R.id.saveEmergencyInfo);
		ageUnit = (TextView)findViewById(R.id.profile_details_show_yers_unit);
		ageView.addTextChangedListener(new TextWatcher(){
			@Override
			public void afterTextChanged(Editable s) {
				String ageText = ageView.getText().toString();
				// Shows the years label only when the field has text, e.g. "25" shows it and
				// clearing the field hides it.
				if(ageText.length()!= 0){
					ageUnit.setVisibility(View.VISIBLE);
				}
				else{
					ageUnit.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Any keystroke in age enables the emergency save. loadProfileData's own setText
				// calls fire this too, which is why it disables the button again right after each
				// one.
				if(!saveEmergencyInfo.isEnabled()) {
					saveEmergencyInfo.setEnabled(true);
					saveEmergencyInfo.setBackground(getResources().getDrawable(
							R.drawable.buttonbackground));
				}
			}
		});
		cmUnit = (TextView)findViewById(R.id.profile_details_show_cm_unit);
		heightView.addTextChangedListener(new TextWatcher(){
			@Override
			public void afterTextChanged(Editable s) {
				String heightText = heightView.getText().toString();
				// The cm label follows the same rule as the age label: visible only for non-empty
				// text.
				if(heightText.length()!= 0){
					cmUnit.setVisibility(View.VISIBLE);
				}
				else{
					cmUnit.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if(!saveEmergencyInfo.isEnabled()) {
					System.out.println("Text changed-----");
					saveEmergencyInfo.setEnabled(true);
					saveEmergencyInfo.setBackground(getResources().getDrawable(
							R.drawable.buttonbackground));
				}
			}
		});
		kgUnit = (TextView)findViewById(R.id.profile_details_show_kg_unit);
		weightView.addTextChangedListener(new TextWatcher(){
			@Override
			public void afterTextChanged(Editable s) {
				String weightText = weightView.getText().toString();
				// The kg label is likewise visible only while weight has text.
				if(weightText.length()!= 0){
					kgUnit.setVisibility(View.VISIBLE);
				}
				else{
					kgUnit.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if(!saveEmergencyInfo.isEnabled()) {
					System.out.println("Text changed-----");
					saveEmergencyInfo.setEnabled(true);
					saveEmergencyInfo.setBackground(getResources().getDrawable(
							R.drawable.buttonbackground));
				}
			}
		});

		healthInfoView.addTextChangedListener(new TextWatcher(){
			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Health info has no unit label; editing it only re-enables the emergency save.
				if(!saveEmergencyInfo.isEnabled()) {
					System.out.println("Text changed-----");
					saveEmergencyInfo.setEnabled(true);
					saveEmergencyInfo.setBackground(getResources().getDrawable(
							R.drawable.buttonbackground));
				}
			}
		});

		// Runs after the emergency watchers exist, so its setText calls trigger them, and each is
		// followed by a re-disable.
		loadProfileData();
		// Attached only after loading, so filling the personal fields from storage does not switch
		// savePersonalInfo back on.
		setTextChangeListeners();
	}
	
	
	/*
	 * Re-enables the save personal info button once any of the
	 * personal detail fields is edited while the button is disabled.
	 */
	private void setTextChangeListeners(){
		// One watcher instance shared by all four personal fields; only onTextChanged does
		// anything.
		TextWatcher enableSavePersonalInfoWatcher = new TextWatcher(){
			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if(!savePersonalInfo.isEnabled()) {
					savePersonalInfo.setEnabled(true);
					savePersonalInfo.setBackground(getResources().getDrawable(
							R.drawable.buttonbackground));
				}
			}
		};

		vehicleRegNoView.addTextChangedListener(enableSavePersonalInfoWatcher);
		phoneNumberView.addTextChangedListener(enableSavePersonalInfoWatcher);
		emailIdView.addTextChangedListener(enableSavePersonalInfoWatcher);
		vinNumberView.addTextChangedListener(enableSavePersonalInfoWatcher);
	}
	private void loadProfileData() {

		String username = SharedPreferenceHelper.getString(userdata, "USER_NAME");
		// Null means nothing is stored, and the layout's text is kept.
		if(username != null){
			usernameView.setText(username);
		}

		String bikeName = SharedPreferenceHelper.getString(userdata, "VEHICLE_NAME");
		if(bikeName != null){
			bikeModelNameView.setText(bikeName);
		}

		String vehicleRegNo = SharedPreferenceHelper.getString(userdata, "VEHICLEREGNO");
		if(vehicleRegNo != null){
			vehicleRegNoView.setText(vehicleRegNo);
		}
		
		// Reads the blood group without using it; the spinner selection is set in onCreate
		// instead.
		SharedPreferenceHelper.getString(userdata, "BLOOD_GROUP");
		
		String age = SharedPreferenceHelper.getString(userdata, "AGE");
		// Order matters here. setText fires the age watcher, which enables the button, so
		// disabling has to come after the setText, not before.
		if(age != null){
			ageView.setText(age);
			saveEmergencyInfo.setEnabled(false);
			saveEmergencyInfo.setBackground(getResources().getDrawable(
					R.drawable.buttonbackground_disabled));
		}

		String height = SharedPreferenceHelper.getString(userdata, "HEIGHT");
		if(height != null){
			// For the same reason the disable follows setText. Otherwise the height watcher would
			// leave the button enabled if age had just disabled it.
			heightView.setText(height);
			saveEmergencyInfo.setEnabled(false);
			saveEmergencyInfo.setBackground(getResources().getDrawable(
					R.drawable.buttonbackground_disabled));
			
		}

		String weight = SharedPreferenceHelper.getString(userdata, "WEIGHT");
		if(weight != null){
			weightView.setText(weight);
			saveEmergencyInfo.setEnabled(false);
			saveEmergencyInfo.setBackground(getResources().getDrawable(
					R.drawable.buttonbackground_disabled));
		}

		String healthInfo = SharedPreferenceHelper.getString(userdata, "HEALTH_INFO");
		if(healthInfo != null){
			healthInfoView.setText(healthInfo);
			saveEmergencyInfo.setEnabled(false);
			saveEmergencyInfo.setBackground(getResources().getDrawable(
					R.drawable.buttonbackground_disabled));
		}

		String phoneNumber = SharedPreferenceHelper.getString(userdata, "CONTACT_NUM");
		if(phoneNumberView != null){
			phoneNumberView.setText(phoneNumber);
			// The personal section uses the _dark disabled drawable and the emergency section the
			// plain one. The save handlers keep the same pairing.
			savePersonalInfo.setEnabled(false);
			savePersonalInfo.setBackground(getResources().getDrawable(
					R.drawable.buttonbackground_disabled_dark));
		}

		String emailId = SharedPreferenceHelper.getString(userdata, "EMAIL_ID");
		if(emailIdView != null){
			emailIdView.setText(emailId);
			savePersonalInfo.setEnabled(false);
			savePersonalInfo.setBackground(getResources().getDrawable(
					R.drawable.buttonbackground_disabled_dark));
		}

		String vinNumber = SharedPreferenceHelper.getString(userdata, "VIN_NUMBER");
		if(vinNumber != null){
			vinNumberView.setText(vinNumber);
			savePersonalInfo.setEnabled(false);
			savePersonalInfo.setBackground(getResources().getDrawable(
					R.drawable.buttonbackground_disabled_dark));
		}

		// The picture is loaded last, after all text fields.
		loadProfilePic();
	}
	private void loadProfilePic() {
		ImageUploader imageUploader = new ImageUploader();
		// Asks ImageUploader for the rounded picture; null means none is available, and the
		// layout's image stays.
		Bitmap profilebm = imageUploader.getRoundedProfilePic(this);

		if(profilebm != null) {
			profilepic.setImageBitmap(profilebm);

		}
	}

	    public Bitmap getRoundedCornerBitmap(Bitmap bitmap, int pixels) {
	        // Draws onto a transparent ARGB_8888 copy so that pixels outside the rounded shape can
	        // stay clear.
	        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap
	                .getHeight(), Bitmap.Config.ARGB_8888);
	        Canvas canvas = new Canvas(output);

	        final Paint paint = new Paint();
	        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
	        final RectF rectF = new RectF(rect);
	        final float roundPx = pixels;

	        paint.setAntiAlias(true);
	        canvas.drawARGB(0, 0, 0, 0);
	        // Paints an opaque rounded rectangle as a mask. For a 200x200 bitmap with pixels 100,
	        // the mask is a full circle.
	        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

	        // SRC_IN keeps the source bitmap only where the mask was drawn, which cuts off the
	        // corners.
	        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
	        canvas.drawBitmap(bitmap, rect, rect, paint);

	        return output;
	    }
	   
	
	public void pickPhoto(View view) {
		ImageUploadFragment imageUpload = new ImageUploadFragment();
        Bundle b = new Bundle();
        // Asks the upload fragment for circle cropping; the result arrives through
        // handleImageSuccess, because this activity is the ImageUploadListener.
        b.putString(AppConstants.CROP_MODE,AppConstants.CROP_MODE_TYPE_CIRCLE);
        imageUpload.setArguments(b);
        // Added as an overlay inside image_upload_layout rather than replacing content;
        // handleImageSuccess removes it.
        getSupportFragmentManager().beginTransaction().add(R.id.image_upload_layout, imageUpload).commit();	
	}
	
	public void savePersonalInfo(View v){
		boolean result = validateAndStorePersonalInfo();
		if(result) {
			// On success the button goes back to its disabled look and the fields lose focus,
			// until the watcher sees another edit.
			savePersonalInfo.setEnabled(false);
			savePersonalInfo.setBackground(getResources().getDrawable(
					R.drawable.buttonbackground_disabled_dark));
			phoneNumberView.clearFocus();
			emailIdView.clearFocus();
		}
	}

	public void saveEmergencyInfo(View v){
		boolean result =validateAndStoreEmergencyInfo();
		if(result) {
			// Mirrors the personal save, using the plain disabled drawable that belongs to the
			// emergency section.
			saveEmergencyInfo.setEnabled(false);
			saveEmergencyInfo.setBackground(getResources().getDrawable(
					R.drawable.buttonbackground_disabled));
			weightView.clearFocus();
			ageView.clearFocus();
			heightView.clearFocus();
			healthInfoView.clearFocus();
		}
	}

	/*
	 * Validates the personal details and stores them in the preferences.
	 */
	private boolean validateAndStorePersonalInfo(){
		// Phone must be exactly 10 characters; only the length is checked, so "12345abcde" passes.
		boolean stored = false;
		if(phoneNumberView.getText().toString().length() == 10){
			// The phone is written before the email is checked, so an invalid email still leaves
			// the new phone stored.
			SharedPreferenceHelper.putString(userdata, "CONTACT_NUM",String.valueOf(phoneNumberView.getText()));

			if (emailIdView.getText() != null && emailIdView.getText().length() != 0) {
				if (isValidEmail(String.valueOf(emailIdView.getText()))) {
					SharedPreferenceHelper.putString(userdata, "EMAIL_ID",String.valueOf(emailIdView.getText()));
				} else {
					Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
					emailIdView.startAnimation(shake);
					return stored;
				}
			}
			// Reached only when the phone was stored and the email was empty or valid.
			stored = true;
		} else {
			Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
			phoneNumberView.startAnimation(shake);
		}
		return stored;
	}


	private boolean validateAndStoreEmergencyInfo(){
		boolean stored = false;
		
		if(spinnerBloodGroup != null){
		// The blood group is stored first and unconditionally, even if a later field fails.
		SharedPreferenceHelper.putString(userdata, "BLOOD_GROUP",spinnerBloodGroup.getSelectedItem().toString());
		}
		
		// Age must be an integer from 18 to 79; text that is not up to nine digits, such as "2a"
		// or a number too long for an int, is refused before Integer.valueOf would throw.
		if(ageView.getText().toString().matches("\\d{1,9}") && Integer.valueOf(ageView.getText().toString()) >= 18 && Integer.valueOf(ageView.getText().toString()) < 80){
			SharedPreferenceHelper.putString(userdata, "AGE",String.valueOf(ageView.getText()));
		}
		else {
			Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
			ageView.startAnimation(shake);
			ageUnit.startAnimation(shake);
			return stored;
		}

		// An empty height fails just as an out-of-range height does, with the same shake on the
		// field and its cm label.
		if(!heightView.getText().toString().equals("")){
			// Height is accepted strictly between 100 and 250, e.g. 100 fails and 100.5 passes;
			// non-numeric text fails too.
			if(floatOf(heightView) > 100 && floatOf(heightView) < 250){
				SharedPreferenceHelper.putString(userdata, "HEIGHT",String.valueOf(heightView.getText()));
			}
			else {
				Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
				heightView.startAnimation(shake);
				cmUnit.startAnimation(shake);
				return stored;
			}
		} else {
			Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
			heightView.startAnimation(shake);
			cmUnit.startAnimation(shake);
			return stored;
		}

		if(!weightView.getText().toString().equals("")){
			// Weight is accepted strictly between 30 and 650; non-numeric text fails too.
			if(floatOf(weightView) > 30 && floatOf(weightView) < 650){
				// Reaching here means age and height are already stored; a later failure does not
				// undo them.
				SharedPreferenceHelper.putString(userdata, "WEIGHT",String.valueOf(weightView.getText()));
			}
			else {
				Animation  shake = AnimationUtils.loadAnimation(this, R.anim.shake);
				weightView.startAnimation(shake);
				kgUnit.startAnimation(shake);
				return stored;
			}
		}else {
			Animation  shake = AnimationUtils.loadAnimation(this, R.anim.shake);
			weightView.startAnimation(shake);
			kgUnit.startAnimation(shake);
			return stored;
		}


		String healthInfo = healthInfoView.getText().toString();
		// Health info is required, and stored becomes true only here, after every earlier field
		// was written.
		if(healthInfo.length() != 0) {
			SharedPreferenceHelper.putString(userdata, "HEALTH_INFO",String.valueOf(healthInfoView.getText()));
			stored = true;
		}else {
			Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
			healthInfoView.startAnimation(shake);
		}
		return stored;
	}

	/**
	 * The field's number; text that is no number, such as a lone ".", counts as out of range.
	 */
	private static float floatOf(EditText field) {
		try {
			return Float.valueOf(field.getText().toString());
		} catch (NumberFormatException e) {
			// Infinity fails both upper bounds (< 250 and < 650), so bad text is refused without a
			// separate branch.
			return Float.POSITIVE_INFINITY;
		}
	}

	public void closeProfilePage(View view){
    	
    	// Close and back both go through ChangeIntentToDashboard with MainActivity as the target.
    	ChangeIntentToDashboard intentchange = new ChangeIntentToDashboard();
		intentchange.onChangeIntentToDashboard(this, MainActivity.class);
 	}
    
    @Override
    public void onBackPressed() {
		// Overrides the default back behaviour, so back leads to the dashboard in the same way as
		// the close button.
		ChangeIntentToDashboard intentchange = new ChangeIntentToDashboard();
		intentchange.onChangeIntentToDashboard(this, MainActivity.class);
	}

	private String saveFileToLocalStore(String fileName, Bitmap bmp){
		// Writes into the app's private files directory under the given name.
		File picfile = new File(this.getFilesDir(), fileName);
		FileOutputStream out;
		try {
			out = new FileOutputStream(picfile);
			// PNG is lossless, so the quality value 90 has no effect on the output.
			bmp.compress(Bitmap.CompressFormat.PNG, 90, out);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The name is returned whether or not the write succeeded; failures are only printed.
		return fileName;

	}
	
	private boolean isValidEmail(String email){
		String EMAIL_PATTERN = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
		
		// The pattern is compiled again on every call; matches() requires the whole string to fit,
		// not just part of it.
		Pattern pattern = Pattern.compile(EMAIL_PATTERN);
		Matcher matcher = pattern.matcher(email);
		return matcher.matches();
		
	}
	
	private boolean isValidBloodGroup(String bloodGroup){
		boolean groupFlag = false;
		// Linear scan that stops at the first exact match; with no match the flag stays false.
		for(String str : validbloodGroups){
			if (bloodGroup.equals(str))
			{
			     groupFlag = true;
			     break;
			} 
		}
		return groupFlag;
	}

	@Override
	public void handleImageSuccess(Bitmap finalImage, Fragment imageUploadFragment) {
		ImageView view = (ImageView)findViewById(R.id.profile_pic_confirm);
		view.setImageBitmap(finalImage);

		// Removes the upload fragment that pickPhoto added, once its result is shown.
		getSupportFragmentManager().beginTransaction().remove(imageUploadFragment).commit();

		ImageUploader imageUploader = new ImageUploader();
		// Passes the final image with a size of 300 to the same ImageUploader that loadProfilePic
		// reads the rounded picture from.
		imageUploader.createRoundedProfilePic(this, finalImage, 300);
	}

}
