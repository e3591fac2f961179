/*
 * Serializable, read-only detail of one offer: its id, picture strings, video with thumbnail,
 * text, category, labels, price, and an AddressBean for its location.
 */
package com.dalrator.bean;

import java.io.Serializable;

/**
 * The details of one bid: the offered product with its pictures, video and price.
 */
public class BidderDetailBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private long id;
	private String[] screenshorts;
	private String videoThumbnail;
	private String video;
	private String detail;
	private String category;
	private String[] labels;
	private double price;
	/**
	 * The nested type is Serializable too, which Java serialization of this whole object needs.
	 */
	private AddressBean address;

	public long getId() {
		return id;
	}

	public String[] getScreenshorts() {
		return screenshorts;
	}

	public String getVideoThumbnail() {
		return videoThumbnail;
	}

	public String getVideo() {
		return video;
	}

	public String getDetail() {
		return detail;
	}

	public String getCategory() {
		return category;
	}

	public String[] getLabels() {
		return labels;
	}

	public double getPrice() {
		return price;
	}

	public AddressBean getAddress() {
		return address;
	}
}
