/*
 * Page transformer that highlights the pager card sitting exactly at the centre and resets all the
 * others. ViewPager calls it for each attached page as the pager scrolls, and the centred card's
 * image tag becomes ProfileLogin's selected ride.
 */
package com.norroren.tvsbuddy.profileLogin;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.norroren.tvsbuddy.R;

public class RideSlideTransformer implements ViewPager.PageTransformer{

    private static final float NORMALSCALE = 1.0f;
    private static final float ZOOMSCALE = 1.2f;

    @Override
    public void transformPage(View view, float position) {
        Context context = view.getContext();
        int width = view.getWidth();
        int height = view.getHeight();

        MyLinearLayout riderLayout = (MyLinearLayout) view.findViewById(R.id.root);

        // Position is exactly 0 only for the page at rest in the centre, so the zoom and the
        // selection happen when a swipe settles. Each such call starts a new 300 ms animation to
        // 1.2 scale.
        if (position == 0) { // [0]

            ObjectAnimator scaleUpX =  ObjectAnimator.ofFloat(riderLayout, "scaleX", ZOOMSCALE);
            ObjectAnimator scaleUpY =  ObjectAnimator.ofFloat(riderLayout, "scaleY", ZOOMSCALE);
            scaleUpX.setDuration(300);
            scaleUpY.setDuration(300);

            AnimatorSet scaleUp = new AnimatorSet();
            scaleUp.play(scaleUpX).with(scaleUpY);
            scaleUp.start();

            riderLayout.setBackground(context.getResources().getDrawable(R.drawable.riderbackground));
            setSelectedRide(String.valueOf(view.findViewById(R.id.rider_img).getTag()));
        } else { // [-Infinity,0) ∪ (0,+Infinity]
            // Colour 0 is fully transparent, which removes the highlight background; the scale
            // snaps back to normal without animation.
            riderLayout.setBackgroundColor(0);
            riderLayout.setScaleX(NORMALSCALE);
            riderLayout.setScaleY(NORMALSCALE);
        }
    }
    private void setSelectedRide(String riderName){
        ProfileLogin.selectedRide = riderName;
    }
}
