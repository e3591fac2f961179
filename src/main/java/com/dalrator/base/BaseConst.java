package com.dalrator.base;

import android.os.Environment;

/**
 * Paths on external storage (every directory ends with "/"), the default location and the query
 * values shared by several screens.
 */
public class BaseConst {
	public static final String BeeNiuROOT = Environment.getExternalStorageDirectory() + "/dalrator/";
	public static final String SD_PATH = BeeNiuROOT;
	public static final String CachePATH = BeeNiuROOT + "cache/";
	public static final String BeeNiuCITY_PATH = CachePATH;
	public static final String IMAGE_CACHE = CachePATH + "image/";
	public static final String USERICON = CachePATH + "usericon.png";
	public static final String USERICON_CACHE = CachePATH + "usericon_tmp.png";
	public static final String GOODPIC = BeeNiuROOT + "goodpic/";
	public static final String PURCHARSEPIC = BeeNiuROOT + "purchasepic/";
	public static final String COMMENTPIC = BeeNiuROOT + "commentpic/";
	public static final String LOCAL_PIC_PATH = BeeNiuROOT + "camera/";
	public static final String LOCAL_VIDEO_PATH = BeeNiuROOT + "video/";

	/** Used when no location fix is stored. */
	public static final double LATITUDE = 31.188;
	public static final double LONGITUDE = 121.437;

	/** Sent by name as the "recent" query value; ALL sends none. */
	public enum DateRange {
		RECENT_SEVENDAYS, RECENT_AMONTH, RECENT_THREEMONTH, ALL
	}

	public static class PurchaseState {
		public static final String PURCHASE_ING = "PURCHASE_ING";
		public static final String PURCHASE_SUCCESS = "PURCHASE_SUCCESS";
	}
}
