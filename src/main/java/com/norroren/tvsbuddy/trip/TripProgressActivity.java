/*
 * Shows the end-of-trip summary: duration, average speed and top speed come from the launching
 * intent, and the missed calls from CallLogsDAL are listed. The call list first shows at most two
 * entries, and a button swaps the adapter between that short list and the full list. Tapping a
 * row's call control stores the number, asks for CALL_PHONE under request code 7 if needed, and
 * dials with request code 1. The row stays dimmed until the dialer returns. The end-trip switch
 * shows a progress dialog and calls RideStateManager.stopTrip, while back and close return to
 * MainActivity.
 */
package com.norroren.tvsbuddy.trip;

import android.Manifest;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.location.Geocoder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.norroren.tvsbuddy.MainActivity;
import com.norroren.tvsbuddy.R;
import com.norroren.tvsbuddy.buddyService.BuddyActivityService;
import com.norroren.tvsbuddy.common.ImageUploader;
import com.norroren.tvsbuddy.utils.ChangeIntentToDashboard;
import com.norroren.tvsbuddy.utils.RideStateManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class TripProgressActivity extends FragmentActivity {

    BuddyActivityService buddyService;
    Geocoder geocoder;
    SharedPreferences sharedPref;
    private String tripId;
    private String tripMapLoc;
    private String tripStartLocation;
    private String tripEndLocation;
    private String tripDistance;
    private String tripDuration;
    private String tripDate;
    SharedPreferences.Editor editor;

    /**
     * Pixel height of the default display, measured in onCreate; every section height set here is
     * a fraction of it.
     */
    private int screenheight;

    /**
     * The row dimmed by callBack, kept so onActivityResult can restore its alpha after the call
     * screen returns.
     */
    View currentSelectedRow;

    /**
     * Holds at most the first two entries of missedCallLogsFullList, and the size difference
     * between the two lists drives the "more" label.
     */
    List<CallLog> missedCallLogsShortList = new ArrayList<>();
    List<CallLog> missedCallLogsFullList = new ArrayList<>();

    /**
     * Shared between callBack and placeCall so the number survives the round trip through the
     * permission dialog.
     */
    String placeCallNumber = "";

    CallLogAdapter logAdapter;
    Button viewMore;
    FrameLayout fullLogOverlay;
    private String tripAvgSpeed;
    private String tripTopSpeed;
    ProgressDialog progressBar;
    FragmentManager fragmentManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate and setContentView so the window is fullscreen from its first
        // layout.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // Must be read before setLayoutHeight and the empty-list branch, which divide this value.
        screenheight = size.y;

        super.onCreate(savedInstanceState);
        setContentView(R.layout.trip_progress);
        // Called after setContentView because it looks up views in the inflated layout.
        setLayoutHeight();


        // Spinner style, so the progress and max values set below are not displayed; the dialog is
        // only shown by the endTrip methods.
        progressBar = new ProgressDialog(TripProgressActivity.this);
        progressBar.setCancelable(true);
        progressBar.setMessage("Computing your trip summary ...");
        progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressBar.setProgress(0);
        progressBar.setMax(100);

        geocoder = new Geocoder(getApplicationContext(), Locale.getDefault());
        sharedPref = getSharedPreferences("com.norroren.tvsbuddy.locationFile", Context.MODE_PRIVATE);
        // This editor is handed to RideStateManager.stopTrip when the trip ends.
        editor = sharedPref.edit();

        try {
            fullLogOverlay=(FrameLayout) findViewById(R.id.missedCallOverlay);

            Intent intent = getIntent();

            intent.getStringExtra("Caller");
            // Units are appended by string concatenation, so a missing extra shows as "null mins"
            // or "null kmph".
            tripDuration = intent.getStringExtra("TRIP_DURATION")+" mins";
            tripAvgSpeed = intent.getStringExtra("AVERAGE_SPEED") + " kmph";
            tripTopSpeed = intent.getStringExtra("TRIP_TOP_SPEED") + " kmph";
            tripMapLoc = "";

            missedCallLogsFullList = fetchAllMissedCalls();

            // With no missed calls, the placeholder replaces the list; on a 1920 px tall screen it
            // gets 480 px and its padding 240 px.
            if (missedCallLogsFullList == null || missedCallLogsFullList.size() == 0) {
                ((LinearLayout) findViewById(R.id.no_missed_call)).setVisibility(View.VISIBLE);
                ((LinearLayout) findViewById(R.id.call_log_layout)).setVisibility(View.GONE);

                LinearLayout no_missedCallLayout = (LinearLayout) findViewById(R.id.no_missed_call);
                LinearLayout no_missedCall_buffer_Layout = (LinearLayout) findViewById(R.id.no_missedcall_padding);

                no_missedCallLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, screenheight / 4));
                no_missedCall_buffer_Layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, screenheight / 8));
            } else {

                // Copies at most two entries. With five missed calls the short list holds two, and
                // the label below reads "3  more...". The adapter is rebuilt on each pass, so it
                // ends up wrapping missedCallLogsShortList.
                for (int i = 0; i < 2 && i < missedCallLogsFullList.size(); i++) {
                    missedCallLogsShortList.add(missedCallLogsFullList.get(i));
                    addDataToCallLogRecyclerView(missedCallLogsShortList);

                }
                viewMore = (Button) findViewById(R.id.more_call_logs);
                int remainingSize = getExtraCallNumbers();
                if (remainingSize > 0) {
                    viewMore.setText(remainingSize + "  more...");
                } else {
                    // One or two missed calls fit entirely in the short list, so there is nothing
                    // to expand.
                    viewMore.setVisibility(View.GONE);
                }
            }

            setViewsWithTripData();

        } catch (Exception ex) {

        }

        // Only a change to checked acts; the switch is never reset here, so the trip end can be
        // started once from it.
        final Switch endTripSw = (Switch) findViewById(R.id.switch_end_trip);
        final TextView endTripTv=(TextView) findViewById(R.id.tv_end_trip);

        endTripSw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    endTripTv.setVisibility(View.GONE);
                    endTrip();
                }
            }
        });
    }

    /**
     * Fixes three section heights as fractions of the screen; on a 1920 px screen they are 384,
     * 240 and 384 px.
     */
    private void setLayoutHeight() {
        LinearLayout messageLayout = (LinearLayout) findViewById(R.id.progress_message_layout);
        LinearLayout tripDataLayout = (LinearLayout) findViewById(R.id.trip_data_layout);
        RelativeLayout buttonLayout = (RelativeLayout) findViewById(R.id.button_layout);

        messageLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, screenheight / 5));
        tripDataLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, screenheight / 8));
        buttonLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, screenheight / 5));


    }

    /**
     * Creates a new adapter over the given list and attaches it with a vertical linear layout;
     * logAdapter is the instance that expandCallLogs and collapseLogs later repoint.
     */
    private void addDataToCallLogRecyclerView(List<CallLog> callLogs) {

        logAdapter = new CallLogAdapter(callLogs);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.missed_call_logger);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(logAdapter);

    }


    /**
     * Fills the three trip text views from the strings built in onCreate, so it must run after
     * those fields are set.
     */
    private void setViewsWithTripData() {

        ImageUploader imageUploader = new ImageUploader();
        imageUploader.getScreenDimension(this);

        TextView tripAverageSpeedView = (TextView) findViewById(R.id.trip_progress_avgspeed);
        TextView tripDurationView = (TextView) findViewById(R.id.trip_progress_duration);
        TextView tripTopSpeedView = (TextView) findViewById(R.id.trip_progress_topspeed);

        tripAverageSpeedView.setText(tripAvgSpeed);
        tripDurationView.setText(tripDuration);
        tripTopSpeedView.setText(tripTopSpeed);

    }

    /**
     * Expects the clicked view's parent to be the whole row, which holds the callerNumber text.
     * Without permission, the call continues in onRequestPermissionsResult under request code 7.
     */
    public void callBack(View view) {

        View rowView = (View) view.getParent();
        rowView.setAlpha((float) 0.5);
        currentSelectedRow = rowView;
        TextView callerid = (TextView) rowView.findViewById(R.id.callerNumber);

        placeCallNumber = String.valueOf(callerid.getText());
        if (ContextCompat.checkSelfPermission(TripProgressActivity.this, Manifest.permission.CALL_PHONE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(TripProgressActivity.this, new String[]{Manifest.permission.CALL_PHONE}, 7);
        } else {
            placeCall();
        }
    }

    /**
     * Re-checks the permission and returns quietly if it is missing. Request code 1 is what
     * onActivityResult matches to undim the row.
     */
    private void placeCall() {
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + placeCallNumber));
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        startActivityForResult(intent, 1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        System.out.print("Request permission result" + requestCode);
        // Only request code 7 is handled; on denial no call is placed and the row stays at half
        // opacity.
        if (requestCode == 7) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                placeCall();
            }
        }
    }

    private List<CallLog> fetchAllMissedCalls() {
        CallLogsDAL callLogsDAL = new CallLogsDAL();
        return callLogsDAL.getCallLog(this);
    }

    private void createCallLogs() {
        CallLogsDAL.insertLog(this, "5550100001", "Alex", String.valueOf(System.currentTimeMillis() - 30000));
        CallLogsDAL.insertLog(this, "5550100002", "5550100002", String.valueOf(System.currentTimeMillis() - 35000));
        CallLogsDAL.insertLog(this, "5550100001", "Sam", String.valueOf(System.currentTimeMillis() - 60000));
    }

    /**
     * Formats with the default locale and the calendar's default time zone; the pattern string is
     * passed straight to SimpleDateFormat.
     */
    public static String getDate(long milliSeconds, String dateFormat) {
        // Create a DateFormatter object for displaying date in specified format.
        SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);

        // Create a calendar object that will convert the date and time value in milliseconds to date.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliSeconds);
        return formatter.format(calendar.getTime());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        System.out.println("Came back from call phonw");
        // Only the call started by placeCall uses request code 1, so currentSelectedRow has been
        // set by callBack first.
        if (requestCode == 1) {
            currentSelectedRow.setAlpha((float) 1.0);
        }
    }

    /**
     * Points the adapter at the full list and replaces the button's click handler, so the next tap
     * collapses instead of expanding.
     */
    public void expandCallLogs(View view) {
        logAdapter.setMissedCallLogs(missedCallLogsFullList);
        logAdapter.notifyDataSetChanged();
        RecyclerView view1 = (RecyclerView) findViewById(R.id.missed_call_logger);
        viewMore.setText("View less");
        viewMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                collapseLogs(view);
            }
        });
    }

    /**
     * Restores the short list and recomputes the remainder label, then rebinds the handler so the
     * next tap expands again.
     */
    public void collapseLogs(View view) {
        logAdapter.setMissedCallLogs(missedCallLogsShortList);
        logAdapter.notifyDataSetChanged();
        int remainingSize = getExtraCallNumbers();
        if (remainingSize > 0) {
            viewMore.setText(remainingSize + "  more...");
        } else {
            viewMore.setVisibility(View.GONE);
        }
        viewMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                expandCallLogs(view);
            }
        });
    }

    public void closeSummary(View view) {
        ChangeIntentToDashboard intentchange = new ChangeIntentToDashboard();
        intentchange.onChangeIntentToDashboard(this, MainActivity.class);
    }

    /**
     * Number of missed calls hidden while collapsed; it is zero when the full list has two or
     * fewer entries.
     */
    private int getExtraCallNumbers() {
        return missedCallLogsFullList.size() - missedCallLogsShortList.size();
    }


    /**
     * Back goes to the dashboard through ChangeIntentToDashboard, the same path as closeSummary,
     * instead of the default back behaviour.
     */
    @Override
    public void onBackPressed() {
        ChangeIntentToDashboard intentchange = new ChangeIntentToDashboard();
        intentchange.onChangeIntentToDashboard(this, MainActivity.class);
    }

    /**
     * Calls stopTrip directly on the UI thread right after showing the dialog.
     */
    public void endTrip(View view){
        progressBar.show();
        RideStateManager.stopTrip(editor,TripProgressActivity.this, geocoder);
    }

     /**
      * Used by the end-trip switch. stopTrip runs once on the Timer's own thread after a 100 ms
      * delay, after show() has returned on the UI thread, and the timer is cancelled so its thread
      * ends after that single run.
      */
     public void endTrip(){
         progressBar.show();
         final Timer timer=new Timer();
         timer.schedule(new TimerTask() {
             @Override
             public void run() {
                 RideStateManager.stopTrip(editor, TripProgressActivity.this, geocoder);
                 timer.cancel();
             }
         },100);
    }

    private class TripStateTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... url) {
            try {
                Looper.prepare();
                RideStateManager.stopTrip(editor,TripProgressActivity.this,geocoder);

            } catch (NullPointerException e) {
                Log.d("Background Task", e.toString());
            } catch (Exception e) {
                Log.d("Background task", e.toString());
            }
            return "Task Complete";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            progressBar.hide();
        }
    }
}
