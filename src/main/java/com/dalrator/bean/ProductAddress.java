/*
 * Mutable pick-up address of a product: id, province, city, county and street, plus the consignee
 * and phone to contact there. Each field has a plain getter and setter with no checks, so null or
 * empty values pass through.
 */
package com.dalrator.bean;

/**
 * The pick-up address of a product.
 */
public class ProductAddress {
	/**
	 * 0 until set.
	 */
	private long id;
	private String province;
	private String city;
	private String county;
	private String street;
	private String consignee;
	private String phone;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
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

	public String getStreet() {
		return street;
	}

	public void setStreet(String street) {
		this.street = street;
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
}
