/*
 * Plain holder for one recorded trip. Every value, from the ids and places to the measures, date,
 * file locations and markers, is kept as a String. The setters do no parsing or checking, so
 * callers choose and keep all formats.
 */
package com.norroren.tvsbuddy.trip;

public class TripData {
	
	private String tripId;
	private String tripStartLocation;
	private String tripEndLocation;
	private String tripDuration;
	private String tripDistance;
	/**
	 * Longitudes and latitudes are each one String, so several points must be packed into it by
	 * whoever sets it; this class does not define that format.
	 */
	private String tripLongitudes;
	private String tripLatitudes;
	public String getTripLatitudes() {
		return tripLatitudes;
	}
	public void setTripLatitudes(String tripLatitudes) {
		this.tripLatitudes = tripLatitudes;
	}
	public String getTripLongitudes() {
		return tripLongitudes;
	}
	public void setTripLongitudes(String tripLongitudes) {
		this.tripLongitudes = tripLongitudes;
	}
	private String tripTopSpeed;
	private String tripPicLoc;
	private String tripDate;
	private String tripMapLoc;
	/**
	 * plotted and favourite are Strings rather than booleans, and whatever callers write is stored
	 * as given.
	 */
	private String plotted;
	private String favourite;
	
	public String getTripId(){
		return tripId;
	}
	public void setTripId(String tripId){
		this.tripId = tripId;
	}
	public String getTripStartLocation(){
		return tripStartLocation;
	}
	public void setTripStartLocation(String tripLocation){
		this.tripStartLocation = tripLocation;
	}
	public String getTripEndLocation(){
		return tripEndLocation;
	}
	public void setTripEndLocation(String tripLocation){
		this.tripEndLocation = tripLocation;
	}
	public String getTripDuration(){
		return tripDuration;
	}
	public void setTripDuration(String tripDuration){
		this.tripDuration = tripDuration;
	}
	public String getTripDistance(){
		return tripDistance;
	}
	public void setTripDistance(String tripDistance){
		this.tripDistance = tripDistance;
	}
	public String getTripTopSpeed(){
		return tripTopSpeed;
	}
	public void setTripTopSpeed(String tripTopSpeed){
		this.tripTopSpeed = tripTopSpeed;
	}
	public String getTripPicLoc(){
		return tripPicLoc;
	}
	public void setTripPicLoc(String photoLoc) {
		this.tripPicLoc = photoLoc;
	}
	public String getTripDate() {
		return tripDate;
	}
	/**
	 * The timestamp passed in fills tripDate as it is; no date conversion happens.
	 */
	public void setTripDate(String tripTimeStamp) {
		this.tripDate = tripTimeStamp;
	}
	public String getTripMapLoc(){
		return tripMapLoc;
	}
	public void setTripMapLoc(String mapLoc){
		this.tripMapLoc = mapLoc;
	}
	public String getPlotted() {
		return plotted;
	}
	public void setPlotted(String plotted) {
		this.plotted = plotted;
	}
	public String getFavourite() {
		return favourite;
	}
	public void setFavourite(String favourite) {
		this.favourite = favourite;
	}

}
