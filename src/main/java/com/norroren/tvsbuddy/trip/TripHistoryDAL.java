/*
 * Stores trips in the TRIP_HISTORY table through SQLLiteHelper, where a FAVOURITE column holding
 * the string 'true' or 'false' splits favourites from recent trips. Each group is capped at
 * MAX_NUM_TRIP_STORED: before an insert, the row with the earliest TRIP_DATE in that group is
 * deleted if the cap is reached. saveTripSummary then returns the largest TRIP_ID as the new row's
 * id. The fetch methods copy cursor columns into TripData objects for the fragment and the summary
 * screen.
 */
package com.norroren.tvsbuddy.trip;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.norroren.tvsbuddy.db.SQLLiteHelper;

import java.util.ArrayList;
import java.util.List;

public class TripHistoryDAL {
    Context context;
    SQLLiteHelper sqlLiteHelper;
    /**
     * Each group is capped on its own, so the table can hold up to 5 recent and 5 favourite trips,
     * 10 in all.
     */
    private int MAX_NUM_TRIP_STORED=5;

    public TripHistoryDAL(Context context) {
        this.context=context;
        this.sqlLiteHelper = new SQLLiteHelper(context);
    }

    public void updateTripSummary(ContentValues values, String tripId){
        // The count in this log runs an extra full query before the update.
        Log.v("DAL","UPDATING TRIP SUMMARY"+countRecentTrips());
        // Rewrites only the columns present in values for the row whose TRIP_ID matches; no cap
        // check runs, since no row is added.
        sqlLiteHelper.updateRecord("TRIP_HISTORY", values, "TRIP_ID = ?", new String[]{tripId});
    }

    /**
     * The booleans only choose which cap to enforce; the stored FAVOURITE and PLOTTED values come
     * from values, and they decide which group the row is counted in later.
     */
    public String saveTripSummary( ContentValues values ,boolean plotted,boolean favourite){
        Log.v("DAL","SAVING TRIP SUMMARY"+countRecentTrips());
        if(favourite){
            saveFavouriteTrip(values);
        }else {
            saveRecentTrip(values,plotted);
        }

       // Returns the largest TRIP_ID after the insert, which names the new row only while ids grow
       // with each insert.
       return getInsertedRowId();

    }

    private void saveRecentTrip(ContentValues values,boolean plotted){
        Log.v("DAL","SAVING RECENT TRIP"+countRecentTrips());
        //Check for number of trips stored in recent trip. If there are MAX allowed store recent trips, delete the oldest trip before inserting the new one
        if(countRecentTrips()>=MAX_NUM_TRIP_STORED){
            deleteOldestRecentTrip();

        }

        sqlLiteHelper.insertRecord("TRIP_HISTORY",values);


    }

    private String getInsertedRowId(){
        String tripId = null;
        // MAX without GROUP BY always yields one row, so on an empty table getString returns null
        // rather than the cursor being empty.
        Cursor cursor = sqlLiteHelper.executeQuery("SELECT MAX(TRIP_ID) FROM TRIP_HISTORY",null);
        if(cursor!=null){
            cursor.moveToFirst();
            tripId = cursor.getString(0);
        }
        return tripId;
    }

    private void saveFavouriteTrip(ContentValues values){
        Log.d("DAL","SAVE FAV TRIIIIPPPPPP");
        // Same rule as for recent trips, but counted over FAVOURITE='true' rows only.
        if(countFavouriteTrips()>=MAX_NUM_TRIP_STORED){
            deleteOldestFavouriteTrip();

        }
        sqlLiteHelper.insertRecord("TRIP_HISTORY",values);
    }

    private int countRecentTrips(){
        // SQLite reads the double-quoted "false" as a string literal only because no column has
        // that name; every matching row is fetched just to take the row count.
        String countRecentTrips = "SELECT * FROM TRIP_HISTORY WHERE FAVOURITE = \"false\"";
        Cursor cursor =sqlLiteHelper.executeQuery(countRecentTrips, null);
        if(cursor!=null){
            return cursor.getCount();

        }else {return 0;}
    }

