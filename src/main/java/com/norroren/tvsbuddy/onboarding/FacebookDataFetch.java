package com.norroren.tvsbuddy.onboarding;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norroren.tvsbuddy.R;

/**
 * A simple {@link Fragment} subclass.
 */
public class FacebookDataFetch extends Fragment {



    /**
     * Fragments need a public no-argument constructor so the system can recreate them.
     */
    public FacebookDataFetch() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_facebook_data_fetch, container, false);
    }






}
