/*
 * Builds one page of the first-aid card deck from its argument bundle. It looks up a drawable by
 * the name in "backgroundId" and sets the topic, three description lines and the question text. On
 * the page whose "position" argument is "1" it hides the view with id three. The bundle is filled
 * by the slider adapter's getItem, and the fragment keeps no state of its own.
 */
package com.norroren.tvsbuddy.firstaid;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norroren.tvsbuddy.R;

public class FirstaidCardPageFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(
                R.layout.fragment_firstaidcards, container, false);
            String backgroundDrawable = getArguments().getString("backgroundId");
            // The drawable is found by name at runtime in this app's package, e.g.
            // "fdisplay_image_1_3" for page 1 when the topic flag is 3; getIdentifier returns 0
            // when no drawable has that name.
            int id = getResources().getIdentifier(backgroundDrawable, "drawable", container.getContext().getPackageName());
            ImageView introImage = (ImageView) rootView.findViewById(R.id.introImage);
            introImage.setImageDrawable(getResources().getDrawable(id));

            TextView topic = (TextView) rootView.findViewById(R.id.introcard_topic);
            topic.setText(getArguments().getString("topic"));
            TextView desc1 = (TextView) rootView.findViewById(R.id.introcard_desc1);
            desc1.setText(getArguments().getString("description1"));
            TextView desc2 = (TextView) rootView.findViewById(R.id.introcard_desc2);
            desc2.setText(getArguments().getString("description2"));
            TextView desc3 = (TextView) rootView.findViewById(R.id.introcard_desc3);
            desc3.setText(getArguments().getString("description3"));
            TextView descQ = (TextView) rootView.findViewById(R.id.introcard_ques);
            descQ.setText(getArguments().getString("descriptionQ"));
            Boolean isLast= Boolean.valueOf(getArguments().getString("isLast"));
            TextView hide_three = (TextView) rootView.findViewById(R.id.three);
        // By this point every text view is filled. The catch only guards the position check: a
        // missing "position" argument makes getString return null, and the NullPointerException
        // from equals is logged instead of ending the view creation.
        try {
            if (getArguments().getString("position").equals("1")) {
                hide_three.setVisibility(View.INVISIBLE);
            }
        }
        catch(NullPointerException e)
        {
            Log.d("debug","Invalid data in first aid.");
        }
        // Inflated with attachToRoot false, so the pager adds the view to its container itself.
        return rootView;
    }


}
