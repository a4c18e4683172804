/*
 * Lists trips in a RecyclerView where each row's picture and details sit in two FrameLayouts,
 * swapping sides on alternate positions. onCreateViewHolder inflates the row and attaches a click
 * listener. That listener reads the hidden trip id from the row and starts TripSummaryActivity
 * with it. onBindViewHolder fills the details from the TripData at that position. It shows an
 * error image for a trip that is neither plotted nor favourite; otherwise it uses the stored
 * picture or a default drawable, both from getImageForTripHistory. Every image is scaled to half
 * the screen width and a quarter of its height.
 */
package com.norroren.tvsbuddy.trip;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.norroren.tvsbuddy.R;
import com.norroren.tvsbuddy.common.ImageUploader;

import java.io.File;
import java.util.List;

public class TripFavouriteAdapter extends RecyclerView.Adapter<TripFavouriteAdapter.TripHistoryViewHolder> {

    /**
     * Set true once the last position in the list has been bound; nothing in this class reads it
     * or resets it to false.
     */
    boolean createdView=false;

    /**
     * Positions index straight into this list, which is held as passed in rather than copied, so
     * getItemCount and onBindViewHolder both follow its current size.
     */
    List<TripData> tripHistories;
    Context context;
    TripFavouriteAdapter(Context context,List<TripData> triphistories){
        this.tripHistories=triphistories;
        this.context=context;
    }

    public class TripHistoryViewHolder extends RecyclerView.ViewHolder {


        /**
         * Both containers start empty and are refilled on every bind; which one takes the image
         * depends on whether the position is odd or even.
         */
        FrameLayout rightLayout,leftLayout;
        public TripHistoryViewHolder(View itemView) {
            super(itemView);
            rightLayout=(FrameLayout) itemView.findViewById(R.id.rightView);
            leftLayout=(FrameLayout) itemView.findViewById(R.id.leftView);

        }
    }

    @Override
    public TripHistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View tripHistoryHolderView = LayoutInflater.from(parent.getContext()).inflate(R.layout.trip_favourite_row, parent, false);
        TripHistoryViewHolder holder = new TripHistoryViewHolder(tripHistoryHolderView);
        // A holder has no adapter position until it is bound, so this prints
        // RecyclerView.NO_POSITION, which is -1.
        System.out.println("Position--->"+holder.getAdapterPosition());

