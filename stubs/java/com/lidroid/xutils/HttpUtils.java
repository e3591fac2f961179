/*
 * Stand-in for xUtils' HttpUtils: real HTTP through the JDK's HttpURLConnection.
 * Requests run on a small pool; callbacks come back on the main thread (see HttpHandler).
 */
package com.lidroid.xutils;

import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.PreferencesCookieStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpUtils {
	private static final ExecutorService POOL = Executors.newFixedThreadPool(3, r -> {
		Thread t = new Thread(r, "xutils-http");
		t.setDaemon(true);
		return t;
	});
	private int retries = 3;
	private PreferencesCookieStore cookies;

	/** There is no response cache here: every request goes to the server. */
	public HttpUtils configCurrentHttpCacheExpiry(long expiry) {
		return this;
	}

	/** Connection failures (not HTTP errors) are retried this many times. */
	public HttpUtils configRequestRetryCount(int count) {
		retries = count;
		return this;
	}

	public HttpUtils configCookieStore(PreferencesCookieStore store) {
		cookies = store;
		return this;
	}

	public <T> HttpHandler<T> send(HttpRequest.HttpMethod method, String url, RequestParams params, RequestCallBack<T> callBack) {
		return start(new HttpHandler<T>(method.name(), url, params, null, false, retries, cookies, callBack));
	}

	public HttpHandler<File> download(String url, String target, RequestCallBack<File> callBack) {
		return download(url, target, false, callBack);
	}

	/** With autoResume an existing partial file is continued with a Range request. */
	public HttpHandler<File> download(String url, String target, boolean autoResume, RequestCallBack<File> callBack) {
		return start(new HttpHandler<File>("GET", url, null, new File(target), autoResume, retries, cookies, callBack));
	}

	private <T> HttpHandler<T> start(HttpHandler<T> handler) {
		POOL.execute(handler);
		return handler;
	}

	/**
	 * The URL as sent: when the system property biniu.server is set (e.g. http://127.0.0.1:8080),
	 * its scheme, host and port replace the URL's, keeping path and query. Spaces, controls and
	 * non-ASCII characters are percent-encoded as UTF-8.
	 */
	public static String toServer(String url) {
		String server = System.getProperty("biniu.server");
		try {
			if (server != null && !server.isEmpty()) {
				String file = new URL(url).getFile();
				url = server.replaceFirst("/+$", "") + (file.startsWith("/") ? "" : "/") + file;
			}
		} catch (java.net.MalformedURLException e) {
			// left as it is: opening it fails the request
		}
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		for (byte c : url.getBytes(java.nio.charset.StandardCharsets.UTF_8)) {
			if (c > 0x20 && c < 0x7f) {
				b.write(c);
			} else {
				byte[] e = String.format("%%%02X", c & 0xff).getBytes();
				b.write(e, 0, e.length);
			}
		}
		return b.toString();
	}
}
