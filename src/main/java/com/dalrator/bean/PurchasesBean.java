/*
 * Carries a purchase in both directions. The buyer's screens fill it through setters, and fields
 * with only getters (address, avatar, categoryId, bidId, bidders, principalHasBided) keep their
 * defaults unless filled some other way. It holds two category fields and two address forms: the
 * flat province, city and county strings, and a nested AddressBean. None of these are linked, so
 * setting one leaves the other unchanged.
 */
package com.dalrator.bean;

/**
 * A purchase as the buyer publishes or edits it (Gson writes it as the request body).
 */
public class PurchasesBean {
	private long id;
	private String title;
	private int amount;
	/**
	 * Only category can be set here; categoryId has no setter, so read whichever one the source
	 * filled.
	 */
	private long category;
	private String unit;
	private String detail;
	/**
	 * begin and end are plain strings with no format or order check here.
	 */
	private String begin;
	private String end;
	private boolean needInvoice;
	private boolean needShipment;
	private String province;
	private String city;
	private String county;
	/**
	 * The setter stores the caller's array itself, so later changes to that array show here.
	 */
	private String[] thumbnails;
	/**
	 * Both stay 0.0 unless set.
	 */
	private double longitude;
	private double latitude;
	/**
	 * Has no setter, so it stays false unless filled from outside the setters.
	 */
	private boolean principalHasBided;
	private AddressBean address;
	private String avatar;
	private long categoryId;
	private long bidId;
	private int bidders;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getAmount() {
		return amount;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	public long getCategory() {
		return category;
	}

	public void setCategory(long category) {
		this.category = category;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public String getBegin() {
		return begin;
	}

	public void setBegin(String begin) {
		this.begin = begin;
	}

	public String getEnd() {
		return end;
	}

	public void setEnd(String end) {
		this.end = end;
	}

	public boolean isNeedInvoice() {
		return needInvoice;
	}

	public void setNeedInvoice(boolean needInvoice) {
		this.needInvoice = needInvoice;
	}

	public boolean isNeedShipment() {
		return needShipment;
	}

	public void setNeedShipment(boolean needShipment) {
		this.needShipment = needShipment;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCounty() {
		return county;
	}

	public void setCounty(String county) {
		this.county = county;
	}

	public String[] getThumbnails() {
		return thumbnails;
	}

	public void setThumbnails(String[] thumbnails) {
		this.thumbnails = thumbnails;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public boolean isPrincipalHasBided() {
		return principalHasBided;
	}

	public AddressBean getAddress() {
		return address;
	}

	public String getAvatar() {
		return avatar;
	}

	public long getCategoryId() {
		return categoryId;
	}
	public long getBidId() {
		return bidId;
	}
	public int getBidders() {
		return bidders;
	}
}
