/*
 * Intent extra keys that carry booking details between the booking screens; ConfirmBookAService
 * reads each one and sends them all on when editing.
 */
package com.norroren.tvsbuddy.bookservice;

public class BookServiceConstants {

	
	public static final String SERVICE_CENTER_NAME = "SERVICE_CENTER_NAME";
	
    public static final String SERVICE_CENTER_ADDR = "SERVICE_CENTER_ADDR";
    
	public static final String SERVICE_CENTER_CITY = "SERVICE_CENTER_CITY";
	
	public static final String SERVICE_DATE = "SERVICE_DATE";
	
	/**
	 * The hour travels under the key text SERVICE_TIME, not SERVICE_HOUR.
	 */
	public static final String SERVICE_HOUR = "SERVICE_TIME";
	
	public static final String SERVICE_MIN = "SERVICE_MIN";
	
	public static final String SERVICE_ID = "SERVICE_ID";
	
	public static final String SERVICE_TYPE = "SERVICE_TYPE";
	
	public static final String SERVICE_CENTER_CITY_ID ="SERVICE_CENTER_CITY_ID";
}
