package com.dalrator.bean;

/**
 * One bid on a purchase; bidder is the id of the seller who made it.
 */
public class BidderBean {
	private long id;
	private long bidId;
	private long bidder;
	private String title;
	private String avatar;
	private double price;

	public long getId() {
		return id;
	}

	public long getBidId() {
		return bidId;
	}

	public void setBidId(long bidId) {
		this.bidId = bidId;
	}

	public long getBidder() {
		return bidder;
	}

	public void setBidder(long bidder) {
		this.bidder = bidder;
	}

	public String getTitle() {
		return title;
	}

	public String getAvatar() {
		return avatar;
	}

	public double getPrice() {
		return price;
	}
}
