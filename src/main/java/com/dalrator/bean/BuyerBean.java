/*
 * One purchase in the buyer's list, stored through the xUtils database layer. It holds the title,
 * unit, amount, bid count, latest price and bidder, category, state, supplier and a PeriodBean of
 * begin and end. After loading, only id, latestPrice and supplierId have setters.
 */
package com.dalrator.bean;

import com.lidroid.xutils.db.annotation.Id;

/**
 * One of the buyer's purchases as listed (and cached, keyed by id).
 */
public class BuyerBean {
	@Id
	private long id;
	private String title;
	private String unit;
	private String avatar;
	private int amount;
	private int bidders;
	private double latestPrice;
	private String latestBidder;
	private long categoryId;
	private String state;
	private String supplierId;
	private PeriodBean period;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public String getUnit() {
		return unit;
	}

	public String getAvatar() {
		return avatar;
	}

	public int getAmount() {
		return amount;
	}

	public int getBidders() {
		return bidders;
	}

	public double getLatestPrice() {
		return latestPrice;
	}

	public void setLatestPrice(double latestPrice) {
		this.latestPrice = latestPrice;
	}

	public String getLatestBidder() {
		return latestBidder;
	}

	public long getCategoryId() {
		return categoryId;
	}

	public String getState() {
		return state;
	}

	public String getSupplierId() {
		return supplierId;
	}

	public void setSupplierId(String supplierId) {
		this.supplierId = supplierId;
	}

	public PeriodBean getPeriod() {
		return period;
	}
}
