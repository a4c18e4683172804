/*
 * Fragment that only inflates the personal-detail edit layout, without attaching it to the
 * container itself; it keeps no state and has no handlers.
 */
package com.norroren.tvsbuddy.profile;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norroren.tvsbuddy.R;

public class PersonalDetailEdit extends Fragment {

    /**
     * Fragments need a public no-argument constructor so the system can re-create them.
     */
    public PersonalDetailEdit() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_personal_detail_edit, container, false);
    }
}