    private int countFavouriteTrips(){
        String countFavouriteTrips = "SELECT * FROM TRIP_HISTORY WHERE FAVOURITE = 'true'";
        Cursor cursor =sqlLiteHelper.executeQuery(countFavouriteTrips, null);
        if(cursor!=null){
            return cursor.getCount();

        }else {return 0;}
    }
    private int countPlottedTrips() {

        String countPlottedTrips = "SELECT COUNT(*) FROM TRIP_HISTORY WHERE  PLOTTED=1";
        Cursor cursor = sqlLiteHelper.executeQuery(countPlottedTrips, null);
        if (cursor != null) {
            return cursor.getCount();

        }else {return 0;}
    }

    public int countNonPlottedTrips(){
        // Same double-quote reading as in countRecentTrips, here applied to the PLOTTED column.
        String countNonPlottedTrips = "SELECT * FROM TRIP_HISTORY WHERE PLOTTED =\"false\"";
        Cursor cursor =sqlLiteHelper.executeQuery(countNonPlottedTrips, null);
        System.out.println("++++++++++++++++++"+cursor.getCount());
        if(cursor!=null){
            return cursor.getCount();

        }else {return 0;}
    }

    private int countTripSummary(){
        // Counts every row in the table, whatever its flags.
        return sqlLiteHelper.numberOfRecords("TRIP_HISTORY");
    }


    private void deleteOldestRecentTrip(){
        Log.d("delete","Delete oldest recent trip");
        // Reached only when at least MAX_NUM_TRIP_STORED such rows exist, so moveToFirst lands on
        // a row; TRIP_DATE is compared as stored, so text dates sort character by character, and
        // the first row in that order is the one deleted.
        Cursor cur = sqlLiteHelper.executeQuery("SELECT * FROM TRIP_HISTORY WHERE FAVOURITE='false' ORDER BY TRIP_DATE ASC ", null);

        Log.d("cursor",String.valueOf(cur.getCount()));
        if(cur!=null){
            cur.moveToFirst();
            String tripId = cur.getString(cur.getColumnIndex("TRIP_ID"));
            System.out.println("Trip id to be deleted"+tripId);

            sqlLiteHelper.deleteRecord("TRIP_HISTORY", "TRIP_ID=?", new String[]{tripId});

        }
    }

    private void deleteOldestFavouriteTrip(){
        // Mirrors deleteOldestRecentTrip for FAVOURITE='true' rows; when several rows share the
        // earliest TRIP_DATE, SQLite's return order decides which one goes.
        Cursor cur = sqlLiteHelper.executeQuery("SELECT * FROM TRIP_HISTORY WHERE FAVOURITE='true' ORDER BY TRIP_DATE ASC ", null);

        if(cur!=null){
            cur.moveToFirst();
            String tripId = cur.getString(cur.getColumnIndex("TRIP_ID"));
            sqlLiteHelper.deleteRecord("TRIP_HISTORY", "TRIP_ID=?", new String[]{tripId});
        }
    }

