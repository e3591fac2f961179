package com.dalrator.bean;

import com.lidroid.xutils.db.annotation.Id;

/**
 * A pushed notice, stored per user (keyed by id). action holds the command name with
 * "_" written as "/_"; purchaseId or orderId says what it is about.
 */
public class NotificationBean {
	@Id
	private long id;
	private String action;
	private boolean isRead;
	private String date;
	private String description;
	private long purchaseId;
	private long orderId;

	public String getAction() {
		return action;
	}

	public void setRead(boolean isRead) {
		this.isRead = isRead;
	}

	public String getDate() {
		return date;
	}

	public String getDescription() {
		return description;
	}

	public long getPurchaseId() {
		return purchaseId;
	}

	public long getOrderId() {
		return orderId;
	}

	public enum actionType {
		PURCHASE_BIDDED_COMMAND, ORDER_OVERDUE_COMMAND
	}
}
