/*
 * Serializable, read-only snapshot of a published purchase: its text fields, amount, an
 * AddressBean, invoice and shipment flags, and thumbnails. Unlike PurchasesBean, category is a
 * string here, not an id.
 */
package com.dalrator.bean;

import java.io.Serializable;

/**
 * A published purchase as shown to and edited by its buyer.
 */
public class PurchasesDetailBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String title;
	private String category;
	private String detail;
	private String begin;
	private String end;
	private String unit;
	private int amount;
	private AddressBean address;
	private boolean needInvoice;
	private boolean needShipment;
	/**
	 * getThumbnails returns this array itself, so every caller shares it.
	 */
	private String[] thumbnails;

	public String getTitle() {
		return title;
	}

	public String getCategory() {
		return category;
	}

	public String getDetail() {
		return detail;
	}

	public String getBegin() {
		return begin;
	}

	public String getEnd() {
		return end;
	}

	public String getUnit() {
		return unit;
	}

	public int getAmount() {
		return amount;
	}

	public AddressBean getAddress() {
		return address;
	}

	public boolean isNeedInvoice() {
		return needInvoice;
	}

	public boolean isNeedShipment() {
		return needShipment;
	}

	public String[] getThumbnails() {
		return thumbnails;
	}
}
