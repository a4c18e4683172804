/*
 * Shows three stored SMS texts and lets the user pick one with three radio buttons, keeping the
 * choice in a private SharedPreferences file. onCreate loads the texts from keys SMS1 to SMS3 and
 * restores each button from its own flag, ckState1 to ckState3. A click that leaves a button
 * checked copies that button's text into SMSTEXT, sets its flag true and the other two false, and
 * unchecks the other buttons, so after such a click exactly one flag is true. The other methods
 * open SmsEditingActivity with a 1 to 3 flag, or go to the dashboard or settings screens.
 */
package com.norroren.tvsbuddy.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.TextView;

import com.norroren.tvsbuddy.MainActivity;
import com.norroren.tvsbuddy.R;
import com.norroren.tvsbuddy.common.AppConstants;
import com.norroren.tvsbuddy.utils.ChangeIntentToDashboard;

public class SmsSettingActivity extends Activity{
	
	SharedPreferences sharedPref;
	private TextView smsText1, smsText2, smsText3;
	RadioButton ck1, ck2, ck3;
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		
		// The window flags are set before super.onCreate and setContentView, so they are in place
		// before any content is attached.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sms_settings);
		
		
		// This same file name is opened again in each click listener; the texts, the chosen text
		// and the three check flags all live in it.
		sharedPref = getSharedPreferences("com.norroren.tvsbuddy.smsfile",Context.MODE_PRIVATE);
		smsText1 = (TextView)findViewById(R.id.smsTextOne);
		smsText2 = (TextView)findViewById(R.id.smsTextTwo);
		smsText3 = (TextView) findViewById(R.id.smsTextThree);
		
		ck1 = (RadioButton) findViewById(R.id.checkBox1);
		ck2 = (RadioButton) findViewById(R.id.checkBox2);
		ck3 = (RadioButton) findViewById(R.id.checkBox3);
		// A saved SMS1 value wins; the AppConstants default shows only while no SMS1 has been
		// written.
		smsText1.setText(sharedPref.getString("SMS1", AppConstants.SMS1));
		smsText2.setText(sharedPref.getString("SMS2", AppConstants.SMS2));
		smsText3.setText(sharedPref.getString("SMS3", AppConstants.SMS3));


				
		// With no saved flag the button starts unchecked, so on a first run none of the three is
		// selected.
		ck1.setChecked(sharedPref.getBoolean("ckState1", false));
		ck1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only a click that ends with this button checked writes anything; a click that
				// leaves it unchecked changes nothing.
				if(((RadioButton) v).isChecked()){
							
					sharedPref = getSharedPreferences("com.norroren.tvsbuddy.smsfile",Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = sharedPref.edit();
					// The text is copied by value, so SMSTEXT holds whatever SMS1 held at the
					// moment of this click.
					editor.putString("SMSTEXT", sharedPref.getString("SMS1", AppConstants.SMS1));
					editor.putBoolean("ckState1", true);
					editor.putBoolean("ckState2", false);
					editor.putBoolean("ckState3", false);
					// commit writes synchronously, so the new selection is stored before the other
					// buttons are unchecked.
					editor.commit();
					// Unchecking the other two keeps the screen in step with the three flags just
					// written.
					ck2.setChecked(false);
					ck3.setChecked(false);				
					
					
				}
				
			}
		});
		ck2.setChecked(sharedPref.getBoolean("ckState2", false));
		ck2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(((RadioButton) v).isChecked()){
					
					sharedPref = getSharedPreferences("com.norroren.tvsbuddy.smsfile",Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = sharedPref.edit();
					// Same steps as the first listener, with SMS2 as the copied text and ckState2
					// as the only flag set to true.
					editor.putString("SMSTEXT", sharedPref.getString("SMS2", AppConstants.SMS2));
					editor.putBoolean("ckState2", true);
					editor.putBoolean("ckState1", false);
					editor.putBoolean("ckState3", false);
					editor.commit();
					ck1.setChecked(false);
					ck3.setChecked(false);			
					
				}
				
			}
		});
		
		ck3.setChecked(sharedPref.getBoolean("ckState3", false));
		ck3.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(((RadioButton) v).isChecked()){	
					
					sharedPref = getSharedPreferences("com.norroren.tvsbuddy.smsfile",Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = sharedPref.edit();
					// Same steps again, with SMS3 as the copied text and ckState3 as the only flag
					// set to true.
					editor.putString("SMSTEXT", sharedPref.getString("SMS3", AppConstants.SMS3));
					editor.putBoolean("ckState3", true);
					editor.putBoolean("ckState1", false);
					editor.putBoolean("ckState2", false);
					editor.commit();
					ck1.setChecked(false);
					ck2.setChecked(false);				
					
				}			
			}
		});
	
		
	}
	/**
	 * These public methods take a View, the signature Android needs for onClick handlers named in
	 * a layout; each passes its fixed number, 1, 2 or 3.
	 */
	public void gotoEditing_one(View v){		
		
		goToEditing(1);
		
	}
	public void gotoEditing_two(View v){
		
		goToEditing(2);
		
	}
	public void gotoEditing_three(View v){
		
		goToEditing(3);
		
	}
	
	/**
	 * The chosen number goes to SmsEditingActivity as the int extra "smsflag"; this screen stays
	 * on the back stack.
	 */
	public void goToEditing(int flag){
			
		Intent smsE = new Intent(this, SmsEditingActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("smsflag", flag);
		smsE.putExtras(bundle);
		startActivity(smsE);
		
	}

	
	/**
	 * Hands the switch to ChangeIntentToDashboard, with MainActivity as the target.
	 */
	public void goBackToDashboard(View view){
		ChangeIntentToDashboard intentchange = new ChangeIntentToDashboard();
		intentchange.onChangeIntentToDashboard(this, MainActivity.class);
	}
	
	/**
	 * Opens SettingActivity on top of this screen without finishing it.
	 */
	public void gotoSettings(View v){
		Intent smsE = new Intent(this, SettingActivity.class);
		startActivity(smsE);
	}
		
}
