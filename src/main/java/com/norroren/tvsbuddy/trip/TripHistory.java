/*
 * Two parallel arrays, indexed by tab position, drive the pager. The adapter creates a
 * TripFavouritesFragment carrying that position's trip-history type as its argument, and
 * setupWithViewPager takes each tab's label from getPageTitle. Back always returns to the
 * dashboard instead of finishing this screen.
 */
package com.norroren.tvsbuddy.trip;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.norroren.tvsbuddy.MainActivity;
import com.norroren.tvsbuddy.R;
import com.norroren.tvsbuddy.utils.ChangeIntentToDashboard;

/**
 * Trip history: the recent trips and the favourite trips, each a TripFavouritesFragment, as two tabs.
 */
public class TripHistory extends AppCompatActivity {

    /**
     * The length of this array sets the tab count, so TAB_TITLES needs an entry, in the same
     * order, for each of its positions or getPageTitle goes out of bounds.
     */
    private static final String[] TRIP_HIST_TYPES = {TripFavouritesFragment.RECENT_TRIPS, TripFavouritesFragment.FAV_TRIPS};
    private static final int[] TAB_TITLES = {R.string.trip_recent_trips, R.string.trip_favourite_trips};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.trip_history);
        ViewPager tripHistoryPager = (ViewPager) findViewById(R.id.trip_history_pager);
        // FragmentPagerAdapter reuses fragments it has already added through this manager, so
        // getItem runs only for a position that has none yet.
        tripHistoryPager.setAdapter(new TripHistoryPagerAdapter(getSupportFragmentManager()));
        ((TabLayout) findViewById(R.id.trip_history_tabs)).setupWithViewPager(tripHistoryPager);
    }

    @Override
    public void onBackPressed() {
        // This replaces the default back behaviour, which would finish this activity.
        ChangeIntentToDashboard intentchange = new ChangeIntentToDashboard();
        intentchange.onChangeIntentToDashboard(this, MainActivity.class);
    }

    private class TripHistoryPagerAdapter extends FragmentPagerAdapter {

        TripHistoryPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            // Position 0 gets the recent-trips type and position 1 gets the favourites type.
            TripFavouritesFragment tripFavouritesFragment = new TripFavouritesFragment();
            Bundle bundle = new Bundle();
            bundle.putString(TripFavouritesFragment.TRIP_HIST_TYPE, TRIP_HIST_TYPES[position]);
            tripFavouritesFragment.setArguments(bundle);
            return tripFavouritesFragment;
        }

        @Override
        public int getCount() {
            return TRIP_HIST_TYPES.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getString(TAB_TITLES[position]);
        }
    }
}
