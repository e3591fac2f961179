/*
 * Keeps buyer, seller and bid ids as strings, keyed by the @Id int _id.
 */
package com.dalrator.bean;

import com.lidroid.xutils.db.annotation.Id;

public class BidsDetails {

	@Id
	public int _id;
	public String buyerID;
	public String sellerID;
	public String BidId;
	/**
	 * The text leaves out _id.
	 */
	@Override
	public String toString() {
		return "BidsDetails [buyerID=" + buyerID + ", sellerID=" + sellerID
				+ ", BidId=" + BidId + "]";
	}
}
