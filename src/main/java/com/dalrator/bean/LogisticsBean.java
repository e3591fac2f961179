/*
 * Holds an order's shipping details: whether shipping is needed, carrier and tracking number, the
 * delivery address, consignee and mobile, and the order state as text.
 */
package com.dalrator.bean;

/**
 * 类描述：普通bean
 */
public class LogisticsBean {
	//是否需要物流
	private boolean needShipment;
	//物流公司
	private String shipmentCorp;
	//物流单号
	private String shipmentNo;
	
	//发货地址
	private String deliveryAddress;
	//发货收件人
	private String deliveryConsignee;
	//发货收货人手机
	private String deliveryMobile;
	
	//订单状态
	private String state;

	/**
	 * state is plain text: any string, including null, is stored and returned unchanged.
	 */
	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	/**
	 * needShipment defaults to false, so a bean never set reports no shipping; the carrier and
	 * number fields stay null unless set.
	 */
	public boolean isNeedShipment() {
		return needShipment;
	}

	public void setNeedShipment(boolean needShipment) {
		this.needShipment = needShipment;
	}

	public String getShipmentCorp() {
		return shipmentCorp;
	}

	public void setShipmentCorp(String shipmentCorp) {
		this.shipmentCorp = shipmentCorp;
	}

	public String getShipmentNo() {
		return shipmentNo;
	}

	public void setShipmentNo(String shipmentNo) {
		this.shipmentNo = shipmentNo;
	}

	public String getDeliveryAddress() {
		return deliveryAddress;
	}

	public void setDeliveryAddress(String deliveryAddress) {
		this.deliveryAddress = deliveryAddress;
	}

	public String getDeliveryConsignee() {
		return deliveryConsignee;
	}

	public void setDeliveryConsignee(String deliveryConsignee) {
		this.deliveryConsignee = deliveryConsignee;
	}

	public String getDeliveryMobile() {
		return deliveryMobile;
	}

	public void setDeliveryMobile(String deliveryMobile) {
		this.deliveryMobile = deliveryMobile;
	}

	
	
}
