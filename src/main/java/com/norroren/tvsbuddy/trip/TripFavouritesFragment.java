/*
 * Lists one kind of stored trip, chosen by the TRIP_HIST_TYPE string in the fragment arguments,
 * either RECENT_TRIPS or FAV_TRIPS. onCreate loads the trips once through TripHistoryDAL.
 * onCreateView then either shows the no-data text for an empty list or wires a vertical
 * RecyclerView to a TripFavouriteAdapter over that same list. The arguments bundle must be set
 * before onCreate, since the type is read from it without a check.
 */
package com.norroren.tvsbuddy.trip;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norroren.tvsbuddy.R;
import com.norroren.tvsbuddy.db.SQLLiteHelper;

import java.util.List;

public class TripFavouritesFragment extends Fragment {

    /**
     * Argument key whose value must equal one of the two constants below; any other value leaves
     * favouriteTrips null when onCreateView reads its size.
     */
    public static final String TRIP_HIST_TYPE="TRIP_HIST_TYPE";
    public static final String RECENT_TRIPS="RECENT_TRIPS";
    public static final String FAV_TRIPS = "FAV_TRIPS";

    String tripHistType;
    TripHistoryDAL tripHistoryDAL;
    List<TripData> favouriteTrips;
    SQLLiteHelper sqlLiteHelper ;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tripHistoryDAL = new TripHistoryDAL(getActivity());
        tripHistType = getArguments().getString(TRIP_HIST_TYPE);
        sqlLiteHelper = new SQLLiteHelper(getActivity());
        if(tripHistType.equals(RECENT_TRIPS)) {

            favouriteTrips = tripHistoryDAL.fetchAllRecentTrips();
        }if(tripHistType.equals(FAV_TRIPS)){
            favouriteTrips = tripHistoryDAL.fetchAllFavouriteTrips();
        }

    }

    /**
     * Empty public constructor so the framework can re-create the fragment, with its state coming
     * back through the arguments.
     */
    public TripFavouritesFragment(){}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.trip_favourites, container, false);
        TextView no_data_View = (TextView) rootView.findViewById(R.id.no_data);
        if(tripHistType.equals(RECENT_TRIPS)) {

           no_data_View.setText("You will find your recent trips stored here");
        }if(tripHistType.equals(FAV_TRIPS)){
        }
        // Only an empty list makes the no-data text visible; the RecyclerView is then left with no
        // adapter.
        if(favouriteTrips.size()==0){

            no_data_View.setVisibility(View.VISIBLE);
        }else {
            TripFavouriteAdapter tripFavouriteAdapter = new TripFavouriteAdapter(getActivity(), favouriteTrips);

            RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.trip_history_view);

            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
            recyclerView.setLayoutManager(mLayoutManager);
            // Keeps as many detached rows as there are trips, so a row scrolled back into view is
            // reattached without a rebind, which here would inflate fresh layouts and rescale
            // images.
            recyclerView.setItemViewCacheSize(favouriteTrips.size());
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(tripFavouriteAdapter);
        }

        return rootView;
    }
}
