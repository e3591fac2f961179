/*
 * Carries one row of the my-offers list: ids, display text, prices and counts, plus an offerState
 * that tracks where the offer stands. Every field is set and read through plain accessors with no
 * checks or conversion.
 */
package com.dalrator.bean;

/**
 * 类描述：我的出价页列表数据
 */
public class MyOfferBean {
    //我的出价页的状态
    public enum offerState
    {
        /**
         * Six states are kept as an enum here, whereas OrderBean keeps its state as a string.
         */
        ONGOING,
        FINISHED,
        BID_ING,
        BID_SUCCESS,
        BID_FAILURE,
        CLOSED
    }
    /**
     * id, purchaseId and offerid are three independent longs; none is derived from another.
     */
    private long id;
    private long purchaseId;
    private long offerid;
    //公司logo
    private String avatar;
    //竞价周期
    private PeriodBean period;
    //需求标题
    private String title;
    //最新价格
    private double latestPrice;
    //状态
    private offerState state;
    //我的出价
    private int amount;
    //采购商家数
    private int bidders;
    //报价类别
    private String bidProduct;
    //单位
    private String unit;
    private AddressBean address;
    //类目id
    private long categoryId;

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public long getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(long categoryId) {
        this.categoryId = categoryId;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }

    public long getPurchaseId() {
        return purchaseId;
    }

    public void setPurchaseId(long purchaseId) {
        this.purchaseId = purchaseId;
    }

    /**
     * Accessors use the lower-case offerid form, matching the field name.
     */
    public void setOfferid(long offerid) {
        this.offerid = offerid;
    }

    public long getOfferid() {
        return offerid;
    }
    public MyOfferBean() {
    }
    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setPeriod(PeriodBean period) {
        this.period = period;
    }

    public PeriodBean getPeriod() {
        return period;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    /**
     * amount is an int while latestPrice and dealPrice are doubles, so only whole amounts fit.
     */
    public void setAmount(int amount) {
        this.amount = amount;
    }

    public int getAmount() {
        return amount;
    }

    public void setBidders(int bidders) {
        this.bidders = bidders;
    }

    public int getBidders() {
        return bidders;
    }

    public void setBidProduct(String bidProduct) {
        this.bidProduct = bidProduct;
    }

    public String getBidProduct() {
        return bidProduct;
    }


    //中标价
    private double dealPrice;
    //中标时间
    private String dealTime;

    /**
     * The setter is spelt setDealprice with a lower-case p; it still writes the dealPrice field
     * that getDealPrice reads.
     */
    public void setDealprice(double dealPrice) {
        this.dealPrice = dealPrice;
    }

    public double getDealPrice() {
        return dealPrice;
    }

    public void setDealTime(String dealTime) {
        this.dealTime = dealTime;
    }

    public String getDealTime() {
        return dealTime;
    }

    public AddressBean getAddress() {
        return address;
    }

    public void setAddress(AddressBean address) {
        this.address = address;
    }

    /**
     * latestPrice is separate from dealPrice; setting one leaves the other unchanged.
     */
    public void setLatestPrice(double latestPrice) {
        this.latestPrice = latestPrice;
    }

    public double getLatestPrice() {
        return latestPrice;
    }

    /**
     * state is null until set, so a switch on getState() throws NullPointerException for an unset
     * row.
     */
    public void setState(offerState state) {
        this.state = state;
    }

    public offerState getState() {
        return state;
    }


}
