/*
 * Holds one row of the successful-bid list: product id, name and thumbnails, deal price and time,
 * and the successful bid's id.
 */
package com.dalrator.bean;

//竞价成功列表
public class BiddingSuccessInfoBean {
	private long productId;
	
	private String[] thumbnails;
	private String productName;
	private double dealPrice;
	/**
	 * dealTime is stored as the raw string given, with no reformatting, unlike
	 * EvaluateBean.setTime.
	 */
	private String dealTime;
	private long successBidId;
	
	public String getDealTime() {
		return dealTime;
	}
	public void setDealTime(String dealTime) {
		this.dealTime = dealTime;
	}
	public long getProductId() {
		return productId;
	}
	public void setProductId(long productId) {
		this.productId = productId;
	}
	public String[] getThumbnails() {
		return thumbnails;
	}
	/**
	 * Keeps the caller's array itself, so later changes to that array show through getThumbnails.
	 */
	public void setThumbnails(String[] thumbnails) {
		this.thumbnails = thumbnails;
	}
	public String getProductName() {
		return productName;
	}
	public void setProductName(String productName) {
		this.productName = productName;
	}
	public double getDealPrice() {
		return dealPrice;
	}
	public void setDealPrice(double dealPrice) {
		this.dealPrice = dealPrice;
	}
	public long getSuccessBidId() {
		return successBidId;
	}
	public void setSuccessBidId(long successBidId) {
		this.successBidId = successBidId;
	}
	
	
}
