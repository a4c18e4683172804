/*
 * Shows a two-page swipeable first-aid card deck for the topic held in the static
 * AppConstants.FIRSTAID_FLAG, with dot indicators and navigation buttons. onCreate opens a
 * properties file and sets up the pager. The adapter builds each page fragment from property keys
 * formed from the page index and that flag, so the flag must be set before this activity is
 * created. onStart attaches a scroll listener that repaints the dots and swaps the controls: page
 * 0 shows the yes/no block and a back button to the topic list, and page 1 shows a next button
 * that adds the hospital details overlay. callBack and placeCall dial a number read from a clicked
 * row, asking for the call permission first when it is not yet granted.
 */
package com.norroren.tvsbuddy.firstaid;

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
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norroren.tvsbuddy.MainActivity;
import com.norroren.tvsbuddy.R;
import com.norroren.tvsbuddy.common.AppConstants;
import com.norroren.tvsbuddy.features.FirstAid;
import com.norroren.tvsbuddy.hospitalContacts.GetHospitaldetails;
import com.norroren.tvsbuddy.utils.ChangeIntentToDashboard;
import com.norroren.tvsbuddy.utils.ManageWindow;
import com.norroren.tvsbuddy.utils.PropertyFileReader;

import java.util.ArrayList;

public class FirstaidCardSlider extends FragmentActivity {

    ViewPager introPager;
    PagerAdapter pagerAdapter;
    /**
     * Kept in a field because when permission has to be requested, the call is placed later from
     * onRequestPermissionsResult, after callBack has returned.
     */
    private String placeCallNumber = "";

    Context context;
    /**
     * Shared by the adapter's page count, the dot builder and the listener's dot loop; the
     * listener's button logic assumes the pages are exactly 0 and 1.
     */
    private static final int NUM_PAGES = 2;
    LinearLayout dotsLayout;
    ArrayList dots = new ArrayList();
    PropertyFileReader propertyFileReader;

