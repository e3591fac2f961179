/*
 * Stand-in for xUtils' HttpHandler (the app's fork): runs one request or download through
 * HttpURLConnection on a worker thread and reports to the RequestCallBack on the main thread.
 * Redirects (3xx with Location) are followed by hand, at most 5, as GET without a body, and
 * each Location goes through HttpUtils.toServer like the first URL.
 */
package com.lidroid.xutils.http;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.PreferencesCookieStore;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.message.BasicHeader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Runs one request as a plain Runnable over HttpURLConnection, and follows redirects and retries
 * failed I/O in its own loops. xUtils' HttpHandler is instead an AsyncTask-style task on Apache
 * HttpClient and can be cancelled, which this stub cannot.
 */
public class HttpHandler<T> implements Runnable {
	public enum State { WAITING, STARTED, LOADING, FAILURE, SUCCESS }

	private final Handler main = new Handler(Looper.getMainLooper());
	private final String method, url;
	private final RequestParams params;
	private final File target;
	private final boolean resume;
	private final int retries;
	private final PreferencesCookieStore cookies;
	private final RequestCallBack<T> callBack;
	private volatile State state = State.WAITING;
	private String reason = "";
	private long lastProgress;

	public HttpHandler(String method, String url, RequestParams params, File target, boolean resume, int retries,
			PreferencesCookieStore cookies, RequestCallBack<T> callBack) {
		this.method = method;
		this.url = url;
		this.params = params;
		this.target = target;
		this.resume = resume;
		this.retries = retries;
		this.cookies = cookies;
		this.callBack = callBack;
	}

	public State getState() {
		return state;
	}

	@Override
	public void run() {
		state = State.STARTED;
		main.post(() -> callBack.onStart());
		for (int i = 0; ; i++) {
			try {
				final ResponseInfo<T> info = exchange();
				state = State.SUCCESS;
				main.post(() -> callBack.onSuccess(info));
				return;
			} catch (HttpException e) {
				fail(e, reason);
				return;
			} catch (IOException e) {
				if (i >= retries || e instanceof InterruptedIOException) {
					HttpException he = new HttpException(e);
					fail(he, he.getMessage());
					return;
				}
			}
		}
	}

	private void fail(final HttpException e, final String msg) {
		state = State.FAILURE;
		main.post(() -> callBack.onFailure(e, msg));
	}

	@SuppressWarnings("unchecked")
	private ResponseInfo<T> exchange() throws IOException, HttpException {
		String u = HttpUtils.toServer(url), m = method;
		for (int hops = 0; ; hops++) {
			HttpURLConnection c = (HttpURLConnection) new URL(u).openConnection();
			try {
				c.setInstanceFollowRedirects(false);
				c.setConnectTimeout(15000);
				c.setReadTimeout(15000);
				c.setRequestMethod(m);
				if (params != null) {
					for (Header h : params.headers) {
						if (h.getValue() != null) {
							c.setRequestProperty(h.getName(), h.getValue());
						}
					}
				}
				if (cookies != null && cookies.getCookieHeader().length() > 0) {
					c.setRequestProperty("Cookie", cookies.getCookieHeader());
				}
				long have = target != null && resume ? target.length() : 0;
				if (have > 0) {
					c.setRequestProperty("Range", "bytes=" + have + "-");
				}
				HttpEntity body = params == null ? null : params.getEntity();
				if ("POST".equals(m)) { // a GET sends no body
					if (body != null && c.getRequestProperty("Content-Type") == null && body.getContentType() != null) {
						c.setRequestProperty("Content-Type", body.getContentType().getValue());
					}
					c.setDoOutput(true);
					try (OutputStream o = c.getOutputStream()) {
						if (body != null) {
							body.writeTo(o);
							progress(body.getContentLength(), body.getContentLength(), true, true);
						}
					}
				}
				state = State.LOADING;
				int code = c.getResponseCode();
				reason = c.getResponseMessage() == null ? "" : c.getResponseMessage();
				List<Header> headers = new ArrayList<Header>();
				for (Map.Entry<String, List<String>> e : c.getHeaderFields().entrySet()) {
					for (String v : e.getKey() == null ? new ArrayList<String>() : e.getValue()) {
						headers.add(new BasicHeader(e.getKey(), v));
						if (cookies != null && "Set-Cookie".equalsIgnoreCase(e.getKey())) {
							cookies.addCookie(v);
						}
					}
				}
				Header[] all = headers.toArray(new Header[0]);
				String location = c.getHeaderField("Location");
				if (code >= 300 && code < 400 && location != null && hops < 5) {
					u = HttpUtils.toServer(new URL(new URL(u), location).toString());
					m = "GET";
					continue;
				}
				if (target != null && code == 416 && have > 0) {
					return new ResponseInfo<T>(code, reason, all, (T) target); // already complete
				}
				long length = c.getContentLengthLong();
				if (target != null && code < 300) {
					boolean append = code == 206;
					target.getAbsoluteFile().getParentFile().mkdirs();
					try (InputStream in = c.getInputStream(); OutputStream o = new FileOutputStream(target, append)) {
						copy(in, o, append ? have : 0, length < 0 ? -1 : length + (append ? have : 0));
					}
					return new ResponseInfo<T>(code, reason, all, (T) target);
				}
				ByteArrayOutputStream b = new ByteArrayOutputStream();
				try (InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream()) {
					if (in != null) {
						copy(in, b, 0, length);
					}
				}
				String type = c.getContentType(), charset = "UTF-8";
				if (type != null && type.toLowerCase().contains("charset=")) {
					charset = type.substring(type.toLowerCase().indexOf("charset=") + 8).split(";")[0].trim();
				}
				String text = b.toString(charset);
				if (code >= 300) {
					throw new HttpException(code, text);
				}
				return new ResponseInfo<T>(code, reason, all, (T) text);
			} finally {
				c.disconnect();
			}
		}
	}

	private void copy(InputStream in, OutputStream o, long done, long total) throws IOException {
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0; ) {
			o.write(buf, 0, n);
			done += n;
			progress(total, done, false, false);
		}
		progress(total, done, false, true);
	}

	/** onLoading at most twice a second, and always at the end of a body. */
	private void progress(final long total, final long current, final boolean uploading, boolean last) {
		long now = System.currentTimeMillis();
		// This stub throttles onLoading to a fixed 500 ms. xUtils uses the callback's own rate
		// instead, which is 1000 ms by default.
		if (last || now - lastProgress >= 500) {
			lastProgress = now;
			main.post(() -> callBack.onLoading(total, current, uploading));
		}
	}
}
