/*
 * Represents one order and carries it between components either through Java serialization or as a
 * Parcelable. OrderState names the state strings and ranks them with getIndex, and ComparatorTime
 * sorts orders newest first by createTime. writeToParcel and CREATOR must handle the same fields
 * in the same order, with labels sent as a count before the array; fields left out of that
 * sequence come back at their defaults after a parcel round trip.
 */
package com.dalrator.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.dalrator.utils.DateUtil;

import java.io.Serializable;
import java.util.Comparator;

/**
 * 类描述：订单对象
 */
public class OrderBean implements Serializable, Parcelable {
    /**
     * State names kept as plain strings; the state field holds one of them and getIndex compares
     * them with equals.
     */
    public static class OrderState {
        public static final String WAITING_PAYMENT = "WAITING_PAYMENT";
        public static final String WAITING_DELIVERY = "WAITING_DELIVERY";
        public static final String WAITING_CONFIRM_RECEIPT = "WAITING_CONFIRM_RECEIPT";
        public static final String WAITING_EVALUTION = "WAITING_EVALUTION";
        public static final String CLOSED_OWN = "CLOSED_OWN";
        public static final String CLOSED_UNPAID = "CLOSED_UNPAID";
        public static final String FINISHED = "FINISHED";


        /**
         * Ranks a state from 1 to 7 by testing each constant in turn; FINISHED ranks 5, ahead of
         * CLOSED_OWN at 6 and CLOSED_UNPAID at 7. Text matching none, such as OrderBean.ONGOING,
         * falls back to 1 like WAITING_PAYMENT, and a null state throws NullPointerException since
         * equals is called on it.
         */
        public static int getIndex(String state){
            int index = 1;
            if(state.equals(WAITING_PAYMENT)){
                index=1;
            }else if(state.equals(WAITING_DELIVERY)){
                index=2;
            }else if(state.equals(WAITING_CONFIRM_RECEIPT)){
                index=3;
            }else if(state.equals(WAITING_EVALUTION)){
                index=4;
            }else if(state.equals(FINISHED)){
                index=5;
            }else if(state.equals(CLOSED_OWN)){
                index=6;
            }else if (state.equals(CLOSED_UNPAID)){
                index=7;
            }
            return index;

        }
    }
    /**
     * Orders newest first: compare returns 1 when lhs was created earlier, placing it after rhs.
     * For example l_t 1000 and r_t 2000 give 1, the reverse gives -1, and equal times give 0.
     */
    public static class ComparatorTime implements Comparator<OrderBean> {

        @Override
        public int compare(OrderBean lhs, OrderBean rhs) {
            int n = 0;
            String l_time = lhs.getCreateTime();
            String r_time = rhs.getCreateTime();
            // If either createTime is null or empty, nothing is parsed and the pair compares as
            // equal with 0.
            if (!TextUtils.isEmpty(l_time) && !TextUtils.isEmpty(r_time)) {
                // Both strings are parsed by DateUtil.getDateFromString and compared as
                // milliseconds from getTime.
                long l_t = DateUtil.getDateFromString(lhs.getCreateTime()).getTime();
                long r_t = DateUtil.getDateFromString(rhs.getCreateTime()).getTime();
                if (l_t < r_t) {
                    n = 1;
                } else if (l_t > r_t) {
                    n = -1;
                }
            }
            return n;
        }
    }
    /**
     * Rebuilds an OrderBean by reading values in exactly the order writeToParcel wrote them;
     * changing one side without the other shifts every later read and mixes up fields.
     */
    public static final Parcelable.Creator<OrderBean> CREATOR = new Parcelable.Creator<OrderBean>() {

        @Override
        public OrderBean[] newArray(int size) {
            // Returns an array of nulls of the requested size.
            return new OrderBean[size];
        }

        @Override
        public OrderBean createFromParcel(Parcel source) {
            // Starts from the default constructor, so bidderId, purchaserId, purchaserNickname,
            // needInvoice, invoiceTitle, address and needShipment keep default values: they are
            // never written to the parcel.
            OrderBean bean = new OrderBean();
            bean.setId(source.readInt());
            bean.setOrderId(source.readLong());
            bean.setBidderNickname(source.readString());
            bean.setTitle(source.readString());
            bean.setDetail(source.readString());
            // This is the length prefix from writeToParcel; 0 is what a null or empty labels
            // writes, and labels then stays null here.
            int length = source.readInt();
            if(length!=0){
                String[] labels = new String[length];
                // readStringArray fills a pre-sized array, so labels must have the length that was
                // written.
                source.readStringArray(labels);
                bean.setLabels(labels);
            }
            // Reading resumes at price after the optional array, which lines up only because the
            // writer sends the 0 count with no array behind it.
            bean.setPrice(source.readDouble());
            bean.setBidThumbnail(source.readString());
            bean.setConsigneeAddress(source.readString());
            bean.setState(source.readString());
            bean.setCreateTime(source.readString());
            bean.setConsignee(source.readString());
            bean.setAmount(source.readInt());
            bean.setContactMobile(source.readString());
            return bean;
        }
    };
    /**
     * Status texts separate from OrderState; this FINISHED has the same text as
     * OrderState.FINISHED, while ALL, ONGOING and CLOSED have no match there and getIndex ranks
     * them 1.
     */
    public static final String CLOSED = "CLOSED";
    public static final String ONGOING = "ONGOING";
    public static final String FINISHED = "FINISHED";
    public static final String ALL = "ALL";

