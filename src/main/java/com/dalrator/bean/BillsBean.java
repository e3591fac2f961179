package com.dalrator.bean;

/**
 * One entry of the wallet's bill list; type is one of BillType.
 */
public class BillsBean {
	private String type;
	private double amount;
	private String title;
	private String createTime;

	public String getType() {
		return type;
	}

	public double getAmount() {
		return amount;
	}

	public String getTitle() {
		return title;
	}

	public String getCreateTime() {
		return createTime;
	}

	public static class BillType {
		public static final String WITHDRAW = "WITHDRAW";
		public static final String BID = "BID";
		public static final String DEPOSIT = "DEPOSIT";
	}
}