    /**
     * Returns null when no row has this id; unlike the list fetches, it also fills latitudes and
     * longitudes.
     */
    public TripData fetchTripHistory(String tripId){
        TripData tripData=null;

        Cursor cursor =sqlLiteHelper.executeQuery("SELECT * FROM TRIP_HISTORY WHERE TRIP_ID = ?", new String[]{tripId});

        if (cursor.moveToFirst()) {
            tripData = new TripData();
            tripData.setTripId(cursor.getString(cursor.getColumnIndex("TRIP_ID")));
            tripData.setTripDistance(cursor.getString(cursor.getColumnIndex("TRIP_DISTANCE")));
            tripData.setTripDuration(cursor.getString(cursor.getColumnIndex("TRIP_DURATION")));
            tripData.setTripEndLocation(cursor.getString(cursor.getColumnIndex("TRIP_END_LOC")));
            tripData.setTripStartLocation(cursor.getString(cursor.getColumnIndex("TRIP_START_LOC")));
            tripData.setTripPicLoc(cursor.getString(cursor.getColumnIndex("TRIP_PIC_LOC")));
            tripData.setTripTopSpeed(cursor.getString(cursor.getColumnIndex("TRIP_TOP_SPEED")));
            tripData.setTripMapLoc(cursor.getString(cursor.getColumnIndex("TRIP_MAP_LOC")));
            tripData.setFavourite(cursor.getString(cursor.getColumnIndex("FAVOURITE")));
            tripData.setPlotted(cursor.getString(cursor.getColumnIndex("PLOTTED")));
            tripData.setTripDate(cursor.getString(cursor.getColumnIndex("TRIP_DATE")));
            tripData.setTripLatitudes(cursor.getString(cursor.getColumnIndex("TRIP_LATITUDES")));
            tripData.setTripLongitudes(cursor.getString(cursor.getColumnIndex("TRIP_LONGITUDES")));

        }
        return tripData;
    }
    /**
     * There is no ORDER BY, so favourites come back in whatever order SQLite returns them;
     * latitudes and longitudes are not loaded.
     */
    public List<TripData> fetchAllFavouriteTrips(){
        List<TripData> favouriteTrips = new ArrayList<>();
        Cursor cur = sqlLiteHelper.executeQuery("SELECT * FROM TRIP_HISTORY WHERE FAVOURITE='true'", null);

        if(cur.moveToFirst()){
            while(!cur.isAfterLast()){
                TripData tripData = new TripData();
                tripData.setTripId(cur.getString(cur.getColumnIndex("TRIP_ID")));
                tripData.setTripDistance(cur.getString(cur.getColumnIndex("TRIP_DISTANCE")));
                tripData.setTripDuration(cur.getString(cur.getColumnIndex("TRIP_DURATION")));
                tripData.setTripEndLocation(cur.getString(cur.getColumnIndex("TRIP_END_LOC")));
                tripData.setTripStartLocation(cur.getString(cur.getColumnIndex("TRIP_START_LOC")));
                tripData.setTripPicLoc(cur.getString(cur.getColumnIndex("TRIP_PIC_LOC")));
                tripData.setTripMapLoc(cur.getString(cur.getColumnIndex("TRIP_MAP_LOC")));
                tripData.setTripDate(cur.getString(cur.getColumnIndex("TRIP_DATE")));
                tripData.setTripTopSpeed(cur.getString(cur.getColumnIndex("TRIP_TOP_SPEED")));
                tripData.setFavourite(cur.getString(cur.getColumnIndex("FAVOURITE")));
                tripData.setPlotted(cur.getString(cur.getColumnIndex("PLOTTED")));
                favouriteTrips.add(tripData);
                cur.moveToNext();
            }
        }
        System.out.println("favTrips size"+favouriteTrips.size());

        return favouriteTrips;
    }

    public List<TripData> fetchAllRecentTrips(){
        System.out.println(">>>>>>>>>>>>fetch all recent trips>>>>>>>>>>>>>>>>.");
        List<TripData> recentTrips = new ArrayList<>();
        // Newest TRIP_DATE first, which becomes the on-screen order in the fragment; the flag is
        // bound as a parameter rather than written into the SQL.
        Cursor cur = sqlLiteHelper.executeQuery("SELECT * FROM TRIP_HISTORY WHERE FAVOURITE = ? ORDER BY TRIP_DATE DESC",new String[] {"false"});

        if(cur.moveToFirst()){
            while(!cur.isAfterLast()){
                TripData tripData = new TripData();
                tripData.setTripId(cur.getString(cur.getColumnIndex("TRIP_ID")));
                tripData.setTripDistance(cur.getString(cur.getColumnIndex("TRIP_DISTANCE")));
                tripData.setTripDuration(cur.getString(cur.getColumnIndex("TRIP_DURATION")));
                tripData.setTripEndLocation(cur.getString(cur.getColumnIndex("TRIP_END_LOC")));
                tripData.setTripStartLocation(cur.getString(cur.getColumnIndex("TRIP_START_LOC")));
                tripData.setTripPicLoc(cur.getString(cur.getColumnIndex("TRIP_PIC_LOC")));
                tripData.setTripMapLoc(cur.getString(cur.getColumnIndex("TRIP_MAP_LOC")));
                tripData.setTripDate(cur.getString(cur.getColumnIndex("TRIP_DATE")));
                tripData.setTripTopSpeed(cur.getString(cur.getColumnIndex("TRIP_TOP_SPEED")));
                tripData.setFavourite(cur.getString(cur.getColumnIndex("FAVOURITE")));
                tripData.setPlotted(cur.getString(cur.getColumnIndex("PLOTTED")));
                System.out.println("-----"+tripData.getFavourite());
                recentTrips.add(tripData);
                cur.moveToNext();
            }
        }
        System.out.println("favTrips size"+recentTrips.size());

        return recentTrips;
    }


