/*
 * Shows the summary of a finished ride: distance, duration, top speed, trip photo, a route map, a
 * badge and an overlay of missed calls. The "Caller" intent extra picks the start path. A trip
 * from history is loaded through TripHistoryDAL. A trip from the service is read from intent
 * extras. A stop from TripProgress goes to RideStateManager.stopTrip. Route coordinates travel in
 * the static lists AppConstants.latitudes and longitudes, which onMapReady, handleMapWithPlot and
 * saveTripHistory all read. Once the map is drawn, saveTripHistory inserts the trip row and then
 * updates it by tripId. Sharing renders the screen to a PNG and passes it on through FileProvider.
 */
package com.norroren.tvsbuddy.trip;

import android.Manifest;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.norroren.tvsbuddy.ImageUploadFragment;
import com.norroren.tvsbuddy.ImageUploadListener;
import com.norroren.tvsbuddy.MainActivity;
import com.norroren.tvsbuddy.R;
import com.norroren.tvsbuddy.common.AppConstants;
import com.norroren.tvsbuddy.common.ImageUploader;
import com.norroren.tvsbuddy.db.SQLLiteHelper;
import com.norroren.tvsbuddy.utils.ChangeIntentToDashboard;
import com.norroren.tvsbuddy.utils.RideStateManager;
import com.norroren.tvsbuddy.utils.TripSummaryMapHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Trip values are kept as display-ready strings. tripId stays null until the first saveTripHistory
 * call inserts a row, and after that it keys every update.
 */
