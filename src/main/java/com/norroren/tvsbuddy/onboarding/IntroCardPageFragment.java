/*
 * Builds one intro card page from its arguments bundle: a drawable looked up by the name stored
 * under "backgroundId", plus the "topic" and "description" texts.
 */
package com.norroren.tvsbuddy.onboarding;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norroren.tvsbuddy.R;

/**
 * Intro Card Page Fragment for the welcome material.
 */
public class IntroCardPageFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        ViewGroup rootView = (ViewGroup) inflater.inflate(
                R.layout.fragment_introcard, container, false);

        // set the background image.
        String backgroundId = getArguments().getString("backgroundId");
        // getIdentifier returns 0 when no drawable has that name. The package name comes from
        // container, so the page must be inflated with a parent view, and it must be created with
        // an arguments bundle.
        int resId = getResources().getIdentifier(backgroundId,"drawable", container.getContext().getPackageName());
       ImageView mImage = (ImageView)   rootView.findViewById(R.id.introImage);
        mImage.setImageDrawable(ContextCompat.getDrawable(getActivity(), resId));

        // set the topic
        TextView mTopic = (TextView)   rootView.findViewById(R.id.introcard_topic);
        mTopic.setText(getArguments().getString("topic"));

        // set the description.
        TextView mDesc = (TextView)   rootView.findViewById(R.id.introcard_desc);
        mDesc.setText(getArguments().getString("description"));
        return rootView;
    }
}
