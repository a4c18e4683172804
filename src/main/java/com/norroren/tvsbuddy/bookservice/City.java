/*
 * Pairs a city's display name with its id; toString returns the name alone, so the object prints
 * as that name.
 */
package com.norroren.tvsbuddy.bookservice;

public class City {

	private String city;
	private String id;
	
	public City(String city, String id) {
		this.city = city;
		this.id = id;
	}

	public String getCityName() {
		return city;
	}
	
	public String getCityId() {
		return id;
	}

	@Override
	public String toString() {
		return city;
	}
	
}
