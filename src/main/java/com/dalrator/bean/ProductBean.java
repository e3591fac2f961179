/*
 * Holds one product's data and carries it between Android components as a Parcelable. The address
 * exists in two linked forms, a ProductAddress object and its Gson JSON text, and each getter
 * builds the missing form from the other on first use and keeps it. writeToParcel and
 * CREATOR.createFromParcel must handle the same fields in the same order. Only the JSON address
 * and the two video URL strings cross the parcel, not the address or video objects.
 */
package com.dalrator.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.dalrator.utils.PingYinUtil;
import com.google.gson.Gson;

public class ProductBean implements Parcelable {
	public String getVideo_url() {
		return video_url;
	}

	public void setVideo_url(String video_url) {
		this.video_url = video_url;
	}

	public String getVideothumb_url() {
		return videothumb_url;
	}

	public void setVideothumb_url(String videothumb_url) {
		this.videothumb_url = videothumb_url;
	}

	/**
	 * These plain strings are what gets parcelled; they are set directly or copied from the bound
	 * VideoBean by createVideo.
	 */
	private String video_url;
	private String videothumb_url;
	/** 绑定商品视频 */
	private VideoBean video;

	public VideoBean getVideo() {
		return video;
	}

	public void setVideo(VideoBean video) {
		this.video = video;
		createVideo();
	}

	/**
	 * Copies the video address and thumbnail out of the bound VideoBean; with no video set, the
	 * existing URL fields are left as they are.
	 */
	public void createVideo() {
		if (video != null) {
			video_url = video.getVideo();
			videothumb_url = video.getThumbnail();
		}

	}

	private long cateId;

	public long getCateId() {
		return cateId;
	}

	public void setCateId(long cateId) {
		this.cateId = cateId;
	}

	private double price;

	public double getPrice() {
		return this.price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	private String address_gson;

	public String getAddress_gson() {
		// Serializes lazily: a bean given only an address object gets its JSON here on the first
		// call, and later calls return the kept text.
		if (address_gson == null && address != null) {
			address_gson = new Gson().toJson(address);
		}
		return address_gson;
	}

	public void setAddress_gson(String address_gson) {
		this.address_gson = address_gson;
	}

	private ProductAddress address;

	public ProductAddress getAddress() {
		// After unparcelling only address_gson is set, so the first call parses it and caches the
		// object; later calls return that same object until setAddress replaces it.
		if (address == null && address_gson != null)
			address = new Gson().fromJson(address_gson, ProductAddress.class);
		return address;
	}

	public void setAddress(ProductAddress address) {
		this.address = address;
		// The JSON copy of an earlier address is dropped, so the parcel carries this one.
		address_gson = null;
		createAddressGson();
	}

	public void createAddressGson() {
		if (address != null && address_gson == null) {
			address_gson = new Gson().toJson(address);
		}

	}

	private String tradeTime;

	public String getTradeTime() {
		return tradeTime;
	}

	public void setTradeTime(String tradeTime) {
		this.tradeTime = tradeTime;
	}

	private long orderId;

	public long getOrderId() {
		return this.orderId;
	}

	public void setOrderId(long orderId) {
		this.orderId = orderId;
	}

	private long id;

	public void setId(long id) {
		this.id = id;
	}

	public long getId() {
		return id;
	}

	private boolean check;

	public boolean isCheck() {
		return check;
	}

	public void setCheck(boolean check) {
		this.check = check;
	}

	private long productId;

	public void setProductId(long productId) {
		this.productId = productId;
	}

	public long getProductId() {
		return productId;
	}

	private String name;

	public void setName(String name) {
		this.name = name;
		// The pinyin fields are filled only while empty, so the first non-empty name decides them
		// and a later rename keeps them unless setPinyin or setPinyin_first is called.
		if (TextUtils.isEmpty(pinyin) && !TextUtils.isEmpty(name)) {
			setPinyin(PingYinUtil.getPingYin(name));
		}
		if (TextUtils.isEmpty(pinyin_first) && !TextUtils.isEmpty(name)) {
			setPinyin_first(PingYinUtil.converterToFirstSpell(name));
		}
	}

	private String pinyin;

	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}

	public String getPinyin() {
		return pinyin;
	}

	private String pinyin_first;

	public void setPinyin_first(String pinyin_first) {
		this.pinyin_first = pinyin_first;
	}

	public String getPinyin_first() {
		return pinyin_first;
	}

	public String getName() {
		return name;
	}

	private String category;

	public void setCategory(String category) {
		this.category = category;
	}

	public String getCategory() {
		return category;
	}

	private String[] thumbnails;

	public void setThumbnails(String[] thumbnails) {
		this.thumbnails = thumbnails;
	}

	public String[] getThumbnails() {
		return thumbnails;
	}

	private String detail;

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public String getDetail() {
		return detail;
	}

	private String[] labels;

	public void setLabels(String[] labels) {
		this.labels = labels;
	}

	public String[] getLabels() {
		return this.labels;
	}

	@Override
	public int describeContents() {
		// No file descriptors or other special objects are written, so no content flags are
		// reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(id);
		dest.writeLong(productId);
		// Each array is preceded by its length, with 0 standing for both null and empty, so an
		// empty array comes back as null.
		if (thumbnails == null || thumbnails.length == 0) {
			dest.writeInt(0);
		} else {
			dest.writeInt(thumbnails.length);
			dest.writeStringArray(thumbnails);
		}
		dest.writeString(name);
		dest.writeString(category);
		dest.writeString(detail);
		if (labels == null || labels.length == 0) {
			dest.writeInt(0);
		} else {
			dest.writeInt(labels.length);
			dest.writeStringArray(labels);
		}
		dest.writeDouble(price);
		dest.writeString(tradeTime);
		dest.writeLong(orderId);
		dest.writeString(address_gson);
		dest.writeLong(cateId);
		dest.writeString(video_url);
		dest.writeString(videothumb_url);
	}

	public static final Creator<ProductBean> CREATOR = new Creator<ProductBean>() {

		@Override
		public ProductBean[] newArray(int size) {
			return new ProductBean[size];
		}

		@Override
		public ProductBean createFromParcel(Parcel source) {
			ProductBean bean = new ProductBean();
			bean.setId(source.readLong());
			bean.setProductId(source.readLong());
			// A count of 0 means no array data follows, so none is read; for a count of 3, a
			// three-slot array is allocated for readStringArray to fill.
			int thumb_length = source.readInt();
			if (thumb_length != 0) {
				String[] thumb = new String[thumb_length];
				source.readStringArray(thumb);
				bean.setThumbnails(thumb);
			}
			// Calling setName on a fresh bean, whose pinyin fields are still empty, rebuilds
			// pinyin and pinyin_first from the name, so they come back without being written.
			bean.setName(source.readString());
			bean.setCategory(source.readString());
			bean.setDetail(source.readString());
			int labels_length = source.readInt();
			if (labels_length != 0) {
				String[] labels = new String[labels_length];
				source.readStringArray(labels);
				bean.setLabels(labels);
			}
			bean.setPrice(source.readDouble());
			bean.setTradeTime(source.readString());
			bean.setOrderId(source.readLong());
			bean.setAddress_gson(source.readString());
			bean.setCateId(source.readLong());
			// Only the URLs are restored and no VideoBean is rebuilt, so getVideo returns null on
			// an unparcelled bean.
			bean.setVideo_url(source.readString());
			bean.setVideothumb_url(source.readString());
			return bean;
		}
	};
}
