/*
 * Registers a bike with the booking server in two chained background HTTP POSTs.
 * registerForService stores the profile and activity, then GetModelNumber sends the registration
 * number and parses the reply. Only when that reply passes its checks does invokeRegistration
 * start AddData, which posts the full profile with the parsed model number. Every outcome reaches
 * the listener through handleRegistrationResponse as "error", "non-tvs" or the server's reply
 * body. Both tasks read the outer fields inputProfile, callingActivity and modelNumber, so
 * registerForService must run before either task.
 */
package com.norroren.tvsbuddy.bookservice;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Button;
import android.widget.EditText;

import com.norroren.tvsbuddy.R;
import com.norroren.tvsbuddy.profileLogin.UserProfile;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class RegistrationServiceInvoker {

	HttpClient httpclient;
	HttpResponse response;
	ArrayList registerArrayList;

	public EditText regNo;

	public EditText frameNumber;
	public EditText customerName;
	public EditText contactNumber;
	public EditText veichleModel;
	public EditText emailId;
	public EditText city;


	public String regNumber;
	public String frameNo;

	public String userName;
	public String phoneNumber;
	public String email;
	public String veichletype;
	public String userCity;

	public Button submit;


	String registerUrl="/ServiceLogin1/firsttimeregister.do";
	String getModelNumberUrl="/ServiceLogin1/regnocheck.jsp";

	private String content;
	private String modelNumber;
	private boolean error;
	public ProgressDialog dialog;

	RegistrationServiceListener registrationServiceListener;

	UserProfile inputProfile;
	
	Activity callingActivity;



	/**
	 * Package-private. The listener given here receives every result, while the activity arrives
	 * later in registerForService.
	 */
	RegistrationServiceInvoker(RegistrationServiceListener regServiceListener){
		this.registrationServiceListener = regServiceListener;

	}

	private void invokeRegistration(){
		
		new AddData().execute(registerUrl);
	}


	public void registerForService(UserProfile userProfile, Activity callingActivity){

		this.inputProfile = userProfile;
		this.callingActivity = callingActivity;
		System.out.println("Calling get model number");

		// The activity supplies the server URL resource, and the task's result comes back on the
		// main thread in onPostExecute.
		new GetModelNumber(callingActivity).execute();



	}

	/**
	 * First step: asks the server about the registration number and decides whether to continue.
	 */
	class GetModelNumber extends AsyncTask<String, Void, String>
	{

		private final HttpClient httpclient = new DefaultHttpClient();
		final HttpParams params=httpclient.getParams();

		HttpResponse response;
		private String content = null;
		private boolean error = false;
		private ProgressDialog dialog;

		private GetModelNumber(Activity callingActivity){
			dialog = new ProgressDialog(callingActivity);
		}

		protected void onPreExecute() {
		}

		protected String doInBackground(String... params) {

			try
			{
				// Connection timeout of 3 seconds, and 30 seconds both for reading the socket and
				// for waiting on a pooled connection.
				final int REGISTRATION_TIMEOUT=3*1000;
				final int WAIT_TIMEOUT=30*1000;
				String URL=callingActivity.getString(R.string.booking_server_url)+getModelNumberUrl;

				final HttpParams httpParams = httpclient.getParams();
				HttpConnectionParams.setConnectionTimeout(httpParams, REGISTRATION_TIMEOUT);
				HttpConnectionParams.setSoTimeout(httpParams, WAIT_TIMEOUT);
				ConnManagerParams.setTimeout(httpParams, WAIT_TIMEOUT);
				HttpPost httpPost=new HttpPost(URL);

				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

				nameValuePairs.add(new BasicNameValuePair("regno", inputProfile.getVehicleRegNo()));

				httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				response = httpclient.execute(httpPost);


				StatusLine statusLine = response.getStatusLine();
				// Only status 200 returns the body; any other status or any exception becomes the
				// text "error".
				if(statusLine.getStatusCode() == HttpStatus.SC_OK){
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					response.getEntity().writeTo(out);
					out.close();
					content = out.toString();

					return content;

				} else{
					content = "error";
				}
			}
			catch(Exception ie)
			{
				content = "error";
			}
			return content;
		}

		@Override
		protected void onCancelled()
		{
		}

		@Override
		protected void onPostExecute(String content) {
			// A reply body of exactly "error" is handled the same way as a failed request.
			if (content.equals("error")) {
				registrationServiceListener.handleRegistrationResponse(content);
			} else {
				// Splits on dashes and strips line breaks from a piece: a reply of "1-x-ABC\n"
				// gives pieces "1", "x" and "ABC\n", so the model number becomes "ABC" and
				// registration proceeds.
				String checkModelNumber[]=content.split("\\-");
				for(String no:checkModelNumber)
				{
					System.out.println(no);
				}
				String modelHere=checkModelNumber[0].replaceAll("[\n\r]", "");
				// A first piece equal to this fixed marker is reported as "non-tvs"; one
				// containing "1" continues, and anything else ends as "error".
				if(modelHere.equals("UpperCase0y"))
				{
					registrationServiceListener.handleRegistrationResponse("non-tvs");
				}
				else if(modelHere.contains("1"))
				{
					modelNumber=checkModelNumber[2].replaceAll("[\n\r]", "");

					invokeRegistration();
				}
				else
				{
					registrationServiceListener.handleRegistrationResponse("error");
				}
			}
		}
	}



	/**
	 * Second step: posts the full registration form. Its constructor replaces the outer
	 * httpclient, content, error and dialog fields, since the task has no fields of its own.
	 */
	class AddData extends AsyncTask<String, Void, String> {

		private AddData()
		{

			httpclient = new DefaultHttpClient();
			httpclient.getParams();
			content = null;
			error = false;
			dialog = new ProgressDialog(callingActivity);
		}

		protected void onPreExecute()
		{
		}

		protected String doInBackground(String... args) {
			try
			{
				String URL=callingActivity.getString(R.string.booking_server_url)+registerUrl;

				HttpPost httpPost=new HttpPost(URL);

				registerArrayList = new ArrayList();

				registerArrayList.add(new BasicNameValuePair("regno", inputProfile.getVehicleRegNo()));
				registerArrayList.add(new BasicNameValuePair("customername", inputProfile.getName()));
				registerArrayList.add(new BasicNameValuePair("emailid", inputProfile.getEmail()));
				registerArrayList.add(new BasicNameValuePair("mobileno", inputProfile.getPhoneNumber()));
				// modelNumber was set by GetModelNumber just before this task started, and city is
				// always sent empty.
				registerArrayList.add(new BasicNameValuePair("model", modelNumber));
				registerArrayList.add(new BasicNameValuePair("city", ""));
				registerArrayList.add(new BasicNameValuePair("frameno", inputProfile.getVinNumber()));


				httpPost.setEntity(new UrlEncodedFormEntity(registerArrayList));

				response = httpclient.execute(httpPost);

				StatusLine statusLine = response.getStatusLine();
				if(statusLine.getStatusCode() == HttpStatus.SC_OK){
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					response.getEntity().writeTo(out);
					out.close();
					content = out.toString();

					return content;

				} else{
					//Closes the connection.
					response.getEntity().getContent().close();
					content = "error";
				}
			}
			catch(Exception ie)
			{

				content="error";
			}
			return content;
		}

		protected void onPostExecute( String content ) {

			// Both branches forward the same value, so the listener gets either "error" or the raw
			// reply body.
			if (content.equals("error")) {
				registrationServiceListener.handleRegistrationResponse(content);
			} else {
				registrationServiceListener.handleRegistrationResponse(content);
			}

		}

	}


}
