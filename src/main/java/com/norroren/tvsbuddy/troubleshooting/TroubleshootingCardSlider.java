/*
 * Hosts the troubleshooting card pager: the inner adapter builds each card fragment from
 * troubleshootingcard_details.properties, with keys made from the card position and
 * AppConstants.TROUBLESHOOTING_FLAG, while a row of dots and the bottom buttons track the current
 * card. onCreate must run before onStart, since it sets up the pager and the dots that the page
 * listener added in onStart looks up by the ids addDots gave them. On the last card a next button
 * adds the GetHospitaldetails overlay. callBack dials the number in a tapped row once the
 * CALL_PHONE permission is held, and the back button steps one card back or, from the first card,
 * returns to the Troubleshooting screen.
 */
package com.norroren.tvsbuddy.troubleshooting;

import android.Manifest;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norroren.tvsbuddy.MainActivity;
import com.norroren.tvsbuddy.R;
import com.norroren.tvsbuddy.common.AppConstants;
import com.norroren.tvsbuddy.features.Troubleshooting;
import com.norroren.tvsbuddy.hospitalContacts.GetHospitaldetails;
import com.norroren.tvsbuddy.utils.ChangeIntentToDashboard;
import com.norroren.tvsbuddy.utils.ManageWindow;
import com.norroren.tvsbuddy.utils.PropertyFileReader;

import java.util.ArrayList;

public class TroubleshootingCardSlider extends FragmentActivity {

    ViewPager introPager;
    PagerAdapter pagerAdapter;
    /**
     * Written by callBack and read by placeCall, so the number is still there when the permission
     * result arrives later.
     */
    private String placeCallNumber = "";
    /**
     * Read once when the activity object is created. It is used both as the adapter's page count
     * and for the last-card checks.
     */
    private int NUM_PAGES = AppConstants.TROUBLESHOOTING_CARD_COUNT;
    LinearLayout dotsLayout;
    ArrayList dots = new ArrayList();
    PropertyFileReader propertyFileReader;
    Context context;
    /**
     * Stays 0 until the first onPageScrolled call sets it to NUM_PAGES.
     */
    int count;

    @Override
    public void onCreate(Bundle savedInstance){
        super.onCreate(savedInstance);
        setContentView(R.layout.troubleshooting_cards);
        ManageWindow manageWindow = new ManageWindow();
        manageWindow.setFullscreenWindow(this);
        context = this;
        propertyFileReader = new PropertyFileReader("troubleshootingcard_details.properties",this);
        introPager = (ViewPager) findViewById(R.id.intro_pager);
        pagerAdapter = new TroubleshootingCardSlider.IntroScreenSliderAdapter(getSupportFragmentManager());
        introPager.setAdapter(pagerAdapter);
        // Keeps up to two cards on each side of the current one alive, so neighbouring cards
        // aren't rebuilt from the properties on every swipe.
        introPager.setOffscreenPageLimit(2);
        // Has to come after setContentView, because it adds the dots into R.id.dots.
        addDots();
    }

