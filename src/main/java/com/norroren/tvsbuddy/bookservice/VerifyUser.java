/*
 * Checks a user's profile against the booking server with one POST per verifyUser call and reports
 * the outcome to a UserVerificationListener. The response body is only searched for a marker word.
 * Request failures go to a separate callback and are also shown as a toast.
 */
package com.norroren.tvsbuddy.bookservice;

import android.content.Context;
import android.net.Uri;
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

public class VerifyUser {

    private Context mContext;
    private UserVerificationListener userVerificationListener;

    public VerifyUser(UserVerificationListener userVerificationListener, Context context) {
        this.userVerificationListener = userVerificationListener;
        this.mContext = context;
    }

    /**
     * All profile fields travel in the query string, and the POST carries no body. Username and
     * password are trimmed before encoding, age is written as a decimal number, and the other
     * fields are encoded without trimming. For example, username " ana " is sent as username=ana.
     */
    public void verifyUser(String username, String password, String contactNo,
                              String emailId, int age, String gender, String place) {
        RequestQueue queue = Volley.newRequestQueue(mContext);
        String params;
        String url;
        params = "username=" + Uri.encode(username.trim()) + "&password=" + Uri.encode(password.trim()) + "&contactno="
                + Uri.encode(contactNo) + "&emailid=" + Uri.encode(emailId) + "&age=" + String.valueOf(age) + "&gender=" + Uri.encode(gender) +
                "&place=" + Uri.encode(place);
        url = mContext.getString(R.string.booking_server_url) + "/NewServiceApp/CustomerProfile1"
                .concat("?").concat(params);
        // Uri.encode already turns spaces inside the fields into %20, so this replacement only
        // affects spaces left elsewhere in the URL, such as in the server base string.
        url = url.replaceAll(" ", "%20");
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Any body that contains "exists" anywhere counts as a match, and the
                        // check is case-sensitive. Every other body, including an empty one,
                        // reports unsuccess.
                        if(response.contains("exists")) {
                            userVerificationListener.onUserVerificationSuccess();
                        } else {
                            userVerificationListener.onUserVerificationUnsuccess();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                String message = null;
                if (error instanceof NetworkError) {
                    message = "Cannot connect to Internet...Please check your connection!";
                    userVerificationListener.onUserVerificationFailed();
                } else if (error instanceof ServerError) {
                    message = "Problem occurred during updating your personal information to the server. Please try again after some time!!";
                    userVerificationListener.onUserVerificationFailed();
                } else if (error instanceof AuthFailureError) {
                    message = "Cannot connect to Internet...Please check your connection!";
                    userVerificationListener.onUserVerificationFailed();
                } else if (error instanceof ParseError) {
                    message = "Parsing error! Please try again after some time!!";
                    userVerificationListener.onUserVerificationFailed();
                } else if (error instanceof TimeoutError) {
                    message = "Connection TimeOut! Please check your internet connection.";
                    userVerificationListener.onUserVerificationFailed();
                }
                Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
            }
        });

        // Each call creates its own request queue, so repeated calls never share one.
        queue.add(stringRequest);
    }
}
