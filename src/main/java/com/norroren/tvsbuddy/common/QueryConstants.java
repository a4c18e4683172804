/*
 * Keeps the database table and column names for trip history, service bookings and favourite trips
 * in one place. Queries and table definitions can then share the same spelling. Every column
 * constant's value equals its own name. Only the three table names differ: TRIP_HISTORY_TABLE_NAME
 * is "TRIP_HISTORY", SERVICE_BOOKING_TABLE is "SERVICE_BOOKING" and FAVTRIP_TABLENAME is
 * "FAV_TRIPS".
 */
package com.norroren.tvsbuddy.common;

public class QueryConstants {

    public static final String TRIP_HISTORY_TABLE_NAME = "TRIP_HISTORY";
    public static final String TRIP_ID = "TRIP_ID";
    public static final String TRIP_DISTANCE = "TRIP_DISTANCE";
    public static final String TRIP_DATE = "TRIP_DATE";
    public static final String FAVOURITE = "FAVOURITE";
    public static final String PLOTTED = "PLOTTED";
    public static final String TRIP_LATITUDES = "TRIP_LATITUDES";
    public static final String TRIP_LONGITUDES = "TRIP_LONGITUDES";
    public static final String TRIP_START_LOC = "TRIP_START_LOC";
    public static final String TRIP_END_LOC = "TRIP_END_LOC";
    public static final String TRIP_PIC_LOC = "TRIP_PIC_LOC";
    public static final String TRIP_MAP_LOC = "TRIP_MAP_LOC";
    public static final String AVERAGE_SPEED = "AVERAGE_SPEED";
    public static final String TRIP_TOP_SPEED = "TRIP_TOP_SPEED";
    public static final String TRIP_DURATION = "TRIP_DURATION";
    public static final String SERVICE_BOOKING_TABLE = "SERVICE_BOOKING";
    public static final String SERVICE_ID = "SERVICE_ID";
    public static final String SERVICE_TYPE = "SERVICE_TYPE";
    public static final String SERVICE_DATE = "SERVICE_DATE";
    public static final String SERVICE_TOD = "SERVICE_TOD";
    public static final String SERVICE_CENTER_ADDRESS = "SERVICE_CENTER_ADDRESS";
    public static final String SERVICE_CENTER_NAME = "SERVICE_CENTER_NAME";
    public static final String SERVICE_STATUS = "SERVICE_STATUS";
    public static final String SERVICE_HOUR = "SERVICE_HOUR";
    public static final String SERVICE_MIN = "SERVICE_MIN";
    /**
     * Refer to this table through the constant, since its value does not match the constant's
     * name.
     */
    public static final String FAVTRIP_TABLENAME="FAV_TRIPS";
    public static final String SERVICE_CENTER_CITY_ID="SERVICE_CENTER_CITY_ID";
    public static final String SERVICE_CENTER_CITY="SERVICE_CENTER_CITY";
}