    @Override
    protected void onStart() {
        super.onStart();
        ViewPager.OnPageChangeListener cardListener = new ViewPager.OnPageChangeListener(){

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                LinearLayout dotsLay= ((LinearLayout) findViewById(R.id.dots));
                count=NUM_PAGES;
                for(int i=0;i<count;i++)
                {
                    // Dots carry ids 0 to count-1 from addDots. With one card or none, no dots
                    // exist, findViewById returns null and the loop changes nothing.
                    ImageView img = (ImageView) dotsLay.findViewById(i);

                    if (img!=null){
                        if (position==i){
                            img.setImageDrawable(getResources().getDrawable(R.drawable.selected_dot));
                        }else{
                            img.setImageDrawable(getResources().getDrawable(R.drawable.non_selected_dots));
                        }

                    }
                }

                // On the last card, for example position 4 of 5, only the next button shows and it
                // opens the help overlay. On any other card next is hidden and the yes/no view
                // shows instead.
                if(position==count-1)
                {
                    Button next=(Button) findViewById(R.id.next);
                    View yesorno=findViewById(R.id.yesorno);
                    next.setVisibility(View.VISIBLE);
                    yesorno.setVisibility(View.GONE);
                    next.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            gotToHelpSelect(view);
                        }
                    });

                }else{
                    Button next=(Button) findViewById(R.id.next);
                    View yesorno=findViewById(R.id.yesorno);
                    next.setVisibility(View.GONE);
                    yesorno.setVisibility(View.VISIBLE);
                    // The listener is bound even while the button is hidden; reaching the last
                    // card binds gotToHelpSelect in its place.
                    next.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            slideToNext(view);
                        }
                    });

                }
                // The back button is visible on every card; only its action depends on the
                // position.
                if(position == 0)
                {
                    ImageButton introCardBack=(ImageButton) findViewById(R.id.intro_card_back);
                    introCardBack.setVisibility(View.VISIBLE);
                    introCardBack.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            gotolandingPage(view);
                        }
                    });
                }else{
                    ImageButton introCardBack=(ImageButton) findViewById(R.id.intro_card_back);
                    introCardBack.setVisibility(View.VISIBLE);
                    introCardBack.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // From card n this shows card n-1. Position 0 never reaches this
                            // branch.
                            introPager.setCurrentItem(introPager.getCurrentItem() - 1);
                        }
                    });

                }
            }

            // Nothing is needed here because all card state is refreshed from onPageScrolled.
            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

        };
        introPager.addOnPageChangeListener(cardListener);
        // The pager reports its first card only while it lays itself out, too late for the
        // buttons shown there to be measured, so the current card's state is set before that.
        cardListener.onPageScrolled(introPager.getCurrentItem(), 0, 0);

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if(introPager!= null){
            introPager=null;
        }
        if(pagerAdapter!= null){
            pagerAdapter=null;
        }
        if(propertyFileReader!= null){
            propertyFileReader=null;
        }
    }

    /**
     * Creates one dot view per card with ids 0 to count-1, so onPageScrolled can find each dot by
     * its index. With a count of 1 or less no dots are added. Every dot starts unselected until
     * the first onPageScrolled call marks the current one.
     */
    public void addDots()
    {
        dots = new ArrayList();
        dotsLayout = (LinearLayout) findViewById(R.id.dots);
        if(AppConstants.TROUBLESHOOTING_CARD_COUNT > 1) {
            for (int i = 0; i < AppConstants.TROUBLESHOOTING_CARD_COUNT; i++) {
                ImageView dot = new ImageView(this);
                dot.setId(i);
                // Padding is given in pixels, so the space around the dots depends on screen
                // density.
                dot.setPadding(10, 10, 10, 10);
                dot.setImageDrawable(getResources().getDrawable(R.drawable.non_selected_dots));

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                dotsLayout.addView(dot, params);

                dots.add(dot);
            }
        }


    }

    private class IntroScreenSliderAdapter extends FragmentStatePagerAdapter {


        public IntroScreenSliderAdapter(android.support.v4.app.FragmentManager fm) {
            super(fm);
        }

        @Override
        public android.support.v4.app.Fragment getItem(int position) {
            // FragmentStatePagerAdapter calls this whenever a card's fragment is needed, including
            // again after a card outside the offscreen range was dropped, and each call reads the
            // properties anew. For position 2 the keys look like introcard_topic_2_<flag>, and the
            // image name is tdisplay_image_2_<flag>, which the fragment resolves as a drawable.
            Bundle bundle = new Bundle();
            bundle.putString("topic" , propertyFileReader.getProperty("introcard_topic_"+position+"_"+ AppConstants.TROUBLESHOOTING_FLAG));
            bundle.putString("description1" , propertyFileReader.getProperty("introcard_desc1_"+position+"_"+ AppConstants.TROUBLESHOOTING_FLAG));
            bundle.putString("description2" , propertyFileReader.getProperty("introcard_desc2_"+position+"_"+ AppConstants.TROUBLESHOOTING_FLAG));
            bundle.putString("description3" , propertyFileReader.getProperty("introcard_desc3_"+position+"_"+ AppConstants.TROUBLESHOOTING_FLAG));


            if(propertyFileReader.getProperty("introcard_desc4_"+position+"_"+ AppConstants.TROUBLESHOOTING_FLAG) != null)
                bundle.putString("description4" , propertyFileReader.getProperty("introcard_desc4_"+position+"_"+ AppConstants.TROUBLESHOOTING_FLAG));

            if(propertyFileReader.getProperty("introcard_desc5_"+position+"_"+ AppConstants.TROUBLESHOOTING_FLAG) != null)
                bundle.putString("description5" , propertyFileReader.getProperty("introcard_desc5_"+position+"_"+ AppConstants.TROUBLESHOOTING_FLAG));

            if(propertyFileReader.getProperty("introcard_desc6_"+position+"_"+ AppConstants.TROUBLESHOOTING_FLAG) != null)
                bundle.putString("description6" , propertyFileReader.getProperty("introcard_desc6_"+position+"_"+ AppConstants.TROUBLESHOOTING_FLAG));

            if(propertyFileReader.getProperty("introcard_desc7_"+position+"_"+ AppConstants.TROUBLESHOOTING_FLAG) != null)
                bundle.putString("description7" , propertyFileReader.getProperty("introcard_desc7_"+position+"_"+ AppConstants.TROUBLESHOOTING_FLAG));

            bundle.putString("descriptionQ" , propertyFileReader.getProperty("introcard_ques_"+position+"_"+ AppConstants.TROUBLESHOOTING_FLAG));
            bundle.putString("backgroundId" , "tdisplay_image_"+ position+"_"+ AppConstants.TROUBLESHOOTING_FLAG);
            bundle.putString("position" , String.valueOf(position));

            // The flag travels as the string "true" or "false" and is true only for the final
            // index, NUM_PAGES-1.
            if(position == NUM_PAGES-1)
            {
                bundle.putString("isLast", "true");
            }else {
                bundle.putString("isLast", "false");
            }

            TroubleshootingCardPageFragment tCardPageFragment = new TroubleshootingCardPageFragment();
            tCardPageFragment.setArguments(bundle);
            return tCardPageFragment;
        }

        @Override
        public int getCount() {
            // Equals the number of dots addDots creates whenever there is more than one card.
            return NUM_PAGES;
        }

        /**
         * Marks the dot with id idx as selected without clearing the others. A dot with that id
         * has to exist, and addDots only creates ids 0 to count-1.
         */
        public void selectDot(int idx)
        {
            System.out.println("Index"+idx);
            LinearLayout dotsLay= ((LinearLayout) findViewById(R.id.dots));
            ImageView img=(ImageView) dotsLay.findViewById(idx);
            img.setImageDrawable( getResources().getDrawable(R.drawable.selected_dot));
        }
    }

    public void slideToNext(View view)
    {
        // ViewPager clamps the index, so on the last card this leaves the pager where it is.
        introPager.setCurrentItem(introPager.getCurrentItem() + 1);
    }

    public void gotToHelpSelect(View view)
    {
        // Sets the shared help flag before the overlay is added, and hides next so it can't be
        // tapped again while the overlay is up.
        AppConstants.HELP_FLAG=1;
        Button buttonSubmit=(Button) findViewById(R.id.next);
        buttonSubmit.setVisibility(View.GONE);
        // This uses the framework FragmentManager, not the support one the pager uses, because
        // GetHospitaldetails is handled as an android.app.Fragment.
        android.app.FragmentManager fragmentManager = getFragmentManager();
        Fragment gOverLayFragment = new GetHospitaldetails();
        fragmentManager.beginTransaction().add(R.id.overlay_fragment_container, gOverLayFragment).commit();


    }

    public void gotolandingPage(View view)
    {
        Intent Select = new Intent(this,Troubleshooting.class);
        // NEW_TASK together with CLEAR_TASK finishes every activity in the task, this one
        // included, so Back on the landing screen does not return to the cards.
        Select.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Select.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        Select.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(Select);
    }

    public void gotolandingPageWithToast(View view)
    {
        // The toast is shown first, then the navigation is the same as in gotolandingPage.
        Toast.makeText(this, "Glad we could be of help!", Toast.LENGTH_SHORT).show();
        Intent Select = new Intent(this,Troubleshooting.class);
        Select.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Select.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        Select.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(Select);
    }
    /**
     * The move to the main dashboard is left to ChangeIntentToDashboard.
     */
    public void goBackToDashboard(View view) {
        ChangeIntentToDashboard intentchange = new ChangeIntentToDashboard();
        intentchange.onChangeIntentToDashboard(this, MainActivity.class);
    }

    public void callBack(View view)
    {
        // Dim the selected row
        View rowView = (View) view.getParent();
        rowView.setAlpha(0.5f);

        // The number comes from the tapped view's direct parent, so the button must sit directly
        // inside a row that holds txtPhoneNumber.
        TextView callerid = (TextView) rowView.findViewById(R.id.txtPhoneNumber);
        placeCallNumber = String.valueOf(callerid.getText());

        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.CALL_PHONE)
                != PackageManager.PERMISSION_GRANTED) {
            // Request code 7; onRequestPermissionsResult places the call once it is granted.
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CALL_PHONE},
                    7);
        } else {
            placeCall();
        }


    }

    private void placeCall() {
        Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + placeCallNumber));
        // ACTION_CALL requires CALL_PHONE, so nothing happens while the permission is still
        // denied. 1 is the request code for the call activity.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
            startActivityForResult(callIntent, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // grantResults is empty when the permission dialog was interrupted, which is why the
        // length is checked before index 0 is read.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 7 is the call permission asked for in callBack: once granted, the call goes out.
        if (requestCode == 7 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            placeCall();
        }
    }


    public void doNothing(View v)
    {
    }


    public void onBackPressed() {
        super.onBackPressed();
    }



}
