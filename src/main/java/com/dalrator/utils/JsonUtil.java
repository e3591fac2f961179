package com.dalrator.utils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.dalrator.bean.GoodsTypeBean;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads one value from a JSON object text. None of these throw: a missing key or bad text gives
 * null, 0, false or an empty list. Note the order: key first, except in getJsonList.
 */
public class JsonUtil {

	public static String getJsonString(String key, String json) {
		try {
			return new JSONObject(json).optString(key, null);
		} catch (Exception e) {
			return null;
		}
	}

	public static long getJsonLong(String key, String json) {
		try {
			return new JSONObject(json).optLong(key);
		} catch (Exception e) {
			return 0;
		}
	}

	public static int getJsonInt(String key, String json) {
		try {
			return new JSONObject(json).optInt(key);
		} catch (Exception e) {
			return 0;
		}
	}

	public static double getJsonDouble(String key, String json) {
		try {
			return new JSONObject(json).optDouble(key, 0);
		} catch (Exception e) {
			return 0;
		}
	}

	public static boolean getJsonBoolean(String key, String json) {
		try {
			return new JSONObject(json).optBoolean(key);
		} catch (Exception e) {
			return false;
		}
	}

	/** The array under key, each element read by Gson into clazz. */
	public static <T> List<T> getJsonList(String json, String key, Class<T> clazz) {
		List<T> list = new ArrayList<T>();
		try {
			Gson gson = new Gson();
			for (JsonElement e : gson.fromJson(json, JsonObject.class).getAsJsonArray(key)) {
				list.add(gson.fromJson(e, clazz));
			}
		} catch (Exception e) {
			list.clear();
		}
		return list;
	}

	/** The list of a categories answer, or null when the text is no such list. */
	public static ArrayList<GoodsTypeBean> getCategories(String json) {
		try {
			return new Gson().fromJson(json, new TypeToken<ArrayList<GoodsTypeBean>>() {
			}.getType());
		} catch (JsonSyntaxException e) {
			return null;
		}
	}
}
