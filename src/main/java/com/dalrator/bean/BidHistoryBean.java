package com.dalrator.bean;

/**
 * One earlier price of a bid.
 */
public class BidHistoryBean {
	private double price;
	private String time;

	public double getPrice() {
		return price;
	}

	public String getTime() {
		return time;
	}
}
