/*
 * Holds dealer data in two separate field groups. The two-argument constructor fills dealerName
 * and dealerId, which the getters and toString read. The other constructors fill only name,
 * address, city, email and phone.
 */
package com.norroren.tvsbuddy.bookservice;

public class Dealer {

	String dealerName, dealerId;
	
	String name;
	String address;
	String city;
	String email;
	String phone;
	

	public Dealer() {}

	public Dealer(String dealerName, String dealerId) {
		this.dealerName = dealerName;
		this.dealerId = dealerId;

		
	}

	
	
	public Dealer(String name, String address, String city, String email, String phone) {
		this.name = name;
		this.address = address;
		this.city = city;
		this.email = email;
		this.phone = phone;
	}

	public Dealer(String dname, String add1, String add2, String add3,
			String cityId, String emId, String phoneNo, String mobNo) {
		
		this.name = dname;
		// Joins the three address parts with single spaces, e.g. "A", "B" and "C" give "A B C";
		// city receives the id argument.
		this.address = add1 + " "+add2 +" "+add3;
		this.city = cityId ;
		this.email = emId;
		
		// Prefer the landline number, fall back to the mobile number
		if (phoneNo!= null && !phoneNo.equals("")) {
			this.phone = phoneNo;
		} else {
			this.phone = mobNo;
		}
		
	}

	public String getDealerName() {
		return dealerName;
	}

	public String getDealerId() {
		return dealerId;
	}

	@Override
	public String toString() {
		return dealerName;
	}

}
