package com.dalrator.utils;

import android.content.Context;

public class CommonUtil {

	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/** Drops punctuation and symbols (ASCII and full-width), then trims. */
	public static String StringFilter(String str) {
		return str.replaceAll("[`~!@#$%^&*()+=|{}':;,\\[\\].<>/?\\\\\"！￥…（）—【】‘；：”“’。，、？]", "").trim();
	}

	/** Drops characters outside the Basic Multilingual Plane (emoji) and the BMP symbol blocks. */
	public static String filterEmoji(String source) {
		return source.replaceAll("[^\\u0000-\\uffff]|[\\u2600-\\u27bf\\ufe0f]", "");
	}
}
