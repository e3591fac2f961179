/*
 * Sends the app's HTTP requests through one shared xUtils HttpUtils client whose cache expiry,
 * retry count and preference-backed cookie store are set the first time getInstance runs.
 * getParams builds a fresh RequestParams with the JSON content type, the saved Authorization
 * token, a Client-Type chosen from the saved user type, a Device id and an OS header. Each request
 * method first checks connectivity. When offline it calls onFailure on the callback at once and
 * sends nothing; otherwise it hands the method, URL, params and callback to the shared client.
 * getURL is a static helper that fills a '#' placeholder and appends a query string.
 */
package com.dalrator.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.text.TextUtils;
import android.util.Log;

import com.dalrator.app.BaseApp;
import com.dalrator.impl.BaseRequestCallBack;
import com.bdcluster.biniu.buyer.R;
import com.igexin.sdk.PushManager;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.PreferencesCookieStore;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class HttpUtil {
	/**
	 * Used only as the HTTP cache expiry in getInstance; no connection timeout is configured here.
	 */
	public static final long TIMEOUT = 5000;
	public static final int RETRY = 3;
	private static HttpUtil instance = new HttpUtil();
	private static HttpUtils utils;
	private int userType;
	private SharePreferenceUtil sp;
	private RequestParams params;
	private HttpUtil() {
	}

	public static HttpUtil getInstance() {
		if (instance == null) {
			instance = new HttpUtil();
		}
		// The private constructor forces callers through getInstance, so the shared client exists
		// before any request method uses utils.
		if (utils == null) {
			utils = new HttpUtils();
			utils.configCurrentHttpCacheExpiry(TIMEOUT);
			utils.configRequestRetryCount(RETRY);
			PreferencesCookieStore preferencesCookieStore = new PreferencesCookieStore(
					BaseApp.getAppContext());
			utils.configCookieStore(preferencesCookieStore);
		}
		return instance;
	}

	/**
	 * 特殊链接处理
	 * 
	 * @param str
	 * @return
	 */
	public static boolean isHttp(String str) {
		// Any non-empty string starting with "http" counts, so "https" links match too.
		return !TextUtils.isEmpty(str) && str.startsWith("http") ? true : false;
	}

	/**
	 * 
	 * @param url
	 * @param keys
	 *            参数列表
	 * @param map
	 *            参数对象
	 * @return 拼接好的URL
	 */
	public static String getURL(String url, String keys,
			HashMap<String, String> map) {
		StringBuffer murl = new StringBuffer();
		// A '#' marks where keys goes: "a/#/b" with keys "12" splits into "a/" and "/b" and
		// becomes "a/12/b"; with no '#' or with empty keys the URL is kept whole.
		String[] urls = url.split("#");
		if (urls.length > 1 && !TextUtils.isEmpty(keys)) {
			murl.append(urls[0]).append(keys).append(urls[1]);
		} else {
			murl.append(url);
		}
		if (map != null && map.size() > 0) {
			// Each key and value is URL-encoded, so a comma, space or & stays inside its value.
			String sep = "?";
			// Pairs follow HashMap order, so parameter order in the URL is not fixed; the first
			// pair gets '?' and later ones get '&'.
			for (String key : map.keySet()) {
				try {
					murl.append(sep).append(URLEncoder.encode(key, "UTF-8")).append("=")
							.append(URLEncoder.encode(String.valueOf(map.get(key)), "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				sep = "&";
			}
		}
		return murl.toString();
	}

	public boolean checkNetworkState(Context context) {
		boolean flag = false;
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing active network counts as offline, and the toast is shown before false is
		// returned.
		if (manager.getActiveNetworkInfo() != null) {
			flag = manager.getActiveNetworkInfo().isAvailable();
		}
		if (!flag) {
			ToastUtil.showToast(context, context.getString(R.string.no_network));
		}
		return flag;
	}

	/**
	 * 获取客户端请求参数
	 * 
	 * @return
	 */
	public  RequestParams getParams() {
		params = new RequestParams();
		params.setHeader("Content-Type", "application/json;charset=utf-8");
		sp = SharePreferenceUtil.getInstance();
		// The default 0 and any saved 0 send SELLER; every other value sends BUYER.
		userType = sp.getValue("user_type", 0);
		String token =sp.getValue("Authorization", null);
		// An empty token, or the literal string "null" left in preferences, is not sent.
		if (!TextUtils.isEmpty(token)&&!"null".equals(token)) {
			params.setHeader("Authorization", token);
		}

		if(userType == 0){
			params.setHeader("Client-Type", "SELLER");
		}else{
			params.setHeader("Client-Type", "BUYER");
		}
		String cid = sp.getValue("sp_cid", null);
		// The push client id is cached in preferences on its first non-empty result; until then
		// the Device header gets whatever the push SDK returns.
		if (TextUtils.isEmpty(cid)) {
			cid = PushManager.getInstance().getClientid(BaseApp.getAppContext());
			if (!TextUtils.isEmpty(cid)) {
				sp.setValue("sp_cid", cid);
			}
		}
		params.setHeader("Device", cid);
		params.setHeader("OS", "ANDROID");
		return params;
	}
	
	/**
	 * post json请求
	 * 
	 * @param url
	 * @param jsonbody
	 * @param call
	 */
	public void PostRequest(String url,JSONObject jsonbody,
			BaseRequestCallBack<String> call) {
		if (!checkNetworkState(BaseApp.getAppContext())) {
			HttpException e = new HttpException("Can't connection");
			call.onFailure(e, "当前网络开小差，请检查一下网络设置");
			return;
		}
		RequestParams params = getParams();
		// If building the body fails, the request is still sent, without a body.
		try {
			StringEntity entity = new StringEntity(jsonbody.toString(),"UTF-8");
			params.setBodyEntity(entity);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		utils.send(HttpRequest.HttpMethod.POST, url, params, call);
	}
	
	/**
	 * post json请求
	 * 
	 * @param url
	 * @param params
	 * @param call
	 */
	public void PostRequestJson(String url,RequestParams params,
			BaseRequestCallBack<String> call) {
		// The caller's params go out as given, without the headers getParams adds.
		if (!checkNetworkState(BaseApp.getAppContext())) {
			HttpException e = new HttpException("Can't connection");
			call.onFailure(e, "当前网络开小差，请检查一下网络设置");
			return;
		}
		utils.send(HttpRequest.HttpMethod.POST, url, params, call);
	}
	
	/**
	 * get json请求
	 * 
	 * @param url
	 * @param params
	 * @param call
	 */
	public void GetRequestJson(String url,RequestParams params,
			BaseRequestCallBack<String> call) {
		if (!checkNetworkState(BaseApp.getAppContext())) {
			HttpException e = new HttpException("Can't connection");
			call.onFailure(e, "当前网络开小差，请检查一下网络设置");
			return;
		}
		utils.send(HttpRequest.HttpMethod.GET, url, params, call);
	}
	
	/**
	 * post字符串请求
	 * 
	 * @param url
	 * @param call
	 */
	public void PostRequest(String url,
			BaseRequestCallBack<String> call) {
		if (!checkNetworkState(BaseApp.getAppContext())) {
			HttpException e = new HttpException("Can't connection");
			call.onFailure(e, "当前网络开小差，请检查一下网络设置");
			return;
		}
		RequestParams params = getParams();
		try {
			// The body is a fixed empty JSON object; send is inside the try, so it runs only when
			// the entity was built.
			params.setBodyEntity(new StringEntity("{}"));
			Log.e("carList", params.toString());
			utils.send(HttpRequest.HttpMethod.POST, url, params, call);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * get请求数据
	 * 
	 * @param url
	 * @param jsonbody
	 * @param call
	 */
	public void GetRequest(String url, JSONObject jsonbody,
			BaseRequestCallBack<String> call) {
		if (!checkNetworkState(BaseApp.getAppContext())) {
			HttpException e = new HttpException("Can't connection");
			call.onFailure(e, "当前网络开小差，请检查一下网络设置");
			return;
		}
		RequestParams params = getParams();
		try {
			// The JSON is sent as the body of a GET request, with the getParams headers.
			StringEntity entity = new StringEntity(jsonbody.toString(), "UTF-8");
			params.setBodyEntity(entity);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		utils.send(HttpRequest.HttpMethod.GET, url, params, call);
	}
	/**
	 * get请求数据
	 * 
	 * @param url
	 * @param call
	 */
	public HttpHandler<String> GetRequest(String url,
			BaseRequestCallBack<String> call) {
		// Stays null when offline or when the body cannot be built, so callers must check it
		// before using the handler.
		HttpHandler<String> handler = null;
		if (!checkNetworkState(BaseApp.getAppContext())) {
			HttpException e = new HttpException("Can't connection");
			call.onFailure(e, "当前网络开小差，请检查一下网络设置");
			return handler;
		}
		Log.e("BeeNiu", url);
		RequestParams params = getParams();
		try {
			params.setBodyEntity(new StringEntity("{}"));
			Log.e("BeeNiu", params.toString());
		    handler = utils.send(HttpRequest.HttpMethod.GET, url, params, call);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return handler;
	}
}
