package com.dalrator.bean;

/**
 * A purchase as shown to the buyer while or after it is bid on.
 */
public class BiddingInfoBean {
	private String title;
	private int amount;
	private String end;
	private String state;
	private AddressBean address;

	public String getTitle() {
		return title;
	}

	public int getAmount() {
		return amount;
	}

	public String getEnd() {
		return end;
	}

	public String getState() {
		return state;
	}

	public AddressBean getAddress() {
		return address;
	}
}
