/*
 * Activity that applies ManageWindow's fullscreen setup and then shows the BikeDetail fragment in
 * its container. Both the system back key and the goBackToDashboard click handler pass this
 * activity and MainActivity.class to ChangeIntentToDashboard, instead of running the default back
 * behaviour.
 */
package com.norroren.tvsbuddy.bookservice;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.norroren.tvsbuddy.MainActivity;
import com.norroren.tvsbuddy.R;
import com.norroren.tvsbuddy.onboarding.BikeDetail;
import com.norroren.tvsbuddy.utils.ChangeIntentToDashboard;
import com.norroren.tvsbuddy.utils.ManageWindow;

public class TvsLogin extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tvs_login);

        ManageWindow manageWindow = new ManageWindow();
        manageWindow.setFullscreenWindow(this);

        bikeDetailFragment();

    }

    /**
     * Replace puts BikeDetail into tvslogincontainer, removing whatever fragment was there before.
     * The transaction is not added to the back stack.
     */
    private void bikeDetailFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        BikeDetail bikeDetailFragment = new BikeDetail();
        fragmentTransaction.replace(R.id.tvslogincontainer,bikeDetailFragment);
        fragmentTransaction.commit();
    }

    /**
     * super.onBackPressed is not called, so the default back handling never runs here.
     */
    @Override
    public void onBackPressed() {
        ChangeIntentToDashboard intentchange = new ChangeIntentToDashboard();
        intentchange.onChangeIntentToDashboard(this,MainActivity.class);
    }

    /**
     * Public and taking a single View, which is the signature a layout's onClick attribute
     * requires.
     */
    public void goBackToDashboard(View view) {
        ChangeIntentToDashboard intentchange = new ChangeIntentToDashboard();
        intentchange.onChangeIntentToDashboard(this,MainActivity.class);
    }

}
