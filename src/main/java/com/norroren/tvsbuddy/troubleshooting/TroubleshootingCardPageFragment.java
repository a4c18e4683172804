/*
 * Builds one troubleshooting card from the fragment's arguments, which the pager adapter in
 * TroubleshootingCardSlider fills for each position. It inflates the card layout, resolves the
 * "backgroundId" argument as a drawable name to pick the card's image, and copies the topic,
 * question and up to seven description strings into their text views. Description rows four to
 * seven are only made visible and filled when the drawable name contains one of two patterns.
 */
package com.norroren.tvsbuddy.troubleshooting;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norroren.tvsbuddy.R;

/**
 * A simple {@link Fragment} subclass.
 */
public class TroubleshootingCardPageFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        // attachToRoot is false because the pager adds the returned view into container itself, so
        // it is attached exactly once.
        ViewGroup rootView = (ViewGroup) inflater.inflate(
                R.layout.fragment_troubleshootingcards, container, false);

        String backgroundDrawable = getArguments().getString("backgroundId");
        Log.d("debug id", "drawable= "+backgroundDrawable);
        // getIdentifier turns a name such as tdisplay_image_2_<flag> into its resource id in the
        // app package, and returns 0 when no drawable has that name; container supplies the
        // context, which works because the pager passes itself as the container.
        int id = getResources().getIdentifier(backgroundDrawable,
                "drawable", container.getContext().getPackageName());

        ImageView introImage = (ImageView) rootView.findViewById(R.id.introImage);
        introImage.setImageDrawable(getResources().getDrawable(id));

        TextView topic = (TextView) rootView.findViewById(R.id.introcard_topic);
        // A key the adapter left out of the bundle gives null here, and TextView shows null as
        // empty text.
        topic.setText(getArguments().getString("topic"));

        TextView desc1 = (TextView) rootView.findViewById(R.id.introcard_desc1);
        desc1.setText(getArguments().getString("description1"));


        TextView desc2 = (TextView) rootView.findViewById(R.id.introcard_desc2);
        desc2.setText(getArguments().getString("description2"));

        TextView desc3 = (TextView) rootView.findViewById(R.id.introcard_desc3);
        desc3.setText(getArguments().getString("description3"));

        // This is a substring test on the drawable name: position 0 with a flag text beginning
        // with 7 gives tdisplay_image_0_7 and matches, and position 10 with flag 7 gives
        // tdisplay_image_10_7 and matches too. Only the fourth row is revealed in this branch.
        if(backgroundDrawable.contains("0_7"))
        {
            LinearLayout linearLayoutContainer4=(LinearLayout)rootView.findViewById(R.id.mechContainer4);
            linearLayoutContainer4.setVisibility(LinearLayout.VISIBLE);
            TextView desc4 = (TextView) rootView.findViewById(R.id.introcard_desc4);
            desc4.setText(getArguments().getString("description4"));
        }

        if(backgroundDrawable.contains("0_8"))
        {
            LinearLayout dataContainerLayout=(LinearLayout) rootView.findViewById(R.id.mechDataContainer);
            // The cast needs the container's parent to be a LinearLayout. Height 0 with weight 50
            // makes the data container's size come from its weight share of the parent's spare
            // space rather than its own measured height. The params are changed in place without
            // setLayoutParams, which still takes effect because the view has not had its first
            // layout yet.
            LinearLayout.LayoutParams layoutParams= (LinearLayout.LayoutParams) dataContainerLayout.getLayoutParams();
            layoutParams.height=0;
            layoutParams.weight=50;

            // Rows four to seven are revealed together, so a card whose description key is missing
            // still shows that row, only empty.
            LinearLayout linearLayoutContainer4=(LinearLayout)rootView.findViewById(R.id.mechContainer4);
            linearLayoutContainer4.setVisibility(LinearLayout.VISIBLE);
            TextView desc4 = (TextView) rootView.findViewById(R.id.introcard_desc4);
            desc4.setText(getArguments().getString("description4"));

            LinearLayout linearLayoutContainer5=(LinearLayout)rootView.findViewById(R.id.mechContainer5);
            linearLayoutContainer5.setVisibility(LinearLayout.VISIBLE);
            TextView desc5 = (TextView) rootView.findViewById(R.id.introcard_desc5);
            desc5.setText(getArguments().getString("description5"));

            LinearLayout linearLayoutContainer6=(LinearLayout)rootView.findViewById(R.id.mechContainer6);
            linearLayoutContainer6.setVisibility(LinearLayout.VISIBLE);
            TextView desc6 = (TextView) rootView.findViewById(R.id.introcard_desc6);
            desc6.setText(getArguments().getString("description6"));

            LinearLayout linearLayoutContainer7=(LinearLayout)rootView.findViewById(R.id.mechContainer7);
            linearLayoutContainer7.setVisibility(LinearLayout.VISIBLE);
            TextView desc7 = (TextView) rootView.findViewById(R.id.introcard_desc7);
            desc7.setText(getArguments().getString("description7"));

        }

        TextView descQ = (TextView) rootView.findViewById(R.id.introcard_ques);
        descQ.setText(getArguments().getString("descriptionQ"));

        Boolean isLast = Boolean.valueOf(getArguments().getString("isLast"));

        return rootView;
    }


}
