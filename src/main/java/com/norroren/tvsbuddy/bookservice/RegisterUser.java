/*
 * Sends a new customer profile to the booking server as a form POST with Volley and reports the
 * outcome to a UserRegistrationListener. registerNewUser builds a request queue for each call. It
 * puts the profile into a map that getParams hands to Volley for form encoding. The queue is
 * stopped in both the success and the error callback.
 */
package com.norroren.tvsbuddy.bookservice;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.norroren.tvsbuddy.R;

import java.util.HashMap;
import java.util.Map;

public class RegisterUser {
	
	
	private UserRegistrationListener userRegistrationListener;
	
	    private Context mContext;

	public RegisterUser(UserRegistrationListener mUserRegistrationListener,
		Context context) {
	    mContext = context;
	    userRegistrationListener=mUserRegistrationListener;

	}
	
	/**
	 * Username and password are trimmed; the other values go through String.valueOf, so a null
	 * becomes the text "null" and age is sent as decimal text.
	 */
	public void registerNewUser(String username,String password,String contactNo,String emailId,int age,String gender,String place) {

        RequestQueue queue = Volley.newRequestQueue(mContext);
        
        // The server base comes from the booking_server_url string resource, which
        // RegistrationServiceInvoker also uses.
        String urlString=mContext.getString(R.string.booking_server_url) + "/NewServiceApp/CustomerProfileRegister";
        final Map<String, String> profiledetails = new HashMap<String, String>();
        profiledetails.put("username", username.trim());
        profiledetails.put("password", password.trim());
        profiledetails.put("contactno", String.valueOf(contactNo));
        profiledetails.put("emailid", String.valueOf(emailId));
        profiledetails.put("age", String.valueOf(age));
        profiledetails.put("gender", String.valueOf(gender));
        profiledetails.put("place", String.valueOf(place));
		
		// Log only the endpoint
		Log.d("debugRegURL", urlString);
		
		StringRequest stringRequest = new StringRequest(Request.Method.POST, urlString,
                new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
            	// Each call creates its own queue, so stopping it here ends that queue's dispatch
            	// threads.
            	queue.stop();
            	// The response body is ignored, and any successful reply counts as success.
            	userRegistrationListener.onUserRegistrationSuccess();
             
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            	queue.stop();
            	String message = null;
	            // Maps the Volley error class to a toast text and reports failure; an auth failure
	            // gets the same text as a network error. Only these five types notify the
	            // listener.
	            if (error instanceof NetworkError) {
	                message = "Cannot connect to Internet...Please check your connection!";
	               userRegistrationListener.onUserRegistrationFailed();
	            } else if (error instanceof ServerError) {
	                message = "The server could not be found. Please try again after some time!!";
	               userRegistrationListener.onUserRegistrationFailed();
	            } else if (error instanceof AuthFailureError) {
	                message = "Cannot connect to Internet...Please check your connection!";
	               userRegistrationListener.onUserRegistrationFailed();
	            } else if (error instanceof ParseError) {
	                message = "Parsing error! Please try again after some time!!";
	                userRegistrationListener.onUserRegistrationFailed();
	            } else if (error instanceof TimeoutError) {
	                message = "Connection TimeOut! Please check your internet connection.";
	                userRegistrationListener.onUserRegistrationFailed();
	            }

	            Toast.makeText(mContext,
	                    message, Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley calls this to build the POST body from the prepared map.
                return profiledetails;
            }
        };
		
		queue.add(stringRequest);
		
}
}
