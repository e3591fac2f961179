/*
 * Holds the latest bidding snapshot: top price, top bidder's name and id, and the number of bids.
 */
package com.dalrator.bean;

public class BiddingInfoLatestBean{
	//最高价
	private double latestPrice;
	//最高出价者
	private String latestBidder;
	
	//最高出价者的id
	private long supplierId;
	//出价数目
	private long bidAmount;
	public double getLatestPrice() {
		return latestPrice;
	}
	public void setLatestPrice(double latestPrice) {
		this.latestPrice = latestPrice;
	}
	public String getLatestBidder() {
		return latestBidder;
	}
	public void setLatestBidder(String latestBidder) {
		this.latestBidder = latestBidder;
	}
	/**
	 * supplierId is a primitive long, so an unset value reads as 0, not null as in LatestInfoBean.
	 */
	public long getSupplierId() {
		return supplierId;
	}
	public void setSupplierId(long supplierId) {
		this.supplierId = supplierId;
	}
	public long getBidAmount() {
		return bidAmount;
	}
	public void setBidAmount(long bidAmount) {
		this.bidAmount = bidAmount;
	}
	
	
}