public class TripSummaryActivity extends FragmentActivity implements
		GoogleMap.OnMyLocationButtonClickListener, OnMapReadyCallback,
		TripMapListener, ImageUploadListener {

	/**
	 * Request code for the storage permission request. It is distinct from codes 7 (reading a
	 * picked photo) and 1 (placing a call), which onRequestPermissionsResult also handles.
	 */
	public static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 0x7B;
	/**
	 * Both thresholds are used only by computeBadge and are compared with a strict greater-than.
	 * Speed is in kmph and distance in kilometres, so a trip at exactly 80 kmph does not count as
	 * fast.
	 */
	private static final int SPEED_THRESHOLD_FOR_BADGE = 80;
	private static final int DIST_THRESHOLD_FOR_BADGE = 40;
	private String tripStartLocation;
	private String tripEndLocation;
	private String tripDistance;
	/**
	 * Display form of the distance with its unit. tripDistance holds the value that is stored in
	 * the database and parsed by computeBadge.
	 */
	private String tripDistance_withUnits;
	private String tripDuration;
	private String tripTopSpeed;
	/**
	 * Null or empty makes saveTripHistory insert a new row; otherwise it updates the row with this
	 * id.
	 */
	private String tripId;
	private String tripDate; 
	/**
	 * When true, the map area shows the stored snapshot image instead of the live map, and sharing
	 * captures the screen without asking the map for a new snapshot.
	 */
	private Boolean favourite = false;
	
	/**
	 * Names read back through readBitmapFromLocalStore. Null or empty means no custom picture or
	 * stored map image.
	 */
	private String tripPicLoc;
	private String tripMapLoc;
	/**
	 * Set in onActivityResult and read by loadImage, possibly later, after the read permission is
	 * granted under request code 7.
	 */
	Uri imageURI;
	
	GoogleMap mMap;
	
	CallLogAdapter logAdapter; 
	
	FrameLayout fullLogOverlay;
	FragmentManager fragmentManager;
	
	/**
	 * Becomes true only in handleMapWithPlot, once a path has been drawn from coordinates.
	 */
	private Boolean plotted = false;
	private TripData tripdata;
	TripHistoryDAL tripHistoryDAL;
	SQLLiteHelper sqlLiteHelper;
	SupportMapFragment mapFragment;
	ProgressDialog progressBar;
	ProgressDialog shareProgressDialog;
	TripSummaryMapHelper tripSummaryMapHelper;
	Geocoder geocoder;
	SharedPreferences sharedPref; // 0 - for private mode
	SharedPreferences.Editor editor;
	Bitmap googleMapScreenshotBitmap;
	String googleMapScreenshotFilePath;
	File tripSummary;
	ImageView tripMapImageView;
	Button favbutton;
	/**
	 * Set by callBack and read by placeCall, which may run after the CALL_PHONE permission result
	 * arrives.
	 */
	String placeCallNumber = "";
	/**
	 * Row dimmed by callBack. onActivityResult restores its alpha when the call activity (request
	 * code 1) returns.
	 */
	View currentSelectedRow;
	
	/**
	 * Holds at most the first two entries of the full list, filled in setMissedCallOverlay.
	 */
	List<CallLog> missedCallLogsShortList = new ArrayList<CallLog>();	
	List<CallLog> missedCallLogsFullList = new ArrayList<CallLog>();
	 
	/**
	 * The fullscreen window flag is set before the content view is attached.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Hide the status bar.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.trip_summary);
		geocoder = new Geocoder(getApplicationContext(),
				Locale.getDefault());
		sharedPref = getSharedPreferences(
				"com.norroren.tvsbuddy.locationFile", Context.MODE_PRIVATE);
		editor = sharedPref.edit();
		tripHistoryDAL = new TripHistoryDAL(this);
		fullLogOverlay = (FrameLayout)findViewById(R.id.missedCallOverlay);
		favbutton = (Button)findViewById(R.id.fav_button);
		// Try to obtain the map from the SupportMapFragment.
		mapFragment = ((SupportMapFragment) getSupportFragmentManager()
				.findFragmentById(R.id.map));
		tripMapImageView = (ImageView)findViewById(R.id.trip_summary_map);
		// SQLLite helper for fetching trip history details
		sqlLiteHelper = new SQLLiteHelper(this);

		Intent intent = getIntent();
		// String activity name from where the intent is invoked from
		String callerActivity = intent.getStringExtra("Caller");

		// Shown before any map work starts. handleMapWithPlot or handleMapError hides it.
		progressBar = new ProgressDialog(this);
		progressBar.setCancelable(true);
		progressBar.setMessage("Plotting your trip ...");
		progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressBar.setProgress(0);
		progressBar.setMax(100);
		// Shown by shareTripSummary and cancelled in openShareImageDialog once the share chooser
		// opens or the image could not be written.
		shareProgressDialog = new ProgressDialog(this);
		shareProgressDialog.setMessage("Opening share options");

		// A missing or unrecognised Caller value loads no trip data and requests no map.
		if (callerActivity != null) {
			// The history path runs only when the map fragment exists, because
			// setTripDataFromHistory shows or hides its view.
			if (callerActivity.equals("TripHistory")) {
				// Its the map fragment
				if (mapFragment != null) {
					Log.d("From hist", "Came here from trip history");
					// launched from trip history
					setTripDataFromHistory(intent);
				}
			} else if (callerActivity.equals("Trip Service")) {
				// fetching locations from trip service
				 System.out.println("Trip Summary activity from service");
				 progressBar.show();
				 // Missed calls are fetched and shown first, and then the trip fields are filled
				 // from the intent and pushed to the views.
				 setMissedCallOverlay();
				 setTripDataFromService(intent);
				 setViewsWithTripData();
				 // getMapAsync leads to onMapReady, which draws the path or reports an error.
				 mapFragment = ((SupportMapFragment) getSupportFragmentManager()
						.findFragmentById(R.id.map));
				mapFragment.getMapAsync(this);
			}else if(callerActivity.equals("TripProgress")){
				// Launched from trip progress(Stop trip was clicked)
				progressBar.show();
				// The TripProgress path only shows the progress dialog and hands the stop to
				// RideStateManager, passing this activity and the shared preferences editor; this
				// method loads no data itself.
				RideStateManager.stopTrip(editor, this, geocoder);
				
				
			}
		}
	}



	/**
	 * sets badge image and text in the trip summary last section.
	 * badges - Fierce, Turbo , Endurance, Resolute
	 */
	private void setBadge() {
		// compute trip top speed and distance to assign a badge
		
		String badge = computeBadge();
		// computeBadge returns one of the four constants below, so each result selects an image.
		// Any other string would leave the image unchanged.
		TextView badgeText = (TextView) findViewById(R.id.badgeText);
		ImageView badgeImage = (ImageView) findViewById(R.id.badgeImage);
		badgeText.setText("You just earned a " + badge + " badge");
		if (badge.equals(AppConstants.BADGE_FIERCE)){
			badgeImage.setImageDrawable(getResources().getDrawable(R.drawable.fierce_white));
		}else if(badge.equals(AppConstants.BADGE_ENDURANCE)){
			badgeImage.setImageDrawable(getResources().getDrawable(R.drawable.endurance_white));
		}else if(badge.equals(AppConstants.BADGE_RESOLUTE)){
			badgeImage.setImageDrawable(getResources().getDrawable(R.drawable.resolute_white));
		}else if(badge.equals(AppConstants.BADGE_TURBO)){
			badgeImage.setImageDrawable(getResources().getDrawable(R.drawable.turbo_white));
		}
		
	
	}

	

	/**
	 * Renders a view into a new ARGB bitmap of its current size, so the view must already be laid
	 * out; Bitmap.createBitmap throws for a zero width or height. A white fill is used when the
	 * view has no background, so the saved PNG has no transparent areas.
	 */
	public static Bitmap getBitmapFromView(View view) {
		// Define a bitmap with the same size as the view
		Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(),
				view.getHeight(), Bitmap.Config.ARGB_8888);
		// Bind a canvas to it
		Canvas canvas = new Canvas(returnedBitmap);
		// Get the view's background
		Drawable bgDrawable = view.getBackground();
		if (bgDrawable != null)
			// has background drawable, then draw it on the canvas
			bgDrawable.draw(canvas);
		else
			// does not have background drawable, then draw white background on
			// the canvas
			canvas.drawColor(Color.WHITE);
		// draw the view on the canvas
		view.draw(canvas);
		// return the bitmap
		return returnedBitmap;

	}

	  /**
	   * Resolves the name in the app's private files directory. A missing file is logged and gives
	   * null, and BitmapFactory also returns null for data it cannot decode. Callers wrap the
	   * result in a BitmapDrawable without checking it.
	   */
	  private Bitmap readBitmapFromLocalStore(Context context, String fileName) {
	        File filePath = context.getFileStreamPath(fileName);
	        Bitmap bitmap  = null;
	        FileInputStream fi;
	        try {
	            fi = new FileInputStream(filePath);
	             bitmap = BitmapFactory.decodeStream(fi);
	           
	        } catch (FileNotFoundException e) {
	    		e.printStackTrace();
	    	}
	       return bitmap;
	    }
	


	/**
	 * Captures the whole summary screen for sharing. The close button, the change-image button and
	 * the last section are hidden while parent is drawn and shown again right after. For a
	 * non-favourite trip with a snapshot, the live map view is removed from the layout and the
	 * snapshot is painted on the screenshot view in its place. The live map view is not put back
	 * in this method.
	 */
	public void openShareImageDialog(Bitmap bitmapImage) {
		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.tvs_summary_screen);
		ViewGroup parent = (ViewGroup) linearLayout.getParent();
		View lastsection = parent.findViewById(R.id.trip_summary_last_section);
		// hide the controls so they are left out of the captured image
		lastsection.setVisibility(View.INVISIBLE);
		View closebutton = parent.findViewById(R.id.trip_summary_close_button);
		closebutton.setVisibility(View.INVISIBLE);
		View changeImageBtn = parent.findViewById(R.id.changeImageBtn);
		changeImageBtn.setVisibility(View.INVISIBLE);
		View actualMap = findViewById(R.id.map);
		if(!favourite){
		
			if(bitmapImage != null){
			View mapView  = findViewById(R.id.trip_summary_map_screenshot);
			parent.removeView(actualMap);
			BitmapDrawable mapDrawable = new BitmapDrawable(getResources(), bitmapImage);
			mapView.setBackground(mapDrawable);
			}
			
		}
	
		Bitmap fullImage = getBitmapFromView(parent);
		lastsection.setVisibility(View.VISIBLE);
		closebutton.setVisibility(View.VISIBLE);
		changeImageBtn.setVisibility(View.VISIBLE);
		
		try {
			// An empty path means the temp file could not be created or written.
			String localAbsoluteFilePath = saveImageLocally(fullImage);

			if (!localAbsoluteFilePath.equals("")) {

				Intent shareIntent = new Intent(Intent.ACTION_SEND);

				// The absolute path is parsed to a Uri only to read back the same path. The share
				// itself uses a content Uri from FileProvider, whose authority string must match
				// the provider declared for the app.
				Uri photoUri = Uri.parse(localAbsoluteFilePath);

				
				File file = new File(photoUri.getPath());  
				 Log.d("TAG", "file path: " + file.getPath());
				 Uri fileUri = FileProvider.getUriForFile(this, "com.myfileprovider", new File(photoUri.getPath()));
			
				// The chooser opens only if the written file exists; the stream extra and the
				// image/png type let the receiving app read the PNG.
				if (file.exists()) {
					shareProgressDialog.cancel();
					 shareIntent.setData(fileUri);
					shareIntent.setType("image/png");
					shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
					startActivity(Intent.createChooser(shareIntent, "Share your trip summary with"));
				}
			} else {
				Log.d("TAG", "file path: empty");
				shareProgressDialog.cancel();
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
			Log.e("tag", e.getMessage(), e);
		}


	}

	/**
	 * Requests read and write external storage together under REQUEST_ID_MULTIPLE_PERMISSIONS.
	 * When both are already granted, sharing goes ahead at once.
	 */
	public void checkForPermissions(){
		String[] PERMISSIONS = {
			    Manifest.permission.READ_EXTERNAL_STORAGE,
			    Manifest.permission.WRITE_EXTERNAL_STORAGE,
			};

		 //bring permission dialog
			if (!hasPermissions(this, PERMISSIONS)) {
			    ActivityCompat.requestPermissions(this, PERMISSIONS, REQUEST_ID_MULTIPLE_PERMISSIONS );
			} else {
				shareTripSummaryActions();
			        // code you want to execute if you have the permissions already
			}
	}
	public void shareTripSummary(View view) {

		// Shown first: a favourite is shared at once and cancels the dialog itself.
		shareProgressDialog.show();
		// The runtime check is done only on API levels above LOLLIPOP_MR1, where permissions are
		// granted at run time.
		if(shouldAskPermission())
			checkForPermissions();
		else shareTripSummaryActions();
		
		
	}

	/**
	 * Returns true only when every listed permission is granted; an empty list gives true.
	 */
	public static boolean hasPermissions(Context context, String... permissions) {
	    for (String permission : permissions) {
	        if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
	            return false;
	        }
	    }
	    return true;
	}
	 /**
     * checking if the API version to use app permissions are higher than Marsh mallow or not
     * @return true or false Boolean value telling if it higher than marsh mallow or not
     */
    private boolean shouldAskPermission() {

        //need permission if SDK version is more than or equal to 'M'
        return (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1);

    }
    
    /**
     * Both buttons share one listener, which tells them apart by the which argument (positive asks
     * again, negative gives up).
     */
    private void showDialogOK(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton("Ask again", okListener)
                .setNegativeButton("I'm sure", okListener)
                .create()
                .show();
    }
    

	/**
	 * Codes 7 and 1 run their actions without reading grantResults. placeCall checks CALL_PHONE
	 * again itself; loadImage performs no such check.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
	    System.out.print("Request permission result"+ requestCode);
	    if(requestCode == 7){ // load image 
	    	loadImage();
	    }else if(requestCode == 1){// place call
	    	placeCall();
	    }else if (requestCode == REQUEST_ID_MULTIPLE_PERMISSIONS) { //share
		switch (requestCode) {
	        case REQUEST_ID_MULTIPLE_PERMISSIONS: {
	        	// Initialize the map with both permissions
	        	 Map<String, Integer> perms = new HashMap<String, Integer>();  
	            perms.put(Manifest.permission.READ_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
	            perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
	            // Fill with results
	            if (grantResults.length > 0) {
	                // permissions and grantResults come from the same request, so index i matches
	                // in both.
	                for (int i = 0; i < permissions.length; i++)
	                    perms.put(permissions[i], grantResults[i]);
	                // Check for permissions
	                if (perms.get(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
	                        && perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
	                	
	                	// permissions are granted, do the share related things here
	                	
	                	shareTripSummaryActions();
	                	
	                	
	                } else {
	                    // Permission Denied
	                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE) ||
	                    ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
	                        // A rationale is offered only while the system still allows asking
	                        // again; once "never ask again" is set, the else branch leaves the
	                        // screen.
	                        showDialogOK("Storage Permission required for this feature",
	                                new DialogInterface.OnClickListener() {  //dialog ask user for permissions
	                                    @Override
	                                    public void onClick(DialogInterface dialog, int which) {
	                                        // Negative leaves for the dashboard; positive calls
	                                        // checkForPermissions, which issues a new request and
	                                        // returns here with the new result.
	                                        switch (which) {
	                                            case DialogInterface.BUTTON_NEGATIVE: // refuse to grant permissions
	                                            	navigateAway();
	                                                break;
	                                            case DialogInterface.BUTTON_POSITIVE: // ask again to grant permissions
	                                                checkForPermissions();
	                                                break;
	                                        }
	                                    }
	                                });
	                    } else {
	                    	//user selects - never ask again(refused to grant permissions), so navigate away
	                    	navigateAway();
	                        

	                       
	                    }
	                   
	                }
	            }
	        }
		}
	    }
	    
	    

	}
	
	/**
	 * Tells the user how to enable storage access, then switches to the dashboard activity.
	 */
	private void navigateAway(){
		Toast.makeText(this, "Please go to settings and enable storage permissions to use this feature", Toast.LENGTH_LONG).show();
		ChangeIntentToDashboard intentchange = new ChangeIntentToDashboard();
        intentchange.onChangeIntentToDashboard(this, MainActivity.class);
        
        
        
	}

	/**
	 * Writes PNG data at quality 90 into the file from getOutputMediaFile. It returns "" only when
	 * no file could be named; after a write error the path is still returned.
	 */
	private String storeImage(Bitmap image) {
		File pictureFile = getOutputMediaFile();
		if (pictureFile == null) {
			Log.d("TAG",
					"Error creating media file, check storage permissions: ");
			return "";
		}
		try {
			FileOutputStream fos = new FileOutputStream(pictureFile);
			image.compress(Bitmap.CompressFormat.PNG, 90, fos);
			fos.close();
		} catch (FileNotFoundException e) {
			Log.d("TAG", "File not found: " + e.getMessage());
		} catch (IOException e) {
			Log.d("TAG", "Error accessing file: " + e.getMessage());
		}
		return pictureFile.getPath();

	}

	/**
	 * The app-named folder under external storage is created on demand, and null means it could
	 * not be made. The timestamp has minute resolution, so two images saved within the same minute
	 * get the same name, for example MI_<ddMMyyyy>_1405.jpg, and the second overwrites the first.
	 */
	private File getOutputMediaFile() {
		File mediaStorageDir = new File(Environment.getExternalStorageDirectory()
				+ "/Android/data/"
				+ getApplicationContext().getPackageName()
				+ "/Files");

		
		if (!mediaStorageDir.exists()) {
			if (!mediaStorageDir.mkdirs()) {
				return null;
			}
		}

		String timeStamp = new SimpleDateFormat("ddMMyyyy_HHmm")
				.format(new Date());

		String mImageName = "MI_" + timeStamp + ".jpg";
		// create a file to write bitmap data
		return new File(mediaStorageDir.getPath() + File.separator
				+ mImageName);
	}

	private String saveImageLocally(Bitmap _bitmap) {
		String root = Environment.getExternalStorageDirectory().toString();
		// mkdirs' result is not checked; if the folder is missing, createTempFile throws and the
		// method returns "".
		File myDir = new File(root + "/IRIDE");
		if (!myDir.exists()) {
			myDir.mkdirs();
		}
		File outputFile = null;
		try {
			// createTempFile gives each share image a unique name under the IRIDE folder. If it
			// or the write fails, the empty path tells the caller that nothing can be shared.
			outputFile = File.createTempFile("tmp",".png",myDir);
		} catch (IOException e1) {
			e1.printStackTrace();
			return "";
		}
	
		// Any write failure returns "", even though the empty temp file already exists.
		try {
			FileOutputStream out = new FileOutputStream(outputFile);
			_bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
			out.close();
		} catch (Exception e) {
			return "";
		}

		return outputFile.getAbsolutePath();
	}

	/**
	 * Loads a stored trip by the TRIP_ID extra. A null row leaves the screen unfilled. FAVOURITE
	 * is stored as the strings "true" or "false"; any other value does nothing. A favourite shows
	 * its saved map image and never requests the live map, so mMap stays null. A non-favourite
	 * rebuilds the shared coordinate lists and then requests the map.
	 */
	private void setTripDataFromHistory(Intent intent) {
		TripData tripdata = tripHistoryDAL
				.fetchTripHistory(intent.getStringExtra("TRIP_ID"));
		
		if (tripdata != null) {
			this.tripId = tripdata.getTripId();
			if(tripdata.getFavourite().equals("true")){
				Log.d("setting", "Setting favourite trip");
				this.favourite = true;
				favbutton.setBackground(getResources().getDrawable(R.drawable.delete_circle));
				mapFragment.getView().setVisibility(View.INVISIBLE);
				tripMapImageView.setVisibility(View.VISIBLE);
				setTripData(tripdata);
			}
			else if(tripdata.getFavourite().equals("false")){
				String latitudesString = tripdata.getTripLatitudes();
				String longitudesString = tripdata.getTripLongitudes();
				System.out.println("latitudesString"+latitudesString);
				System.out.println("longitudesString"+longitudesString);
				try { 
						ArrayList<Double> lats = new ArrayList<Double>();
						ArrayList<Double> longs = new ArrayList<Double>();
						// Parses the JSON shape written by saveTripHistory. The parsed lists
						// replace the shared coordinates that onMapReady and handleMapWithPlot
						// read.
						JSONObject latitudesJson = new JSONObject(latitudesString);
						JSONObject longitudesJson = new JSONObject(longitudesString);
						JSONArray latitudes = latitudesJson.optJSONArray("latitudes");
						JSONArray longitudes = longitudesJson.optJSONArray("longitudes");
						System.out.println("latitudes"+latitudes.length());
						System.out.println("logi"+longitudes.length());
						if (latitudes != null) {
						   for (int i=0;i<latitudes.length();i++){
							   lats.add((Double)latitudes.get(i));
						   } 
						}
						if (longitudes != null) {
							   for (int i=0;i<longitudes.length();i++){
								   longs.add((Double)longitudes.get(i));
							   } 
							}
						AppConstants.latitudes = lats;
				        AppConstants.longitudes = longs;
				
					}
					catch (JSONException e) {
				        e.printStackTrace();
				    }
				mapFragment.getView().setVisibility(View.VISIBLE);
				tripMapImageView.setVisibility(View.INVISIBLE);
				System.out.println(" AppConstants.latitudes ="+AppConstants.latitudes.size());
				System.out.println(" AppConstants.longitudes ="+AppConstants.longitudes.size());
				// For plotted trips, setTripData adds "kms" to the stored kilometre value;
				// unplotted ones are shown as stored.
				if(tripdata.getPlotted().equals("true")){
					// When trip is plotted, set data and map
					Log.d("setting", "Setting plotted trip");
					favourite = false;
					progressBar.show();
					setTripData(tripdata);
					mapFragment = ((SupportMapFragment) getSupportFragmentManager()
							.findFragmentById(R.id.map));
					
					mapFragment.getMapAsync(this);
				}
				else {
					Log.d("setting", "Setting non plotted trip");
					// when trip is non plotted
					progressBar.show();
					setTripDataNonPlotted(tripdata);
					mapFragment = ((SupportMapFragment) getSupportFragmentManager()
							.findFragmentById(R.id.map));
					mapFragment.getMapAsync(this);
					
				}
			}
		}
	}
	
	/**
	 * Appends "kms" to this.tripDistance when it holds plain kilometres. A trip stored unplotted
	 * keeps the distance with the unit the ride engine gave it ("1.9m", "1.5kms"), which is
	 * returned as it is. A null value throws.
	 */
	private String appendUnitstoTripDistance() {
		// The regex must match the whole string, so it is true only when the value ends in a
		// lowercase letter. For example, "1.5kms" passes through unchanged, while "12" is parsed
		// and becomes "12.0kms".
		if (this.tripDistance.matches(".*[a-z]")) {
			return this.tripDistance;
		}
		double dist = Double.valueOf(this.tripDistance);
		return String.valueOf(dist)+"kms";
	}
	/**
	 * Takes metres and rounds to one decimal. Above 1000 it converts to kilometres: 2345 gives
	 * round(23.45)=23, so "2.3kms". Otherwise it stays in metres: 850.26 gives round(8502.6)=8503,
	 * so "850.3m". Exactly 1000 gives "1000.0m". Double.valueOf throws for text that is not
	 * numeric.
	 */
	private String appendUnitstoTripDistance(String tripDistance) {
		
		double dist = Double.valueOf(tripDistance);
		String result;
		if(dist > 1000){
			dist = Math.round(dist / 1000 * 10)/10.0;
			result = String.valueOf(dist)+"kms";
		}else{
			dist = Math.round(dist * 10)/10.0;
			result = String.valueOf(dist)+"m";
		}
		return result;
	}

	/**
	 * Fills the fields from the extras the trip service sent. A missing duration extra becomes
	 * "nullmins". There is no photo or map image yet. The date is the moment the summary opens,
	 * formatted dd-MMM-yyyy in the default locale.
	 */
	private void setTripDataFromService(Intent intent) {

		Date now = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy");
		tripStartLocation = intent.getStringExtra("TRIP_START_LOC");
		tripEndLocation = intent.getStringExtra("TRIP_END_LOC");
		tripDuration = intent.getStringExtra("TRIP_DURATION")+"mins";
		tripDistance = intent.getStringExtra("TRIP_DISTANCE");
		//Do not append units from here
		tripDistance_withUnits = tripDistance;
		tripTopSpeed = intent.getStringExtra("TRIP_TOP_SPEED");
		tripPicLoc = "";
		tripMapLoc = "";
		tripDate = sdf.format(now);
		
	}
	/**
	 * No overlay is added when there are no missed calls. With one call the short list holds it;
	 * with more, only the first two.
	 */
	private void setMissedCallOverlay() {
		missedCallLogsFullList = fetchAllMissedCalls(); 
		missedCallLogsShortList.clear();
		if( missedCallLogsFullList == null || missedCallLogsFullList.size() == 0)
			return;
		
		if( missedCallLogsFullList.size() == 1){
			missedCallLogsShortList.add(missedCallLogsFullList.get(0));
		}else{
			for(int i = 0; i < 2; i++){
				missedCallLogsShortList.add(missedCallLogsFullList.get(i));
			}
		}
		
		showCallLogOverlay(missedCallLogsFullList);
		
	}

	/**
	 * Reads lat_long.txt from the assets, one "latitude,longitude" pair per line. The shared lists
	 * are replaced only after the whole file is read. A line without a comma or with a non-numeric
	 * part throws an unchecked exception out of the method.
	 */
	public void readLatLong(){
		ArrayList<Double> latitudes = new ArrayList<Double>();
		ArrayList<Double> longitudes = new ArrayList<Double>();
		BufferedReader reader = null;
		AssetManager assetManager = getAssets();
		System.out.println("reading lat and long");
		try {
			reader = new BufferedReader(
					new InputStreamReader(assetManager.open("lat_long.txt")));
			String line;
	        while ((line = reader.readLine()) != null) {
	           latitudes.add(Double.valueOf(line.split(",")[0]));
               longitudes.add(Double.valueOf(line.split(",")[1]));
	        }
	       
	        AppConstants.latitudes = latitudes;
	        AppConstants.longitudes = longitudes;
	        
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onMapReady(GoogleMap map) {
		// The location-button listener is registered before the location layer is enabled.
		mMap = map;
		mMap.setOnMyLocationButtonClickListener(this);
		enableMyLocation();

		// The path is drawn only when coordinates exist. With an empty list no helper is created
		// and the trip is saved unplotted through handleMapError.
		if (AppConstants.latitudes != null && AppConstants.latitudes.size() > 0) {
			tripSummaryMapHelper = new TripSummaryMapHelper(this, map);
			tripSummaryMapHelper.drawPath();
		} else {
			Toast.makeText(this,
					"Trip summary could not be derived due to poor GPS connection",
					Toast.LENGTH_SHORT).show();
			handleMapError("Trip summary could not be derived due to poor GPS connection");
		}
	}
	
	/**
	 * The shared AppConstants.ROUTE_SAVED flag decides whether the views refresh; the routeSaved
	 * argument is not read.
	 */
	public void routeSavedNotification(boolean routeSaved){
		// after map route is saved, refresh the views with the trip data
		if(AppConstants.ROUTE_SAVED){
			try {
		        setViewsWithTripData();
		        
			} catch (Exception e) { 
			    Log.d("Main thread interupted", "");
			 }
			

		}
		
	}
	/**
	 * Returning false lets the map keep its default behaviour of moving the camera to the user's
	 * location.
	 */
	@Override
	public boolean onMyLocationButtonClick() {
		
		Toast.makeText(this, "MyLocation button clicked", Toast.LENGTH_SHORT)
				.show();
		return false;
	}

	public void enableMyLocation() {

		// Without a location permission the location layer stays off; enabling it would throw.
		if (ContextCompat.checkSelfPermission(this,
				Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
				&& ContextCompat
						.checkSelfPermission(this,
								Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			return;
		}

		mMap.setMyLocationEnabled(true);

	}
	/**
	 * Adds a new fragment into the missedCallOverlay container through the platform
	 * FragmentManager. This is a different manager from the support one that holds the map and the
	 * image picker.
	 */
	public void showCallLogOverlay(List<CallLog> missedCallLogs) {
		// passing the call logs
		
		System.out.println("Lets show the overlay"+missedCallLogs.size());
	    Log.d("Calling ", "Calling overlay");
		MissedCallOverLayFragment missedCallOverLayFragment = new MissedCallOverLayFragment();
		missedCallOverLayFragment.setMissedCallLogs(missedCallLogs);
		fragmentManager = getFragmentManager();
         fragmentManager.beginTransaction().add(R.id.missedCallOverlay, missedCallOverLayFragment).commit();
	}

    /**
     * A button labelled "View Less" collapses the list; any other label expands it. Each tap
     * replaces the overlay with a new fragment built from the full list.
     */
    public void expandCallLogs(View view){
    	System.out.println("'Inside expand call logs");
    	
    	if( ((Button)view).getText().toString().equals("View Less")){
    		
    		MissedCallOverLayFragment missedCallOverLayFragment = new MissedCallOverLayFragment();
    		missedCallOverLayFragment.setMissedCallLogs(missedCallLogsFullList);
    		missedCallOverLayFragment.setExpanded(false);
    		fragmentManager = getFragmentManager();
            fragmentManager.beginTransaction().replace(R.id.missedCallOverlay, missedCallOverLayFragment).commit();
    	}else{
    		
    		MissedCallOverLayFragment missedCallOverLayFragment = new MissedCallOverLayFragment();
    		missedCallOverLayFragment.setMissedCallLogs(missedCallLogsFullList);
    		missedCallOverLayFragment.setExpanded(true);
    		fragmentManager = getFragmentManager();
            fragmentManager.beginTransaction().replace(R.id.missedCallOverlay, missedCallOverLayFragment).commit();
    	}
    }
	
    /**
     * Only hides the container; the fragment inside stays attached.
     */
    public void closeOverlay(View view){
		this.fullLogOverlay.setVisibility(View.GONE);
		System.out.println("Closing overlay");
		
		
	}

	/**
	 * Binds the given logs to the missed_call_logger list with a vertical linear layout.
	 */
	private void addDataToCallLogRecyclerView(List<CallLog> callLogs) {
		// specify an adapter
		logAdapter = new CallLogAdapter(callLogs);
		RecyclerView recyclerView = (RecyclerView) findViewById(R.id.missed_call_logger);
		 RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
		 recyclerView.setLayoutManager(mLayoutManager);
		 recyclerView.setItemAnimator(new DefaultItemAnimator());
		 recyclerView.setAdapter(logAdapter);
		
		
	}

	/**
	 * tripDistance must be assigned before the no-argument appendUnitstoTripDistance runs, because
	 * that method reads the field.
	 */
	private void setTripData(TripData tripdata) {
		this.tripId = tripdata.getTripId();
		
		System.out.println("tripId values"+this.tripId);
		this.tripPicLoc = tripdata.getTripPicLoc();
		this.tripMapLoc = tripdata.getTripMapLoc();
		this.tripStartLocation = tripdata.getTripStartLocation();
		this.tripEndLocation = tripdata.getTripEndLocation();
		this.tripDate = tripdata.getTripDate();
		this.tripDistance = tripdata.getTripDistance();
		this.tripDistance_withUnits = appendUnitstoTripDistance();
		this.tripDuration = tripdata.getTripDuration();
		this.tripTopSpeed = tripdata.getTripTopSpeed();

		setViewsWithTripData();

	}

	/**
	 * The display distance is the stored value as it is, with no unit handling.
	 */
	private void setTripDataNonPlotted(TripData tripdata) {
		this.tripId = tripdata.getTripId();
		System.out.println("tripId values"+this.tripId);
		this.tripPicLoc = tripdata.getTripPicLoc();
		this.tripMapLoc = tripdata.getTripMapLoc();
		this.tripStartLocation = tripdata.getTripStartLocation();
		this.tripEndLocation = tripdata.getTripEndLocation();
		this.tripDate = tripdata.getTripDate();
		this.tripDistance = tripdata.getTripDistance();
		this.tripDistance_withUnits = tripDistance;
		this.tripDuration = tripdata.getTripDuration();
		this.tripTopSpeed = tripdata.getTripTopSpeed();
		setViewsWithTripData();
	}

	private void setViewsWithTripData() {
		Log.d("SetViews", "Set views with trip data");
		ImageUploader imageUploader = new ImageUploader();
		imageUploader.getScreenDimension(this);
		ImageView tripPic = (ImageView) findViewById(R.id.trip_pic);
		ImageView tripMapPic = (ImageView) findViewById(R.id.trip_summary_map);
		TextView tripDistance = (TextView) findViewById(R.id.trip_summary_distance);
		TextView tripDuration = (TextView) findViewById(R.id.trip_summary_duration);
		TextView tripTopSpeed = (TextView) findViewById(R.id.trip_summary_topSpeed);
		tripDistance.setText(this.tripDistance_withUnits);
		tripDuration.setText(this.tripDuration);
		// Top speed is stored without a unit, so "kmph" is added only for display.
		tripTopSpeed.setText(this.tripTopSpeed + "kmph");
		// A stored picture name loads that file; otherwise the default bike image is shown.
		if (this.tripPicLoc != null && !this.tripPicLoc.isEmpty()) {
			tripPic.setImageDrawable(new BitmapDrawable(getResources(),readBitmapFromLocalStore(this, this.tripPicLoc)));
		} else {
			tripPic.setImageDrawable(getResources().getDrawable(R.drawable.apache_default_big_2));
		}

		System.out.println("TripMapLoc" + this.tripMapLoc);
		// The map image view is shown only when a stored snapshot name exists; otherwise its
		// visibility is left as it was.
		if (this.tripMapLoc != null && !this.tripMapLoc.isEmpty()) {
			tripMapPic.setVisibility(View.VISIBLE);
			tripMapPic.setBackground(new BitmapDrawable(readBitmapFromLocalStore(this, this.tripMapLoc)));
		}

	}

	/**
	 * Opens the image picker fragment with the given crop mode. The chosen image comes back
	 * through handleImageSuccess.
	 */
	public void changeTripImage(View view) {

		ImageUploadFragment imageUpload = new ImageUploadFragment();
		Bundle bundle = new Bundle();
		bundle.putString(AppConstants.CROP_MODE, AppConstants.CROP_MODE_TYPE_16_19);
		imageUpload.setArguments(bundle);
		getSupportFragmentManager().beginTransaction()
				.add(R.id.image_upload_layout, imageUpload).commit();

	}

	/**
	 * Saves the cropped image as "trip_" plus the trip id in private storage, so a trip not yet
	 * saved gets "trip_null". It then removes the picker fragment and writes the new name to the
	 * database.
	 */
	@Override
	public void handleImageSuccess(Bitmap finalImage, Fragment imageUploadFragment) {
		ImageView imgView = (ImageView) findViewById(R.id.trip_pic);
		imgView.setImageBitmap(finalImage);
		
		this.tripPicLoc = saveFileToLocalStore("trip_"+ this.tripId, finalImage);
		getSupportFragmentManager().beginTransaction()
		.remove(imageUploadFragment).commit();
		updateTripPhoto();
	
	}

	 /**
	  * Returns the name even when the write failed, so callers store a name whose file may be
	  * missing.
	  */
	 private String saveFileToLocalStore(String filename, Bitmap bm) {
	        File file = new File(getFilesDir(), filename);
	        try {
	            FileOutputStream outputStream = new FileOutputStream(file);
	            bm.compress(Bitmap.CompressFormat.PNG, 90, outputStream);
	            outputStream.close();
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	        return filename;
	    }
	/**
	 * Decodes the image at imageURI. On success its path becomes the trip picture and is saved to
	 * the database.
	 */
	private void loadImage() {
		ImageUploader uploader = new ImageUploader();
		Bitmap image = uploader.loadImageFromStorage(this, imageURI);
		if (image != null) {
			Drawable drawable = new BitmapDrawable(getResources(), image);
			ImageView imgView = (ImageView) findViewById(R.id.trip_pic);
			imgView.setBackground(drawable);
			this.tripPicLoc = uploader.getImagePath();
			System.out.println("updating trip photo"+ this.tripPicLoc+"for trip"+this.tripId);
			updateTripPhoto();
		} else {
			Toast.makeText(this, "Failed to upload", Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * The same values are written once through TripHistoryDAL and once straight to the
	 * TRIP_HISTORY table, with the id put unquoted into the where clause.
	 */
	private void updateTripPhoto() {
		// update trip history
		
		ContentValues update = new ContentValues();
		update.put("TRIP_PIC_LOC", this.tripPicLoc);
		tripHistoryDAL.updateTripSummary(update, this.tripId);
		sqlLiteHelper.updateRecord("TRIP_HISTORY", update, "TRIP_ID=" + this.tripId, null);

	}

	public void saveTripAsFavourite(View view) {
		// set favourite to true
		if (!favourite) {
			// set the bg of the button
			favbutton.setBackground(getResources().getDrawable(R.drawable.delete_circle));
			this.favourite = true;
			// The snapshot callback is expected to reach getSavedMapImage, which saves the map
			// image and the favourite flag. With no helper (no map plotted) a trip not yet saved
			// is saved now, and a saved one keeps its snapshot and only its flag is set.
			if (tripSummaryMapHelper != null) {
				tripSummaryMapHelper.createMapSnapShot(this, mMap);
			} else if (this.tripId == null) {
				saveTripHistory(plotted, favourite);
			} else {
				ContentValues update = new ContentValues();
				update.put("FAVOURITE", "true");
				tripHistoryDAL.updateTripSummary(update, this.tripId);
			}
			

		} else {
			// An already favourite trip asks for confirmation before its flag is cleared.
			System.out.println(this.favourite);
			getConfirmation();
		}

	}

	/**
	 * Writes the map snapshot to private storage as "trip_" plus the current milliseconds, records
	 * that name and saves the trip with the current plotted and favourite flags. If the write
	 * fails, the name is still recorded.
	 */
	public String getSavedMapImage(Bitmap savedImage){
		String fileName = "trip_"+String.valueOf(System.currentTimeMillis());	
		File file = new File(getFilesDir(), fileName);
		try {
			FileOutputStream outputStream = new FileOutputStream(file);
			savedImage.compress(Bitmap.CompressFormat.PNG, 90, outputStream);
			outputStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		this.tripMapLoc = file.getName();
		System.out.println("Snapshot loc" +  this.tripMapLoc);
		saveTripHistory(plotted, favourite);
		return file.getName();
	}
	
	/**
	 * OK clears the favourite flag; Cancel does nothing.
	 */
	private void getConfirmation() {
		android.support.v7.app.AlertDialog.Builder adb = new android.support.v7.app.AlertDialog.Builder(TripSummaryActivity.this);
		adb.setTitle("Remove favourite trip");
	
		adb.setMessage("Are you sure to remove this from favourites?");
		adb.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// after user selects yes
				removeFromFavourite();

			}
		});
		adb.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog1, int which) {
			}
		});

		adb.show();
	}

	public void removeFromFavourite() {
		// Removing a favourite clears only its flag; the trip stays in the recent trips.
		ContentValues update = new ContentValues();
		update.put("FAVOURITE", "false");
		tripHistoryDAL.updateTripSummary(update, this.tripId);
		this.favourite = false;
		// Restores the add-favourite look on the button.
		favbutton.setBackground(getResources().getDrawable(R.drawable.fav_button));
		
	}

	private List<CallLog> fetchAllMissedCalls() {
		CallLogsDAL callLogsDAL = new CallLogsDAL();
		return callLogsDAL.getCallLog(this);
		
	}
	
	/**
	 * Inserts six sample missed-call entries, with timestamps 30 s, 35 s, 1 min, 2 min, 3 min and
	 * 2 h before now, as millisecond strings.
	 */
	private void createCallLogs() {
		CallLogsDAL.insertLog(this, "5550100100", "Alice", String.valueOf(System.currentTimeMillis() - 30000));
		CallLogsDAL.insertLog(this, "5550100200", "5550100200", String.valueOf(System.currentTimeMillis() - 35000));
		CallLogsDAL.insertLog(this, "5550100100", "Bob", String.valueOf(System.currentTimeMillis() - 60000));
		CallLogsDAL.insertLog(this, "5550100100", "Carol", String.valueOf(System.currentTimeMillis() - 120000));
		CallLogsDAL.insertLog(this, "5550100100", "Dave", String.valueOf(System.currentTimeMillis() - 180000));
		CallLogsDAL.insertLog(this, "5550100100", "Alice", String.valueOf(System.currentTimeMillis() - 7200000));
		
	}

	// Calls back the number shown in the tapped missed call row
	public void callBack(View view) {
		// The tapped button's parent is the row. It is dimmed until the call returns, and the
		// number is taken from its callerNumber text.
		View rowView = (View)view.getParent();
		rowView.setAlpha(0.5f);
		currentSelectedRow = rowView;
		TextView callerid = (TextView) rowView
				.findViewById(R.id.callerNumber);
		this.placeCallNumber = String.valueOf(callerid.getText());
		if (ContextCompat.checkSelfPermission(this,
				Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.CALL_PHONE }, 1);

		} else {
			placeCall();
		}

	}

	/**
	 * Starts the call with request code 1 so onActivityResult can restore the dimmed row. Without
	 * CALL_PHONE granted, no call is placed.
	 */
	private void placeCall() {
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+ this.placeCallNumber));
		if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED)
			startActivityForResult(intent, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// For SELECT_PHOTO, the URI is kept and the read permission is requested under code 7 if
		// needed. Code 1 means the call screen returned.
		switch (requestCode) {
		case AppConstants.SELECT_PHOTO:
			if (resultCode == RESULT_OK) {
				imageURI = data.getData();
				if (ContextCompat
						.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
					ActivityCompat.requestPermissions(this,
							new String[] { Manifest.permission.READ_EXTERNAL_STORAGE}, 7);

				} else {
					loadImage();
				}

			}
			break;
		case 1:
			// currentSelectedRow is set by callBack, which always runs before a request with code
			// 1.
			currentSelectedRow.setAlpha(1f);
			break;

		}

	}

	/**
	 * A non-favourite trip needs a fresh snapshot of the live map, which arrives asynchronously.
	 * Without a map, no snapshot is requested. A favourite already shows its stored image, so the
	 * screen is captured at once.
	 */
	public void shareTripSummaryActions(){
	
		try {
	
			if (!favourite) {

				GoogleMap.SnapshotReadyCallback callback = new GoogleMap.SnapshotReadyCallback() {
					public void onSnapshotReady(Bitmap snapshot) {

						openShareImageDialog(snapshot);
					}
				};
				if (mMap != null)
					mMap.snapshot(callback);
			} else {
				openShareImageDialog(null);
			}

		} catch (IllegalStateException e) {
			e.printStackTrace();
			Log.e("tag", e.getMessage(), e);
		}
	}
	
	
	/**
	 * Back does not call super; it always goes to the dashboard activity.
	 */
	@Override
	public void onBackPressed() {
		ChangeIntentToDashboard intentchange = new ChangeIntentToDashboard();
		intentchange.onChangeIntentToDashboard(this, MainActivity.class);
		
	}

	public void closeSummary(View view) {

		ChangeIntentToDashboard intentchange = new ChangeIntentToDashboard();
		intentchange.onChangeIntentToDashboard(this, MainActivity.class);

	}

	/**
	 * Needs non-empty shared coordinate lists; the first and last points are turned into place
	 * names. tripDistanceData is in metres: 12345 gives 12.345 km, then round(123.45)=123, so
	 * tripDistance is "12.3". That plain kilometre value is saved and parsed by computeBadge, so
	 * it must be set before both. The display string is built from the metres, here "12.3kms".
	 */
	@Override
	public void handleMapWithPlot(GoogleMap map, double tripDistanceData) {
		this.tripStartLocation = tripSummaryMapHelper.getLocationName(
				AppConstants.latitudes.get(0),
				AppConstants.longitudes.get(0));
		this.tripEndLocation = tripSummaryMapHelper
				.getLocationName(
						AppConstants.latitudes
								.get(AppConstants.latitudes
										.size() - 1),
						AppConstants.longitudes
								.get(AppConstants.longitudes.size() - 1));
		// distance in KMs
		double distanceInKms = tripDistanceData / 1000;
		double roundedKms = Math.round(distanceInKms * 10) / 10.0;
		this.tripDistance = String.valueOf(roundedKms);
		this.favourite = false;
		this.plotted = true;
		saveTripHistory(this.plotted, this.favourite);
		progressBar.hide();
		tripDistance_withUnits = appendUnitstoTripDistance(String.valueOf(tripDistanceData));
		setBadge();
		setViewsWithTripData(); 
		 
	}

	/**
	 * The trip is still saved, marked not plotted and not favourite. The dialog's only button goes
	 * to the dashboard.
	 */
	@Override
	public void handleMapError(String errorMessage) {
		progressBar.hide();
		
		setViewsWithTripData();
		saveTripHistory(false, false);
		android.support.v7.app.AlertDialog.Builder alertDialogBuilder = new android.support.v7.app.AlertDialog.Builder(this);
		alertDialogBuilder.setMessage("We could not find your Trip Summary due to bad internet connection.  Meanwhile, the trip is saved in the recent trips");
		alertDialogBuilder.setPositiveButton("GOT IT", new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int which) {
		    	// navigate away from activity
		    	 
		    	ChangeIntentToDashboard intentchange = new ChangeIntentToDashboard();
				intentchange.onChangeIntentToDashboard(TripSummaryActivity.this, MainActivity.class);
				
		    }
		});
		
		alertDialogBuilder.show();
		
	}

	/**
	 * Stores both flags. A snapshot is requested only when either flag is true, and that requires
	 * tripSummaryMapHelper to exist.
	 */
	private void getMapSnapShot(boolean plotted, boolean favourite) {
		this.plotted = plotted;
		 this.favourite = favourite;
		 if(plotted || favourite ){
		 tripSummaryMapHelper.createMapSnapShot(this, mMap);
		
		 }
	
	 }

	// -----------------Miscelleneous methods------------------------------//

	private void saveTripHistory(boolean plotted, boolean favourite) {
		// Coordinates are saved as {"latitudes":[...]} and {"longitudes":[...]}, the shape
		// setTripDataFromHistory parses.
		SQLLiteHelper dbLiteHelper = new SQLLiteHelper(this);
		ContentValues tripSummaryData = new ContentValues();
		try {
		    JSONObject latitudeJSON = new JSONObject();
		    latitudeJSON.put("latitudes", new JSONArray(AppConstants.latitudes));
		    String latitudes = latitudeJSON.toString();
		    
		    JSONObject longitudeJSON = new JSONObject();
		    longitudeJSON.put("longitudes", new JSONArray(AppConstants.longitudes));
		    String longitudes = longitudeJSON.toString();
		    
			tripSummaryData.put("TRIP_START_LOC", this.tripStartLocation);
			tripSummaryData.put("TRIP_END_LOC", this.tripEndLocation);
			tripSummaryData.put("TRIP_DISTANCE", this.tripDistance);
			tripSummaryData.put("TRIP_DURATION", this.tripDuration);
			tripSummaryData.put("TRIP_TOP_SPEED", this.tripTopSpeed);
			tripSummaryData.put("TRIP_LATITUDES", latitudes);
			tripSummaryData.put("TRIP_LONGITUDES", longitudes);
			tripSummaryData.put("TRIP_DATE", this.tripDate);
			tripSummaryData.put("TRIP_PIC_LOC", this.tripPicLoc);
			// The flags are stored as the strings "true" and "false", which setTripDataFromHistory
			// compares with equals.
			tripSummaryData.put("FAVOURITE", String.valueOf(favourite));
			tripSummaryData.put("PLOTTED", String.valueOf(plotted));
			System.out.println("Saving trip map loc" +  this.tripMapLoc);
			tripSummaryData.put("TRIP_MAP_LOC", this.tripMapLoc);

			// The first save inserts a row and keeps the returned id; every later save in this
			// activity updates that same row.
			if(this.tripId == null || this.tripId.equals("")){
				// Creating for the first time
			this.tripId = tripHistoryDAL
					.saveTripSummary(tripSummaryData,plotted, favourite);
			}else{
				System.out.println("TRIP DATE"+tripDate);
				tripHistoryDAL
				.updateTripSummary(tripSummaryData,this.tripId);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	public String getTripDistance() {
		return tripDistance;
	}

	/**
	 * Sets the stored value only; the display string and views are not refreshed.
	 */
	public void setTripDistance(String tripDistance) {
		this.tripDistance = tripDistance;
	}


    /**
     * Both fields must hold plain numbers. A unit suffix such as "1.9m" throws
     * NumberFormatException, and null throws. Example: speed "75" and distance "52.0" are not
     * above 80 but above 40, which gives BADGE_ENDURANCE. Speed "95" with distance "12.3" gives
     * BADGE_TURBO.
     */
    public String computeBadge(){
    	
    	Double speed = Double.parseDouble(this.tripTopSpeed);
    	Double distance = Double.parseDouble(this.tripDistance);
    	
    	
    	return speed > SPEED_THRESHOLD_FOR_BADGE ? 
    			distance > DIST_THRESHOLD_FOR_BADGE  ? AppConstants.BADGE_FIERCE :
    				AppConstants.BADGE_TURBO : 
    			 	distance > DIST_THRESHOLD_FOR_BADGE  ? AppConstants.BADGE_ENDURANCE :
    				AppConstants.BADGE_RESOLUTE;
    	
    }
    
   
}
