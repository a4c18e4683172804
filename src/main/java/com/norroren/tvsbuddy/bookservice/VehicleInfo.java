/*
 * Looks up a vehicle by frame number against two server endpoints and reports a map of its details
 * to a VehicleInfoListener. getVehicleInfo resets the state and calls setVehicleInfo, which
 * queries the first endpoint. parseJson reads the reply; if the record or its registration number
 * is missing, it calls setVehicleInfo again, and the flags route that call to the second endpoint.
 * The flags and the detail map are shared across this chain, so one lookup should finish before
 * another starts on the same instance. getVehicleInfoUsingContactNumber first resolves a frame
 * number from a contact number and then enters the same chain.
 */
package com.norroren.tvsbuddy.bookservice;

import android.content.Context;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.ParseError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.norroren.tvsbuddy.R;
import com.norroren.tvsbuddy.onboarding.SendMail;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VehicleInfo {

    private Context mContext;
    private VehicleInfoListener callback;
    /**
     * Initial socket timeout in milliseconds for every request made here. It is passed to
     * DefaultRetryPolicy together with Volley's default retry count and backoff multiplier.
     */
    private int MY_SOCKET_TIMEOUT_MS = 3000;
    /**
     * Frame number of the most recent request. It appears only in the subject of the not-found
     * email.
     */
    private String vin = "";

    /**
     * Set by callApi1 and callApi2 as they build URLs. Once the first endpoint has been used,
     * setVehicleInfo picks the second; once the second has been called, parseJson stops falling
     * back.
     */
    private boolean isApi1Called = false;
    private boolean isApi2Called = false;
    boolean objectNull = true;
    /**
     * True when the first endpoint gave no usable record. In that case the second endpoint's date,
     * model and engine number are copied rather than skipped.
     */
    boolean isObjectNullUsingApi1 = false;

    /**
     * Accumulated result handed to the listener. getVehicleInfo assigns a fresh map, so a map
     * already delivered is not changed by a later lookup.
     */
    private Map<String,String> mVehicleInfo = new HashMap<>();

    public VehicleInfo(VehicleInfoListener callback, Context context) {
        this.callback = callback;
        mContext = context;
    }

    /**
     * Reads the first entry of VehicleDetails and either completes the lookup or requests the
     * second endpoint. Because the second endpoint is never followed by another request, a lookup
     * makes at most two requests.
     */
    private void parseJson(JSONObject jsonObject, final String frameNumber) {
        String registrationNumber;
        try {
            JSONArray jsonObjectArray = jsonObject.getJSONArray("VehicleDetails");
            final JSONObject innerJsonObject = jsonObjectArray.getJSONObject(0);
            objectNull = innerJsonObject == null;
            if (objectNull) {
                // The data is not availble in API1. Hit API2.
                if(!isApi2Called) {
                    isObjectNullUsingApi1 = true;
                    setVehicleInfo(frameNumber);
                }
            } else {
                // Details come from the first endpoint, or from the second only when the first had
                // none. Example: the first reply has a model but RegistrationNo "0". The second
                // request is then made with isObjectNullUsingApi1 still false, so the first
                // reply's model stays and only the registration number comes from the second
                // reply.
                if(!isApi2Called ||isObjectNullUsingApi1) {
                    final String dateofPurchase = innerJsonObject.getString("dateofpurchase");
                    final String model = innerJsonObject.getString("model");
                    final String engineNumber = innerJsonObject.getString("EngineNo");

                    mVehicleInfo.put("dateOfPurchase", String.valueOf(dateofPurchase));
                    mVehicleInfo.put("vehicleModel", model);
                    mVehicleInfo.put("engineNumber", engineNumber);
                }

                registrationNumber = innerJsonObject.getString("RegistrationNo");
                boolean regNotNull = !registrationNumber.equals("0") && registrationNumber != null;
                if (regNotNull) {

                } else {
                    // A "0" from the first endpoint triggers the second request and returns
                    // without calling back. From the second endpoint, "0" becomes "NA" so the
                    // lookup still completes.
                    if (!isApi2Called) {
                        setVehicleInfo(frameNumber);
                        return;
                    } else {
                        registrationNumber = "NA";
                    }
                }
                mVehicleInfo.put("registrationNumber", registrationNumber);
                // On this path the map holds frameNumber, dateOfPurchase, vehicleModel,
                // engineNumber and registrationNumber.
                callback.vehicleInfo(mVehicleInfo);
            }
        } catch (JSONException e) {
            // A missing key or malformed reply from the first endpoint falls back to the second.
            // From the second endpoint, it ends the lookup with a not-found toast,
            // vehicleInfoError and a feedback email naming the frame number and vin.
            if (!isApi2Called) {
                isObjectNullUsingApi1 = true;
                setVehicleInfo(frameNumber);
            } else {
                Toast.makeText(mContext, "This Chassis Number is not registered with TVS", Toast.LENGTH_SHORT).show();
                callback.vehicleInfoError();
                String email = mContext.getString(R.string.feedback_email_id);
                String message = "Vehicle details not found for entered registration number";
                String subject = "Vehicle Registration Number not found " + frameNumber + "\nVehicle Identification number is " + vin;
                sendEmail(email, subject, message);
            }
        }
    }

    /**
     * Marks the first endpoint as used and returns its URL without sending anything. The frame
     * number is upper-cased, so "ab12" becomes frameno=AB12. The concat calls bind to the path
     * literal before + joins it to the server base.
     */
    public String callApi1(String framenumber) {
        isApi1Called = true;
        String params = "frameno=" + framenumber.toUpperCase();
        String url = mContext.getString(R.string.booking_server_url) + "/NewServiceApp/getVehicleDetails"
                .concat(".jsp?").concat(params);
        return url;
    }

    /**
     * Works like callApi1 but for the second endpoint. After this runs, parseJson treats any
     * further gap as final.
     */
    public String callApi2(String framenumber) {
        isApi2Called = true;
        String params = "frameno=" + framenumber.toUpperCase();
        String url = mContext.getString(R.string.booking_server_url) + "/NewServiceApp1/getVehicleSaleDetails"
                .concat(".jsp?")
                .concat(params);
        return url;
    }

    /**
     * Sends one GET for the frame number: to the first endpoint if it has not been used yet,
     * otherwise to the second. A new request queue is created on each call and stopped in either
     * callback.
     */
    private void setVehicleInfo(String framenumber) {
        vin = framenumber;
        mVehicleInfo.put("frameNumber", framenumber);
        RequestQueue queue = Volley.newRequestQueue(mContext);
        String url;
        if (!isApi1Called) {
            url = callApi1(framenumber);
        } else {
            url = callApi2(framenumber);
        }

        JsonObjectRequest req = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        queue.stop();
                        parseJson(response, framenumber);
                    }
                }, new Response.ErrorListener() {
            // Maps the Volley error subclass to a toast message and reports
            // vehicleConnectionError. It does not fall back to the other endpoint.
            @Override
            public void onErrorResponse(VolleyError error) {
                queue.stop();
                String message = null;
                if (error instanceof NetworkError) {
                    message = "Cannot connect to Internet...Please check your connection!";
                } else if (error instanceof ServerError) {
                    message = "Problem occurred during fetching your vehicle information from the server. Please try again after some time!!";
                } else if (error instanceof AuthFailureError) {
                    message = "Cannot connect to Internet...Please check your connection!";
                } else if (error instanceof ParseError) {
                    message = "Parsing error! Please try again after some time!!";
                } else if (error instanceof TimeoutError) {
                    message = "Connection TimeOut! Please check your internet connection.";
                }
                Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
                callback.vehicleConnectionError();
            }
        });

        req.setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(req);
    }

    /**
     * Entry point for a frame number. Clearing the flags and the map lets a reused instance start
     * again from the first endpoint.
     */
    public void getVehicleInfo(String framenumber) {
        isApi1Called = false;
        isApi2Called = false;
        isObjectNullUsingApi1 = false;
        mVehicleInfo = new HashMap<>();

        setVehicleInfo(framenumber);

    }

    /**
     * Resolves the frame number registered to a contact number, then runs the normal lookup with
     * it, reusing the same listener.
     */
    public void getVehicleInfoUsingContactNumber(String contactNumber) {

        RequestQueue queue = Volley.newRequestQueue(mContext);
        String params;
        String url;
        params = "contactno=" + contactNumber;
        url = mContext.getString(R.string.booking_server_url) + "/NewServiceApp/getRegisteredFrameNo"
                .concat(".jsp?").concat(params);
        JsonObjectRequest req = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        queue.stop();
                        try {
                            JSONArray jsonObjectArray = response.getJSONArray("FrameNoDetails");
                            final JSONObject innerJsonObject = jsonObjectArray.getJSONObject(0);
                            String frameNumberContainer = innerJsonObject.getString("frameno");
                            // Drops the first character and the last two; a 10-character value
                            // keeps its characters at indexes 1 to 7. A value shorter than three
                            // characters throws StringIndexOutOfBoundsException, which is caught
                            // below.
                            String frameNumber = frameNumberContainer.substring(1,frameNumberContainer.length()-2);
                            getVehicleInfo(frameNumber);

                        } catch ( JSONException | StringIndexOutOfBoundsException e) {
                            Toast.makeText(mContext, "This contact number is not registered with TVS", Toast.LENGTH_SHORT).show();
                            callback.vehicleInfoError();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                queue.stop();
                String message = null;
                if (error instanceof NetworkError) {
                    message = "Cannot connect to Internet...Please check your connection!";
                } else if (error instanceof ServerError) {
                    message = "Problem occurred during fetching the vehicle information from the server. Please try again after some time!!";
                } else if (error instanceof AuthFailureError) {
                    message = "Cannot connect to Internet...Please check your connection!";
                } else if (error instanceof ParseError) {
                    message = "Parsing error! Please try again after some time!!";
                } else if (error instanceof TimeoutError) {
                    message = "Connection TimeOut! Please check your internet connection.";
                }
                Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
                callback.vehicleConnectionError();
            }
        });

        req.setRetryPolicy(new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(req);
    }

    /**
     * Sends the feedback mail through SendMail only when all three parts are non-null; otherwise
     * it only shows a toast.
     */
    private void sendEmail(String email, String subject, String message) {
        //Creating SendMail object
        if (email != null && subject != null && message != null) {
            SendMail sm = new SendMail(mContext, email, subject, message);
            //Executing sendmail to send email
            sm.execute();
        } else {
            Toast.makeText(mContext, "Either reciepient email, subject, or message is null", Toast.LENGTH_SHORT).show();

        }
    }
}
