package com.dalrator.bean;

/**
 * A goods category; id is matched against the categoryId of purchases.
 */
public class GoodsTypeBean {
	private int id;
	private String name;
	private String icon;
	private String banner;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getIcon() {
		return icon;
	}

	public String getBanner() {
		return banner;
	}
}
