/*
 * Holds the latest bidder, latest price and supplier id.
 */
package com.dalrator.bean;

public  class LatestInfoBean {
	private String latestBidder;
	private double latestPrice;
	private Long supplierId;
	public void setLatestBidder(String latestBidder) {
		this.latestBidder = latestBidder;
	}
	public String getLatestBidder() {
		return latestBidder;
	}
	public void setLatestPrice(double latestPrice) {
		this.latestPrice = latestPrice;
	}
	public double getLatestPrice() {
		return latestPrice;
	}
	public void setSupplierId(Long supplierId) {
		this.supplierId = supplierId;
	}
	/**
	 * Returns a boxed Long that is null until set; unboxing it to long then throws
	 * NullPointerException.
	 */
	public Long getSupplierId() {
		return supplierId;
	}

}