    @Override
    public void onCreate(Bundle savedInstance)
    {
        super.onCreate(savedInstance);
        ManageWindow manageWindow = new ManageWindow();
        manageWindow.setFullscreenWindow(this);
        setContentView(R.layout.firstaid_cards);
        context = this;
        // Must exist before the adapter is attached, since getItem reads every page text from this
        // reader.
        propertyFileReader =  new PropertyFileReader("firstcard_details.properties",this);
        introPager = (ViewPager) findViewById(R.id.intro_pager);
        pagerAdapter = new IntroScreenSliderAdapter(getSupportFragmentManager());
        introPager.setAdapter(pagerAdapter);
        // With only two pages, a limit of 2 keeps both page fragments alive, so swiping back does
        // not rebuild a page.
        introPager.setOffscreenPageLimit(NUM_PAGES);
        // Called after setContentView because it looks up the dots container in the inflated
        // layout.
        addDots();
    }
    @Override
    protected  void onStart()
    {
        super.onStart();
        // The work is done in onPageScrolled, so it runs on every scroll step with position as the
        // leftmost visible page. While dragging from page 0 toward page 1, position stays 0 until
        // page 1 fully fills the screen.
        introPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                LinearLayout dots = (LinearLayout)findViewById(R.id.dots);
                for (int i = 0; i < NUM_PAGES; i++) {
                    // Dots are found by the ids 0 to NUM_PAGES-1 that addDots gives them with
                    // setId, so the id must equal the page index.
                    ImageView dot = (ImageView) dots.findViewById(i);
                    if (position == i) {
                        dot.setImageDrawable(getResources().getDrawable(R.drawable.selected_dot));
                    }


                    else {
                        dot.setImageDrawable(getResources().getDrawable(R.drawable.non_selected_dots));
                    }
                }
                // Page 1 is the last page, so it trades the yes/no block for a next button that
                // opens the hospital overlay.
                if(position ==1)
                {
                    Button next= (Button)findViewById(R.id.next);
                    View yesorno= findViewById(R.id.yesorno);
                    next.setVisibility(View.VISIBLE);
                    yesorno.setVisibility(View.GONE);
                    next.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            gotToHelpSelect(v);
                        }
                    });

                }
                else
                {
                    Button next= (Button)findViewById(R.id.next);
                    View yesorno= findViewById(R.id.yesorno);
                    next.setVisibility(View.GONE);
                    yesorno.setVisibility(View.VISIBLE);
                    next.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            slideToNext(v);
                        }
                    });
                }
                // The back button is visible on both pages; only its target differs. Page 0 leaves
                // for the topic list, and any later page steps the pager back by one.
                if(position == 0)
                {
                    ImageButton introCardBack = (ImageButton)findViewById(R.id.intro_card_back);
                    introCardBack.setVisibility(View.VISIBLE);
                    introCardBack.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            gotolandingPage(v);
                        }
                    });

                }
                else {
                    ImageButton introCardBack = (ImageButton)findViewById(R.id.intro_card_back);
                    introCardBack.setVisibility(View.VISIBLE);
                    introCardBack.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            introPager.setCurrentItem(introPager.getCurrentItem() - 1);
                        }
                    });
                }
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }
    @Override
    protected void onResume()
    {
        super.onResume();
    }
    @Override
    protected void onPause()
    {
        super.onPause();
    }
    @Override
    protected void onStop()
    {
        super.onStop();
    }
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Clears the activity's references to the pager, adapter and reader once the activity is
        // destroyed.
        if(introPager!=null)introPager=null;
        if(pagerAdapter!=null)pagerAdapter=null;
        if(propertyFileReader!=null)propertyFileReader=null;
    }

    /**
     * Creates one unselected dot ImageView per page, in page order, and keeps them in the dots
     * list; the scroll listener later finds them by id.
     */
    public void addDots()
    {
        dots = new ArrayList();
        dotsLayout = (LinearLayout)findViewById(R.id.dots);
        for(int i=0;i<NUM_PAGES;i++)
        {
            ImageView dot = new ImageView(this);
            dot.setId(i);
            dot.setPadding(10,10,10,10);
            dot.setImageDrawable(getResources().getDrawable(R.drawable.non_selected_dots));
            LinearLayout.LayoutParams params =
                    new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
            dotsLayout.addView(dot,params);
            dots.add(dot);
        }
    }
    public void slideToNext(View view)
    {
        introPager.setCurrentItem(introPager.getCurrentItem() + 1);
    }
    public void gotToHelpSelect(View view)
    {
            // Resets the static help flag to 0, hides the next button and adds GetHospitaldetails
            // on top in overlay_fragment_container. It uses the framework fragment manager because
            // that overlay is an android.app.Fragment, not a support fragment like the card pages.
            AppConstants.HELP_FLAG = 0;
            Button nextBtn = (Button)findViewById(R.id.next);
            nextBtn.setVisibility(View.GONE);
        FragmentManager fragmentManager = getFragmentManager();
            Fragment gOverLayFragment = new GetHospitaldetails();
            fragmentManager.beginTransaction()
                    .add(R.id.overlay_fragment_container, gOverLayFragment).commit();

    }
    public void gotolandingPage(View view)
    {
         // NEW_TASK together with CLEAR_TASK finishes every activity in the current task, this one
         // included, so FirstAid becomes the new root; NO_ANIMATION skips the transition.
         Intent Select = new Intent(this,FirstAid.class);
         Select.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
         Select.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
         Select.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
         startActivity(Select);
    }
    /**
     * Same navigation as gotolandingPage, with a short toast shown first.
     */
    public void gotolandingPageWithToast(View view)
    {
        Toast.makeText(this,"Glad we could be of help!",Toast.LENGTH_SHORT).show();
        Intent Select = new Intent(this,FirstAid.class);
        Select.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Select.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        Select.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(Select);
    }
    public void doNothing(View view)
    {

    }
    public void goBackToDashboard(View view)
    {

        ChangeIntentToDashboard intentchange = new ChangeIntentToDashboard();
        intentchange.onChangeIntentToDashboard(this, MainActivity.class);
    }
    public void callBack(View view)
    {
        // Expects the clicked view's parent to contain txtPhoneNumber. The row is dimmed to half
        // opacity, and its text is kept for dialling, e.g. a row showing 1234 leads to the URI
        // "tel:1234".
        View rowView=(View)view.getParent();
        rowView.setAlpha((float) 0.5);
        TextView callerid=(TextView)rowView.findViewById(R.id.txtPhoneNumber);
        placeCallNumber= String.valueOf(callerid.getText());
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.CALL_PHONE)
                != PackageManager.PERMISSION_GRANTED) {
            // Request code 7; onRequestPermissionsResult places the call once it is granted.
            ActivityCompat.requestPermissions(this,new String[]{android.Manifest.permission.CALL_PHONE}, 7);
        }else {
            placeCall();
        }
    }
    private void placeCall(){

        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+placeCallNumber));
        // ACTION_CALL needs the call permission, so without it the method returns and nothing is
        // dialled.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
               return;
        }
        // Started with request code 1; this class does not read the result.
        startActivityForResult(intent, 1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 7 is the call permission asked for in callBack: once granted, the call goes out.
        if (requestCode == 7 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            placeCall();
        }
    }
    public void youtubeIntent(View view)
    {
       // Opens one of five fixed video links chosen by the topic flag with a generic view intent.
       // Any flag outside 1 to 5 opens nothing.
       if(AppConstants.FIRSTAID_FLAG == 1) {
           startActivity(new Intent(Intent.ACTION_VIEW,
                   Uri.parse("https://www.youtube.com/watch?v=BQRqUxB5pn0")));
       }
     else if(AppConstants.FIRSTAID_FLAG == 2) {
           startActivity(new Intent(Intent.ACTION_VIEW,
                   Uri.parse("https://www.youtube.com/watch?v=OVPhOFhb7_Y")));
       }
        else if(AppConstants.FIRSTAID_FLAG == 3) {
           startActivity(new Intent(Intent.ACTION_VIEW,
                   Uri.parse("https://www.youtube.com/watch?v=owXhSD7XwUk")));
       } else if(AppConstants.FIRSTAID_FLAG == 4) {
           startActivity(new Intent(Intent.ACTION_VIEW,
                   Uri.parse("https://www.youtube.com/watch?v=WDh0LdqCeYg")));
       } else if(AppConstants.FIRSTAID_FLAG == 5) {
           startActivity(new Intent(Intent.ACTION_VIEW,
                   Uri.parse("https://www.youtube.com/watch?v=0LpFe-XJo-k")));
       }
    }
    /**
     * A state pager adapter that builds each card page on demand from the properties file; it
     * keeps no state of its own beyond the fragment manager it is given.
     */
    private class IntroScreenSliderAdapter extends FragmentStatePagerAdapter {

        public IntroScreenSliderAdapter(android.support.v4.app.FragmentManager fm) {
            super(fm);
        }

        @Override
        public android.support.v4.app.Fragment getItem(int position) {

            Bundle bundle = new Bundle();
            // Every key ends with the page index and the topic flag, e.g. page 0 of topic 2 reads
            // "introcard_topic_0_2".
            bundle.putString("topic",propertyFileReader.getProperty("introcard_topic_"+position+"_"+AppConstants.FIRSTAID_FLAG));
            bundle.putString("description1",propertyFileReader.getProperty("introcard_desc1_" + position + "_" + AppConstants.FIRSTAID_FLAG));
            bundle.putString("description2",propertyFileReader.getProperty("introcard_desc2_" + position + "_" + AppConstants.FIRSTAID_FLAG));
            bundle.putString("description3",propertyFileReader.getProperty("introcard_desc3_" + position + "_" + AppConstants.FIRSTAID_FLAG));
            bundle.putString("descriptionQ",propertyFileReader.getProperty("introcard_ques_" + position + "_" + AppConstants.FIRSTAID_FLAG));
            // The background is passed as a drawable name, not a resource id; the page fragment
            // resolves it with getIdentifier.
            bundle.putString("backgroundId","fdisplay_image_"+position+"_"+AppConstants.FIRSTAID_FLAG);
            bundle.putString("position",String.valueOf(position));
            // Only page 1, the last of the two, is marked "true".
            if(position ==1)
            {
                bundle.putString("isLast", "true");
            }
            else
            {
                bundle.putString("isLast", "false");
            }

            FirstaidCardPageFragment firstaidCardPageFragment = new FirstaidCardPageFragment();
            firstaidCardPageFragment.setArguments(bundle);
            return firstaidCardPageFragment;
        }

        @Override
        public int getCount() {
            return NUM_PAGES;
        }
        /**
         * Marks dot idx as selected by its id but leaves the other dots unchanged.
         */
        public void selectDot(int idx)
        {
            System.out.println("Index"+idx);
            LinearLayout dots = (LinearLayout)findViewById(R.id.dots);
            ImageView dot = (ImageView) dots.findViewById(idx);
            dot.setImageDrawable(getResources().getDrawable(R.drawable.selected_dot));
        }
    }
}
