/*
 * Inflates one bike card for the pager. The image is found by its drawable name from the
 * fragment's arguments, and the label shows the bike name. The same name is set as the image tag,
 * which RideSlideTransformer reads as the selected ride.
 */
package com.norroren.tvsbuddy.profileLogin;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norroren.tvsbuddy.R;

public class RiderFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(
                R.layout.chooseyourride_card, container, false);
        Context context = rootView.getContext();
        ImageView imgView = (ImageView) rootView.findViewById(R.id.rider_img);
        // Both argument keys are set by RiderAdapter.getItem, so the fragment expects to be
        // created through that adapter.
        String drawableName = getArguments().getString("bikeImgName");
        Log.v("Rider img", "Looking for ride"+drawableName);
        // getIdentifier returns 0 when no drawable has this name, and loading id 0 then throws;
        // each bike value must match a drawable name.
        int id = context.getResources().getIdentifier(drawableName, "drawable", rootView.getContext().getPackageName());
        imgView.setImageDrawable(getResources().getDrawable(id));
        TextView text = (TextView) rootView.findViewById(R.id.bike_model_name);
        text.setText(getArguments().getString("bikeName"));
        // On the extra page this tag is OTHERS, so OTHERS is what gets saved as the vehicle name
        // when that page is chosen.
        imgView.setTag(getArguments().getString("bikeName"));

        return rootView;
    }
}
