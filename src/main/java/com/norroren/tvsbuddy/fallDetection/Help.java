/*
 * Offers help after the fall alert is disengaged. The help button sets AppConstants.HELP_FLAG to 0
 * and overlays a GetHospitaldetails fragment, and the close button returns to the dashboard.
 * callBack dials the number shown in a tapped row, asking for CALL_PHONE first if it is missing.
 * The number waits in placeCallNumber until the permission result arrives, and the back key is
 * ignored.
 */
package com.norroren.tvsbuddy.fallDetection;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.norroren.tvsbuddy.MainActivity;
import com.norroren.tvsbuddy.R;
import com.norroren.tvsbuddy.common.AppConstants;
import com.norroren.tvsbuddy.hospitalContacts.GetHospitaldetails;
import com.norroren.tvsbuddy.utils.ChangeIntentToDashboard;
import com.norroren.tvsbuddy.utils.ManageWindow;

public class Help extends Activity {
    /**
     * Carries the number of the last tapped row from callBack to placeCall, including across the
     * permission prompt.
     */
    private String placeCallNumber = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        ManageWindow manageWindow = new ManageWindow();
        manageWindow.setFullscreenWindow(this);
        Button help = (Button) findViewById(R.id.helpAlert);
        assert help != null;

        ImageButton closeScreen = (ImageButton) findViewById(R.id.closeHelp);
        assert closeScreen != null;

        closeScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChangeIntentToDashboard intentchange = new ChangeIntentToDashboard();
                intentchange.onChangeIntentToDashboard(Help.this, MainActivity.class);

            }
        });

        help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppConstants.HELP_FLAG = 0;
                FrameLayout layout = (FrameLayout) findViewById(R.id.overlay_fragment_container);
                FragmentManager fragmentManager = getFragmentManager();
                android.app.Fragment gOverLayFragment = new GetHospitaldetails();
                // Uses add rather than replace, so each tap stacks a new GetHospitaldetails
                // fragment over any earlier one in the container.
                fragmentManager.beginTransaction().add(R.id.overlay_fragment_container, gOverLayFragment).commit();
            }
        });

    }

    /**
     * The tapped view's direct parent must be the row that holds txtPhoneNumber; that row is
     * dimmed to 0.5 alpha once tapped.
     */
    public void callBack(View view) {
        View rowView = (View) view.getParent();
        rowView.setAlpha(0.5f);
        TextView callerid = (TextView) rowView.findViewById(R.id.txtPhoneNumber);
        placeCallNumber = String.valueOf(callerid.getText());
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {

            // Request code 7; onRequestPermissionsResult places the call once it is granted.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, 7);

        } else {
            placeCall();
        }

    }

    /**
     * Re-checks CALL_PHONE and does nothing if it is missing. The number comes from
     * placeCallNumber, and the call is started with request code 1.
     */
    private void placeCall() {
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + placeCallNumber));
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
            startActivityForResult(intent, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 7 is the call permission asked for in callBack: once granted, the call goes out.
        if (requestCode == 7 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            placeCall();
        }
    }

    /**
     * Left empty, so the back key does nothing; the close button or gotolandingPage leaves this
     * screen.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * NEW_TASK together with CLEAR_TASK clears the current task before MainActivity starts, so
     * back from the dashboard cannot return to the alert screens; NO_ANIMATION skips the
     * transition.
     */
    public void gotolandingPage(View view) {
        Intent dashboardIntent = new Intent(this, MainActivity.class);

        dashboardIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        dashboardIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        dashboardIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(dashboardIntent);
    }
}
