/*
 * Shows a booked service taken from Intent extras and lets the user cancel it, edit it or go back
 * to the dashboard. onCreate copies every extra into fields and binds the text views, then
 * setServiceData formats the fields into those views, so the lookups must come first. Cancelling
 * goes through a Yes/No dialog and deletes the booking by its id. Editing sends the same fields
 * back to BookServiceActivity with an editing flag.
 */
package com.norroren.tvsbuddy.bookservice;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.norroren.tvsbuddy.MainActivity;
import com.norroren.tvsbuddy.R;
import com.norroren.tvsbuddy.trip.ServiceBookingDAL;
import com.norroren.tvsbuddy.utils.ChangeIntentToDashboard;
import com.norroren.tvsbuddy.utils.ManageWindow;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ConfirmBookAService extends Activity {
	String serviceCenterName;
	String serviceCenterCity;
	String serviceCenterAddress;
	String serviceCenterCityId;
	String serviceDate;
	String serviceHour;
	String serviceMin;
	String serviceType;
	String serviceId;

	TextView serviceDateView;
	TextView serviceTimeView;
	TextView dealerName;
	TextView dealerAddress;
	TextView dealerCity;

	public ProgressDialog dialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.confirm_book_service);


		ManageWindow manageWindow = new ManageWindow();
		manageWindow.setFullscreenWindow(this);

		// Any extra that is absent comes back as null, and setServiceData then skips the matching
		// view.
		Intent intent = getIntent();

		serviceCenterName = intent.getStringExtra(BookServiceConstants.SERVICE_CENTER_NAME);
		serviceCenterCity = intent.getStringExtra(BookServiceConstants.SERVICE_CENTER_CITY);
		serviceCenterAddress = intent.getStringExtra(BookServiceConstants.SERVICE_CENTER_ADDR);
		serviceHour = intent.getStringExtra(BookServiceConstants.SERVICE_HOUR);
		serviceMin = intent.getStringExtra(BookServiceConstants.SERVICE_MIN);
		serviceDate = intent.getStringExtra(BookServiceConstants.SERVICE_DATE);
		serviceId= intent.getStringExtra(BookServiceConstants.SERVICE_ID);
		serviceType= intent.getStringExtra(BookServiceConstants.SERVICE_TYPE);
		serviceCenterCityId = intent.getStringExtra(BookServiceConstants.SERVICE_CENTER_CITY_ID);

		dealerName=(TextView)findViewById(R.id.dealerName);
		dealerAddress=(TextView)findViewById(R.id.dealerAddress);
		dealerCity=(TextView)findViewById(R.id.dealerCity);
		serviceDateView=(TextView)findViewById(R.id.serviceDate);
		serviceTimeView=(TextView)findViewById(R.id.serviceTime);

		// Runs last because it writes into the views looked up just above.
		setServiceData();
	}

	/**
	 * Fills each view only when its source value is non-null; values missing from the Intent leave
	 * the layout's own text in place.
	 */
	private void setServiceData() {

		if(serviceCenterName!=null){
			System.out.println("serviceCenterName"+serviceCenterName);
			dealerName.setText(initCaps(serviceCenterName));
		}

		if(serviceCenterAddress!=null){
			dealerAddress.setText(initCaps(serviceCenterAddress));
		}

		if(serviceCenterCity!=null){
			dealerCity.setText(initCaps(serviceCenterCity));
		}

		if(serviceHour!=null && serviceMin!=null){

			// Pads a single-digit minute, e.g. "5" becomes "05"; this rewrites the field, so
			// editServiceBooking later sends the padded value.
			if(Integer.parseInt(serviceMin)<10 && serviceMin.length()<2){
				serviceMin="0"+serviceMin;
			}


			// Converts the 24-hour value to 12-hour form: hour "14" with minute "05" shows "2:05
			// PM", while hour "12" stays "12:05 PM".
			if(Integer.parseInt(serviceHour)>=12){
				serviceTimeView.setText((Integer.parseInt(serviceHour) > 12 ? String.valueOf(Integer.parseInt(serviceHour) - 12) : serviceHour)+":"+serviceMin+" PM");
			}

			else{
				// Hours below 12 are AM, with hour 0 shown as 12, e.g. hour "0" and minute "30"
				// give "12:30 AM".
				serviceTimeView.setText((Integer.parseInt(serviceHour) == 0 ? "12" : serviceHour)+":"+serviceMin+" AM");
			}
		}

		if(serviceDate!=null){
			// Expects day, month and year separated by dashes and shows an abbreviated month name
			// followed by the day without a leading zero; a string that fails to parse leaves the
			// view unchanged.
			SimpleDateFormat sourceDateFormat=new SimpleDateFormat("dd-MM-yyyy");

			SimpleDateFormat targetsdf=new SimpleDateFormat("MMM d");

			try {
				Date date = sourceDateFormat.parse(serviceDate);
				serviceDateView.setText(targetsdf.format(date));
			} catch (ParseException e) {
				e.printStackTrace();
			}


		}

	}
	/**
	 * Upper-cases the first character and lower-cases the rest, e.g. "CHENNAI" becomes "Chennai";
	 * the text needs at least one character, since charAt(0) fails on an empty string.
	 */
	private String initCaps(String text) {

		char firstChar = text.toUpperCase().charAt(0);
		String remainStr = text.substring(1, text.length());

		remainStr = remainStr.toLowerCase();

		return firstChar + remainStr;

	}

	/**
	 * Click handler that sends the user to MainActivity through the dashboard helper.
	 */
	public void closePage(View view){
		ChangeIntentToDashboard intentchange = new ChangeIntentToDashboard();
		intentchange.onChangeIntentToDashboard(this, MainActivity.class);
	}

	public void deleteThisServiceBooking(View view){

		getDeleteConfirmation();
	}



	private void getDeleteConfirmation() {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(ConfirmBookAService.this);
		alertDialog.setTitle("Cancel Service Booking");
		alertDialog.setMessage("Are you sure you want to cancel this booking ?");

		alertDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {


			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Deletes by the serviceId received in the Intent, then confirms with a toast and
				// returns to the dashboard.
				ServiceBookingDAL serviceBookingDAL = new ServiceBookingDAL(ConfirmBookAService.this);
				serviceBookingDAL.deleteServiceBooking(serviceId);
				Toast.makeText(ConfirmBookAService.this, "Service booking has been cancelled", Toast.LENGTH_SHORT).show();			
				ChangeIntentToDashboard intentchange = new ChangeIntentToDashboard();
				intentchange.onChangeIntentToDashboard(ConfirmBookAService.this, MainActivity.class);
			}
		});

		alertDialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
			// No only closes the dialog, and the booking is kept.
			public void onClick(DialogInterface dialogInterface, int which) {}
		});

		// Showing Alert Message
		alertDialog.show();

	}

	/**
	 * Reopens the booking form with every received value except the address, plus isEditing passed
	 * as the string "true" rather than a boolean.
	 */
	public void editServiceBooking(View view){

		Intent bookServiceActivity = new Intent(ConfirmBookAService.this, BookServiceActivity.class);
		bookServiceActivity.putExtra("isEditing", "true");
		bookServiceActivity.putExtra(BookServiceConstants.SERVICE_CENTER_CITY_ID, serviceCenterCityId);
		bookServiceActivity.putExtra(BookServiceConstants.SERVICE_CENTER_CITY, serviceCenterCity);
		bookServiceActivity.putExtra(BookServiceConstants.SERVICE_TYPE, serviceType);
		bookServiceActivity.putExtra(BookServiceConstants.SERVICE_DATE, serviceDate);
		bookServiceActivity.putExtra(BookServiceConstants.SERVICE_CENTER_NAME, serviceCenterName);
		bookServiceActivity.putExtra(BookServiceConstants.SERVICE_HOUR, serviceHour);
		bookServiceActivity.putExtra(BookServiceConstants.SERVICE_MIN, serviceMin);
		bookServiceActivity.putExtra(BookServiceConstants.SERVICE_ID, serviceId);
		startActivity(bookServiceActivity);
	}

	@Override
	public void onBackPressed() {
		// Opens MainActivity instead of calling super, so the back key does not finish this
		// activity.
		Intent dashboard = new Intent(this, MainActivity.class);
		startActivity(dashboard);
	}

}