    /**
     * Writes sample rows into FAV_TRIPS, not TRIP_HISTORY.
     */
    public void createDummyTripHistories(){
        // These rows set no FAVOURITE or PLOTTED column; their distances already end in "kms",
        // which the adapter shows unchanged because the value ends in a letter.
        ContentValues favTrip = new ContentValues();
        favTrip.put("TRIP_START_LOC","Bangalore");
        favTrip.put("TRIP_END_LOC","Devenhalli");
        favTrip.put("TRIP_DISTANCE","60 kms");
        favTrip.put("TRIP_DURATION","1 hr");
        favTrip.put("TRIP_TOP_SPEED","70 kms/hr");
        favTrip.put("TRIP_MAP_LOC","");
        favTrip.put("TRIP_PIC_LOC","");
        favTrip.put("TRIP_DATE","12-Jun-2016");
        sqlLiteHelper.insertRecord("FAV_TRIPS",favTrip);
        ContentValues favTrip1 = new ContentValues();
        favTrip1.put("TRIP_START_LOC","CV Raman Nagar");
        favTrip1.put("TRIP_END_LOC","HSR Layout");
        favTrip1.put("TRIP_DISTANCE","30 kms");
        favTrip1.put("TRIP_DURATION","30 min");
        favTrip1.put("TRIP_TOP_SPEED","50 kms/hr");
        favTrip1.put("TRIP_MAP_LOC","");
        favTrip1.put("TRIP_PIC_LOC","");
        favTrip1.put("TRIP_DATE","12-Jun-2016");
        sqlLiteHelper.insertRecord("FAV_TRIPS",favTrip1);
        ContentValues favTrip2 = new ContentValues();
        favTrip2.put("TRIP_START_LOC","Hosur");
        favTrip2.put("TRIP_END_LOC","Bangalore");
        favTrip2.put("TRIP_DISTANCE","72.5 kms");
        favTrip2.put("TRIP_DURATION","1 hr");
        favTrip2.put("TRIP_TOP_SPEED","70 kms/hr");
        favTrip2.put("TRIP_MAP_LOC","");
        favTrip2.put("TRIP_PIC_LOC","");
        favTrip2.put("TRIP_DATE","18-Jun-2016");
        sqlLiteHelper.insertRecord("FAV_TRIPS",favTrip2);

        ContentValues favTrip3 = new ContentValues();
        favTrip3.put("TRIP_START_LOC","Chennai");
        favTrip3.put("TRIP_END_LOC","Bangalore");
        favTrip3.put("TRIP_DISTANCE","277 kms");
        favTrip3.put("TRIP_DURATION","7.5 hr");
        favTrip3.put("TRIP_TOP_SPEED","90 kms/hr");
        favTrip3.put("TRIP_MAP_LOC","");
        favTrip3.put("TRIP_PIC_LOC","");
        favTrip3.put("TRIP_DATE","20-Jun-2016");
        sqlLiteHelper.insertRecord("FAV_TRIPS",favTrip3);
    } }
