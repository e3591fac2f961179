/*
 * Mutable record of one delivery address: an id, the consignee and phone, the province-to-street
 * parts, and a flag for the default address. Every field has a plain getter and setter with no
 * checks, so screens can fill it for editing or saving.
 */
package com.dalrator.bean;

/**
 * A delivery address of the user; defaults marks the default one.
 */
public class AddressBeanNew {
	private long id;
	private String consignee;
	private String phone;
	private String street;
	private String province;
	private String city;
	private String county;
	/**
	 * Stays false on a new instance until it is set.
	 */
	private boolean defaults;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getConsignee() {
		return consignee;
	}

	public void setConsignee(String consignee) {
		this.consignee = consignee;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getStreet() {
		return street;
	}

	public void setStreet(String street) {
		this.street = street;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCounty() {
		return county;
	}

	public void setCounty(String county) {
		this.county = county;
	}

	public boolean isDefaults() {
		return defaults;
	}

	public void setDefaults(boolean defaults) {
		this.defaults = defaults;
	}
}
