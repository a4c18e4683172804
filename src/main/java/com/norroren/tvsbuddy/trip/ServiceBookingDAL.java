/*
 * Reads and writes rows of the SERVICE_BOOKING table through one SQLLiteHelper made in the
 * constructor. Saving converts the caller's dd-MM-yyyy date to yyyy-MM-dd, marks the row Pending,
 * and returns the largest SERVICE_ID as the new id. Reading converts the date back. Rows are never
 * removed here: closing by date, closing by id and deleteServiceBooking all set SERVICE_STATUS to
 * Closed, and fetchOpenService returns the first Pending row, or null when none exists.
 */
package com.norroren.tvsbuddy.trip;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.norroren.tvsbuddy.bookservice.ServiceBookingModel;
import com.norroren.tvsbuddy.db.SQLLiteHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class ServiceBookingDAL {
	
	// Callers give and get dates as dd-MM-yyyy; SERVICE_DATE holds yyyy-MM-dd, which sorts by date.
	static final String SHOWN_DATE = "dd-MM-yyyy";
	static final String STORED_DATE = "yyyy-MM-dd";

	Context context;
	SQLLiteHelper sqlLiteHelper;
	/**
	 * The helper is created once and shared by every method of this instance.
	 */
	public ServiceBookingDAL(Context context){
		
		this.context = context;
		sqlLiteHelper = new SQLLiteHelper(this.context);
		
	}
	
	public String saveServiceBooking(ServiceBookingModel serviceBookingModel)
	{
		System.out.println("saveServiceBooking");
		
		ContentValues contentValues = new ContentValues();
		contentValues.put("SERVICE_CENTER_NAME", serviceBookingModel.getServiceCenterName());
		contentValues.put("SERVICE_CENTER_ADDRESS", serviceBookingModel.getServiceCenterAddress());
		contentValues.put("SERVICE_CENTER_CITY", serviceBookingModel.getServiceCity());
		contentValues.put("SERVICE_DATE", convertDate(serviceBookingModel.getServiceDate(), SHOWN_DATE, STORED_DATE));
		contentValues.put("SERVICE_HOUR", serviceBookingModel.getServiceHour());
		contentValues.put("SERVICE_MIN", serviceBookingModel.getServiceMin());
		contentValues.put("SERVICE_TOD", serviceBookingModel.getServiceTOD());
		contentValues.put("SERVICE_TYPE", serviceBookingModel.getServiceType());
		contentValues.put("SERVICE_STATUS", "Pending");
		
		sqlLiteHelper.insertRecord("SERVICE_BOOKING", contentValues);
		
		// The id comes from a separate MAX query after the insert, so it names the new row only
		// when SERVICE_ID grows with each insert and no other insert runs in between.
		return getInsertedRowId();
	}
	
	public void closeServiceBooking(String currentDate){
		ContentValues contentValues = new ContentValues();
		contentValues.put("SERVICE_STATUS", "Closed");
		// The stored yyyy-MM-dd strings sort in calendar order, so this string comparison closes
		// every booking dated before currentDate, whatever its status. currentDate must be given
		// as dd-MM-yyyy.
		sqlLiteHelper.updateRecord("SERVICE_BOOKING", contentValues, "SERVICE_DATE < ?", new String[]{convertDate(currentDate, SHOWN_DATE, STORED_DATE)});
	}

	public void closeServiceBookingById(String serviceId){
		ContentValues contentValues = new ContentValues();
		contentValues.put("SERVICE_STATUS", "Closed");
		sqlLiteHelper.updateRecord("SERVICE_BOOKING", contentValues, "SERVICE_ID = ?", new String[]{serviceId});
	}

	
	public ServiceBookingModel fetchOpenService(){
		System.out.println("fetchOpenService");
		// Only the first pending row is read, and the query has no ORDER BY, so with several
		// pending bookings this code doesn't fix which one is returned.
		Cursor cursor = sqlLiteHelper.executeQuery("SELECT * FROM SERVICE_BOOKING WHERE SERVICE_STATUS= ?", new String[]{"Pending"});
		System.out.println("Cursor count"+cursor.getCount());
		ServiceBookingModel serviceBookingModel = null;
		if(cursor.moveToFirst()){
			serviceBookingModel = new ServiceBookingModel();
			serviceBookingModel.setServiceId(cursor.getString(cursor.getColumnIndex("SERVICE_ID")));
			serviceBookingModel.setServiceCenterName(cursor.getString(cursor.getColumnIndex("SERVICE_CENTER_NAME")));
			serviceBookingModel.setServiceCity(cursor.getString(cursor.getColumnIndex("SERVICE_CENTER_CITY")));
			serviceBookingModel.setServiceCenterAddress(cursor.getString(cursor.getColumnIndex("SERVICE_CENTER_ADDRESS")));
			// The stored yyyy-MM-dd value is turned back into dd-MM-yyyy for the caller.
			serviceBookingModel.setServiceDate(convertDate(cursor.getString(cursor.getColumnIndex("SERVICE_DATE")), STORED_DATE, SHOWN_DATE));
			serviceBookingModel.setServiceHour(cursor.getString(cursor.getColumnIndex("SERVICE_HOUR")));
			serviceBookingModel.setServiceMin(cursor.getString(cursor.getColumnIndex("SERVICE_MIN")));
			serviceBookingModel.setServiceTOD(cursor.getString(cursor.getColumnIndex("SERVICE_TOD")));
			serviceBookingModel.setServiceType(cursor.getString(cursor.getColumnIndex("SERVICE_TYPE")));
			System.out.println("Service date"+serviceBookingModel.getServiceDate());
		}
		cursor.close();
		
		return serviceBookingModel;
	}

	/**
	 * Returns the most recent service booking id
	 */
	private String getInsertedRowId() {

		String rowId=null;
		// On an empty table, MAX still returns one row holding NULL, so rowId comes back null.
		Cursor c = sqlLiteHelper.executeQuery("SELECT MAX(SERVICE_ID) FROM SERVICE_BOOKING",null);
		if(c!=null){
			c.moveToFirst();
			rowId = c.getString(0);
			c.close();
		}

		return rowId;
	}

	@SuppressWarnings("unused")
	private int countTripSummary() {
		return sqlLiteHelper.numberOfRecords("TRIP_HISTORY");
	}

	/**
	 * Same update as closeServiceBookingById: the row is kept and only its status becomes Closed.
	 */
	public void deleteServiceBooking(String serviceId) {
		System.out.println("Service id to be deleted"+serviceId);
		ContentValues contentValues = new ContentValues();
		contentValues.put("SERVICE_STATUS", "Closed");
		sqlLiteHelper.updateRecord("SERVICE_BOOKING", contentValues, "SERVICE_ID = ?", new String[]{serviceId});
	}

	public void createColumnIfNeeded(String ColumnName,String Datatype){
		
		boolean isExist = true;
		Cursor cursor = sqlLiteHelper.executeQuery("PRAGMA table_info(SERVICE_BOOKING)", null);
		if(cursor.getColumnIndex("SERVICE_CENTER_CITY_ID") == -1)
			isExist = false;

	}

	/**
	 * Parses with one pattern and formats with the other, so a dd-MM-yyyy input comes out as
	 * yyyy-MM-dd with the year first. Parsing is lenient by default, so an out-of-range day rolls
	 * into the next month instead of failing. On ParseException the input is returned unchanged
	 * and is stored or compared as given.
	 */
	private static String convertDate(String date, String fromPattern, String toPattern) {
		try {
			return new SimpleDateFormat(toPattern).format(new SimpleDateFormat(fromPattern).parse(date));
		} catch (ParseException e) {
			return date;
		}
	}

}