        // The listener is set on the row view itself, which the returned holder also wraps, so
        // clicks reach it whichever holder object is handed back.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                launchTripSummary(view);
            }
        });
        return new TripHistoryViewHolder(tripHistoryHolderView);
    }

    /**
     * Works from the clicked row view: findViewById searches its descendants for the trip_hist_id
     * TextView that onBindViewHolder placed in the details panel, so a row must have been bound
     * before a click carries an id.
     */
    private void launchTripSummary(View view) {
//Get the id of the trip
        Intent tripSummary = new Intent(context,TripSummaryActivity.class);
        tripSummary.putExtra("Caller","TripHistory");
        tripSummary.putExtra("TRIP_ID",((TextView)view.findViewById(R.id.trip_hist_id)).getText().toString());
        context.startActivity(tripSummary);
    }

    @Override
    public void onBindViewHolder(TripHistoryViewHolder holder, int position) {
     /* Inflate the common Layout*/
        System.out.println("on Bind view holder"+position+":::::"+(tripHistories.size()-1));
        // Views are inflated on every bind; a recycled holder's earlier children are removed before
        // the new ones are added.
        View tripHistoryDetailsView = LayoutInflater.from(context).inflate(R.layout.trip_favourite_data,holder.rightLayout,false);
        TextView tripdate = ((TextView)tripHistoryDetailsView.findViewById(R.id.trip_hist_date));
        TextView tripstartEnd = ((TextView)tripHistoryDetailsView.findViewById(R.id.trip_hist_start_end));
        TextView tripdistance = ((TextView)tripHistoryDetailsView.findViewById(R.id.trip_hist_dist));
        TextView tripId = ((TextView)tripHistoryDetailsView.findViewById(R.id.trip_hist_id));

        Drawable mDrawable;
        TripData tripData = tripHistories.get(position);
        /*Set Date */
        tripdate.setText(tripData.getTripDate());

        /*If offline trip, show error except date*/
        if(tripData.getPlotted().equals("false")&&tripData.getFavourite().equals("false")){
            // Reached only when both PLOTTED and FAVOURITE hold the string "false"; any other pair
            // of values, including every favourite, goes to the else branch and gets locations,
            // distance and a picture.
            tripstartEnd.setText("Tap to retreive the summary");
            tripdistance.setText("Offline Trip");
            ImageUploader imageUploader = new ImageUploader();
            Drawable drawable = context.getResources().getDrawable(R.drawable.error);
            Point screensize = imageUploader.getScreenDimension(context);
            Bitmap bmp = imageUploader.getSizedImageFromDrawable(drawable, screensize.x/2, screensize.y/4);
            mDrawable = new BitmapDrawable(context.getResources(), bmp);
        }
        else {
        /*Set start and end trip location */
            tripstartEnd.setText(tripData.getTripStartLocation() + " -" + tripData.getTripEndLocation());
        /*Set distance */
            // a trip stored unplotted keeps the unit that the ride engine gave its distance
            String distance = tripData.getTripDistance();
            // matches() must fit the whole string, so this tests whether the last character is a
            // lowercase letter: "60 kms" is shown as is, while "12.4" becomes "12.4 kms".
            tripdistance.setText(distance.matches(".*[a-z]") ? distance : distance + " kms");
            // The picture path goes through getImageForTripHistory, which falls back to the
            // bundled default drawable for a null or empty path.
            Bitmap bmp = getImageForTripHistory(tripHistories.get(position).getTripPicLoc());
            mDrawable = new BitmapDrawable(context.getResources(), bmp);

        }

        /*Store the trip id*/
        tripId.setText(tripData.getTripId());

  /* Inflate the image Layout*/
        View tripHistoryImageView = LayoutInflater.from(context).inflate(R.layout.trip_history_img,holder.leftLayout,false);
        ImageView imageView = (ImageView)tripHistoryImageView.findViewById(R.id.trip_history_img);

        imageView.setImageDrawable(mDrawable);

        holder.rightLayout.removeAllViews();
        holder.leftLayout.removeAllViews();
        // Rows zigzag by parity: position 0 puts the image left and details right, position 1
        // swaps them, position 2 returns to image left.
        if(position%2!=0) {
            System.out.println("Position :"+position+"is odd");
            holder.rightLayout.addView(tripHistoryImageView);
            holder.leftLayout.addView(tripHistoryDetailsView);
        }
        else{System.out.println("Position :"+position+"is even");
            holder.leftLayout.addView(tripHistoryImageView);
            holder.rightLayout.addView(tripHistoryDetailsView);
        }
        // For a list of 4 trips this fires when position 3 is bound, and again whenever that last
        // row is rebound after scrolling.
        if(position==tripHistories.size()-1) {
            System.out.println("Setting created view.. ");
            createdView=true;
        }

    }

    @Override
    public int getItemCount() {
        return tripHistories.size();
    }

    //Method to retrieve bitmap from a path. If no path is given, default image is used
    private Bitmap getImageForTripHistory(String imagePath){
        // The default drawable is resolved by name inside this app's package and loaded on every
        // call, even when a picture path is supplied.
        String defaultImageUri = "drawable/apache_default_small_2";
        int imageResource = context.getResources().getIdentifier(defaultImageUri, null, context.getPackageName());
        Drawable drawable = context.getResources().getDrawable(imageResource);
        Bitmap bmp = null;
        ImageUploader imageUploader = new ImageUploader();
        Point screensize = imageUploader.getScreenDimension(context);

        if(imagePath!=null && !imagePath.isEmpty()) {

            // getFileStreamPath resolves the stored name inside the app's private files directory;
            // Android rejects a name containing a path separator with IllegalArgumentException.
            File filePath = context.getFileStreamPath(imagePath);
            // The target box is half the screen width by a quarter of its height, e.g. 540 by 480
            // on a 1080 by 1920 screen; the default image uses the same box.
            bmp = imageUploader.getSizedImageFromPath(filePath.toString(), screensize.x / 2, screensize.y / 4);
        } else {
            bmp = imageUploader.getSizedImageFromDrawable(drawable, screensize.x/2, screensize.y/4);
        }

        return bmp;
    }

}
