/*
 * Runs a five-page swipeable onboarding sequence and then hands off to the ProfileInfo screen. A
 * ViewPager's state adapter builds one card fragment per position, filling its arguments from keys
 * in a properties file read through PropertyFileReader. A row of dot images is created once in
 * onCreate with view ids equal to page indexes. A scroll listener attached in onStart repaints
 * those dots, relabels the skip button and shows or hides the back button. slideToNext moves
 * forward one card and gotToGetStartActivity starts ProfileInfo.
 */
package com.norroren.tvsbuddy.onboarding;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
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

import com.norroren.tvsbuddy.R;
import com.norroren.tvsbuddy.utils.PropertyFileReader;

import java.util.ArrayList;

public class IntroCardSlider extends FragmentActivity
{
    /**
     * Drives the adapter count, the number of dots and the last-page checks. Raising it needs
     * matching introcard_topic_N and introcard_desc_N properties and intro_cardN backgrounds for
     * the new pages.
     */
    private  static  final int NUM_PAGES = 5;

    ViewPager introPager;
    PagerAdapter pagerAdapter;
    PropertyFileReader propertyFileReader;
    ArrayList<ImageView> dots = new ArrayList<>();
    LinearLayout dotsLayout;
    Context context;
    Button skip;

    @Override
    public void onCreate(Bundle savedInstance)
    {
        super.onCreate(savedInstance);
        setContentView(R.layout.intro_cards);
        context = this;

        skip =  (Button) findViewById(R.id.skip);
        propertyFileReader = new PropertyFileReader("introcard_details.properties", IntroCardSlider.this);
        introPager = (ViewPager) findViewById(R.id.intro_pager);
        pagerAdapter = new IntroScreenSliderAdapter(getSupportFragmentManager());
        introPager.setAdapter(pagerAdapter);
        // Keeps up to two cards on each side of the current one alive. With five pages, most cards
        // stay built while the user swipes.
        introPager.setOffscreenPageLimit(2);
        addDots();
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        // Added in onStart and removed in onStop, so the pager holds one listener at a time.
        introPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {
                // Fires repeatedly during a drag, and position is the index of the left page of
                // the visible pair. Dragging from page 2 toward page 3 keeps dot 2 highlighted
                // until page 3 settles.
                LinearLayout linearLayout = (LinearLayout) findViewById(R.id.dots);

                for(int i = 0; i < NUM_PAGES; i++)
                {
                    // Finds each dot by the id 0 to NUM_PAGES-1 that addDots gave it, so the dots
                    // must exist before the first scroll callback.
                    ImageView view = (ImageView) linearLayout.findViewById(i);
                    if (position == i)
                        view.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.selected_dot));
                    else
                        view.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.non_selected_dots));
                }

                // Only index 4, the last card, shows GET STARTED. Every other card shows SKIP.
                if ( position == NUM_PAGES - 1)
                    skip.setText("GET STARTED");
                else
                    skip.setText("SKIP");

                if ( position == 0)
                {
                    ImageButton backButton = (ImageButton)findViewById(R.id.intro_card_back);
                    backButton.setVisibility(View.INVISIBLE);
                }
                else
                {
                    final ImageButton backButton = (ImageButton)findViewById(R.id.intro_card_back);
                    backButton.setVisibility(View.VISIBLE);
                    // Alpha 0 makes the button's background fully transparent while the button
                    // stays clickable.
                    backButton.getBackground().setAlpha(0);
                    // This runs on every scroll callback off page 0, and each call replaces the
                    // button's previous click listener rather than adding another.
                    backButton.setOnClickListener(new View.OnClickListener()
                    {
                        public void onClick(View v)
                        {
                            // The button is hidden on page 0, so this step back starts from index
                            // 1 or higher.
                            introPager.setCurrentItem(introPager.getCurrentItem() - 1);
                        }
                    });
                }
            }

            @Override
            public void onPageSelected(int position)
            {

            }

            @Override
            public void onPageScrollStateChanged(int state)
            {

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
        // Removes every page-change listener on the pager, not only the one added in onStart.
        introPager.clearOnPageChangeListeners();
    }
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        if(introPager!= null)
            introPager = null;
        if(pagerAdapter != null)
            pagerAdapter = null;
        if(propertyFileReader != null)
            propertyFileReader = null;
    }

    public void addDots()
    {
        dots = new ArrayList<ImageView>();
        dotsLayout = (LinearLayout) findViewById(R.id.dots);

        for (int i = 0; i < NUM_PAGES; i++)
        {
            ImageView dot = new ImageView(this);
            // The id doubles as the page index that onPageScrolled uses to look each dot up.
            dot.setId(i);
            dot.setPadding(10, 10, 10, 10);
            // All dots start unselected until the first scroll callback marks the current one.
            dot.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.non_selected_dots));

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            dotsLayout.addView(dot, params);
            dots.add(dot);
        }
    }

    private class IntroScreenSliderAdapter extends FragmentStatePagerAdapter
    {
        public IntroScreenSliderAdapter( FragmentManager fm)
        {
            super(fm);
        }

        @Override
        public Fragment getItem(int position)
        {
            // Background names count from 1 while text keys count from 0. Position 0 reads
            // introcard_topic_0 and introcard_desc_0 with background intro_card1.
            int bkindex = position + 1;
            Bundle bundle = new Bundle();
            bundle.putString("topic", propertyFileReader.getProperty("introcard_topic_"+position));
            bundle.putString("description", propertyFileReader.getProperty("introcard_desc_"+position));
            bundle.putString("backgroundId", "intro_card"+bkindex);
            // Every argument, including position and the isLast flag, is passed as a string.
            bundle.putString("position", String.valueOf(position));
            if(position == NUM_PAGES - 1)
                bundle.putString("isLast", "true");
            else
                bundle.putString("isLast", "false");


            IntroCardPageFragment introCardPageFragment = new IntroCardPageFragment();
            introCardPageFragment.setArguments(bundle);

            return introCardPageFragment;
        }

        @Override
        public int getCount()
        {
            return NUM_PAGES;
        }
    }

    public void slideToNext(View v)
    {
        // ViewPager clamps the target index to the adapter's range, so calling this on the last
        // card leaves it in place.
        introPager.setCurrentItem(introPager.getCurrentItem()+1);
    }

    public void gotToGetStartActivity(View v)
    {
            Intent profileInfo = new Intent(IntroCardSlider.this,ProfileInfo.class);
            // NEW_TASK together with CLEAR_TASK empties the current task, making ProfileInfo its
            // root. Pressing back there therefore does not return to the intro cards.
            profileInfo.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            profileInfo.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            profileInfo.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(profileInfo);
    }
}
