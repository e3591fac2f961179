/*
 * Serializable four-level address, from province down to street, with getters only and no setters.
 */
package com.dalrator.bean;

import java.io.Serializable;

/**
 * The address part of orders, offers and purchases.
 */
public class AddressBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String province;
	private String city;
	private String county;
	private String street;

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getCounty() {
		return county;
	}

	public String getStreet() {
		return street;
	}
}
