/*
 * Carries what is needed to create an order from a bid: bid id, delivery address, consignee,
 * mobile, and the invoice choice and title.
 */
package com.dalrator.bean;

public class CreatOrderBean {
	
	private long bidId;
	private String address;
	private String consignee;
	private String contactMobile;
	/**
	 * needInvoice is a boxed Boolean, so it is null until set, and unboxing that null into a
	 * boolean throws NullPointerException.
	 */
	private Boolean needInvoice;
	private String invoiceTitle;
	
	public String getInvoiceTitle() {
		return invoiceTitle;
	}
	public void setInvoiceTitle(String invoiceTitle) {
		this.invoiceTitle = invoiceTitle;
	}
	public long getBidId() {
		return bidId;
	}
	public void setBidId(long bidId) {
		this.bidId = bidId;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getConsignee() {
		return consignee;
	}
	public void setConsignee(String consignee) {
		this.consignee = consignee;
	}
	public String getContactMobile() {
		return contactMobile;
	}
	public void setContactMobile(String contactMobile) {
		this.contactMobile = contactMobile;
	}
	public Boolean getNeedInvoice() {
		return needInvoice;
	}
	public void setNeedInvoice(Boolean needInvoice) {
		this.needInvoice = needInvoice;
	}
	
	
	
	
	
	
	

}
