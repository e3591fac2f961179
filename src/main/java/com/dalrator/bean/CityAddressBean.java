package com.dalrator.bean;

import java.util.List;

/**
 * A province, city or district with the areas below it (none for a district).
 */
public class CityAddressBean {
	private String name;
	private List<CityAddressBean> downstream;

	public String getName() {
		return name;
	}

	public List<CityAddressBean> getDownstream() {
		return downstream;
	}
}
