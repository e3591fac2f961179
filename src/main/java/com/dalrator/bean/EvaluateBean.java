/*
 * Holds one evaluation with its time, photos, comment and scores. setTime stores the time
 * reformatted by DateUtil, and each of the three sub-score setters also builds a display tag from
 * a category label and a rating word.
 */
package com.dalrator.bean;

import com.dalrator.utils.DateUtil;

public class EvaluateBean {
	private String time;
	private int id;
	private long purchaserId;
	private String[] photos;
	private String comment;
	private String productName;
	private int score;
	
	private int descriptionScore;
	private int shipmentScore;
	private int serviceScore;
	
	private String tag1;
	private String tag2;
	private String tag3;
	private String[] mType = new String[]{"描述相符","服务态度","发货速度"};
	/**
	 * Five rating words, so sub-scores must run 1 to 5: score n picks index n-1, and 0 or 6 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private String[] mEval = new String[]{"非常差","较差","不满意","一般","满意"};
	
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		// getTime then returns DateUtil's yyyy-MM-dd result, not the string passed in.
		this.time = DateUtil.getDateFormat("yyyy-MM-dd", time);
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public void setPurchaserId(long purchaserId) {
		this.purchaserId = purchaserId;
	}
	public long getPurchaserId() {
		return purchaserId;
	}
	public void setPhotos(String[] photos) {
		this.photos = photos;
	}
	public String[] getPhotos() {
		return photos;
	}
	public void setComment(String comment) {
		this.comment = comment;
	}
	public String getComment() {
		return comment;
	}
	public void setProductName(String productName) {
		this.productName = productName;
	}
	public String getProductName() {
		return productName;
	}
	public void setScore(int score) {
		this.score = score;
	}
	public int getScore() {
		return score;
	}
	public void setServiceScore(int serviceScore) {
		this.serviceScore = serviceScore;
		// Example: setServiceScore(5) makes tag2 the service label plus mEval[4]; tag1 follows
		// description, tag2 service, tag3 shipment.
		tag2 = mType[1]+mEval[serviceScore-1];
	}
	public int getServiceScore() {
		return serviceScore;
	}
	public void setShipmentScore(int shipmentScore) {
		this.shipmentScore = shipmentScore;
		tag3 = mType[2]+mEval[shipmentScore-1];
	}
	public int getShipmentScore() {
		return shipmentScore;
	}
	public void setDescriptionScore(int descriptionScore) {
		this.descriptionScore = descriptionScore;
		tag1 = mType[0]+mEval[descriptionScore-1];
	}
	public int getDescriptionScore() {
		return descriptionScore;
	}
	/**
	 * Tags stay null until their score setter runs; score itself builds no tag.
	 */
	public String getTag1() {
		return tag1;
	}
	public String getTag2() {
		return tag2;
	}
	public String getTag3() {
		return tag3;
	}
	
	
}
