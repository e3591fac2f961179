/*
 * Wraps a list of CityAddressBean entries under the name district, stored as given.
 */
package com.dalrator.bean;

import java.util.List;

public class AddressListBean {
	private List<CityAddressBean> district;

	public List<CityAddressBean> getDistrict() {
		return district;
	}

	public void setDistrict(List<CityAddressBean> district) {
		this.district = district;
	}

	
}