    /**
     * Fixed version id for Java serialization, which stores the fields by its own means, apart
     * from the parcel format.
     */
    private static final long serialVersionUID = 1L;

    /**
     * An int id, distinct from the long orderId; both travel in the parcel.
     */
    private int id;

    private long orderId;

    private long bidderId;
    private String bidderNickname;//卖家昵称

    private long purchaserId;
    private String purchaserNickname;
    private boolean needInvoice;
    private String invoiceTitle;

    private String title;//货物标题

    private String detail;//简介

    /**
     * May be null; after a parcel round trip an empty array comes back as null, so readers must
     * handle both.
     */
    private String[] labels;

    private double price;//价格

    private String bidThumbnail;//订单缩略图路径

    private String consigneeAddress;//收货地址

    private String state;//订单状态( WAITING_PAYMENT等待付款，WAITING_DELIVERY待发货，WAITING_CONFIRM_RECEIPT待收货，
    // WAITING_EVALUTION待评，CLOSED_UNPAID交易关闭_未付，CLOSED_OWN交易关闭_私人订单，FINISHED已完成)

    private String createTime;//创建时间

    private String consignee;//收货人

    private int amount;//购买数量
    private String contactMobile;

    private AddressBean address;

    /**
     * Not parcelled; a bean rebuilt by CREATOR reports false here whatever the sender held.
     */
    private boolean needShipment;//是否配送


    public String getInvoiceTitle() {
        return invoiceTitle;
    }

    public void setInvoiceTitle(String invoiceTitle) {
        this.invoiceTitle = invoiceTitle;
    }

    public String getPurchaserNickname() {
        return purchaserNickname;
    }

    public void setPurchaserNickname(String purchaserNickname) {
        this.purchaserNickname = purchaserNickname;
    }

    public long getBidderId() {
        return bidderId;
    }

    public void setBidderId(long bidderId) {
        this.bidderId = bidderId;
    }

    public long getPurchaserId() {
        return purchaserId;
    }

    public void setPurchaserId(long purchaserId) {
        this.purchaserId = purchaserId;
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

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public AddressBean getAddress() {
        return address;
    }

    public void setAddress(AddressBean address) {
        this.address = address;
    }

    public String getContactMobile() {
        return contactMobile;
    }

    public void setContactMobile(String contactMobile) {
        this.contactMobile = contactMobile;
    }

    public void setOrderId(long orderId) {
        this.orderId = orderId;
    }

    public long getOrderId() {
        return orderId;
    }

    public void setBidderNickname(String bidderNickname) {
        this.bidderNickname = bidderNickname;
    }

    public String getBidderNickname() {
        return bidderNickname;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getDetail() {
        return detail;
    }

    public void setLabels(String[] labels) {
        this.labels = labels;
    }

    public String[] getLabels() {
        return labels;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public double getPrice() {
        return price;
    }

    /**
     * Stored without checking against OrderState, so any text is accepted and getIndex later maps
     * unknown text to 1.
     */
    public void setState(String state) {
        this.state = state;
    }

    public String getState() {
        return state;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public int getAmount() {
        return amount;
    }

    public void setBidThumbnail(String bidThumbnail) {
        this.bidThumbnail = bidThumbnail;
    }

    public String getBidThumbnail() {
        return bidThumbnail;
    }

    public void setConsignee(String consignee) {
        this.consignee = consignee;
    }

    public String getConsignee() {
        return consignee;
    }

    public void setConsigneeAddress(String consigneeAddress) {
        this.consigneeAddress = consigneeAddress;
    }

    public String getConsigneeAddress() {
        return consigneeAddress;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are set.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString accepts null strings, so null text fields pass through; labels alone needs a
        // count.
        dest.writeInt(id);
        dest.writeLong(orderId);
        dest.writeString(bidderNickname);
        dest.writeString(title);
        dest.writeString(detail);
        // The count goes first so createFromParcel can size the array before readStringArray.
        // An empty array is written as a null one, since createFromParcel reads no array after 0.
        if (labels != null && labels.length > 0) {

            dest.writeInt(labels.length);
            dest.writeStringArray(labels);
        } else {
            // A null or empty labels writes only this 0 and no array.
            dest.writeInt(0);
        }
        dest.writeDouble(price);
        dest.writeString(bidThumbnail);
        dest.writeString(consigneeAddress);
        dest.writeString(state);
        dest.writeString(createTime);
        dest.writeString(consignee);
        dest.writeInt(amount);
        dest.writeString(contactMobile);
    }

}
