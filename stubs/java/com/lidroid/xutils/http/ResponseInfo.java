/* Stand-in for xUtils' ResponseInfo: the result, status line and response headers of a request. */
package com.lidroid.xutils.http;

import org.apache.http.Header;

public final class ResponseInfo<T> {
	public T result;
	public final int statusCode;
	public final String reasonPhrase;
	private final Header[] headers;

	public ResponseInfo(int statusCode, String reasonPhrase, Header[] headers, T result) {
		this.statusCode = statusCode;
		this.reasonPhrase = reasonPhrase;
		this.headers = headers;
		this.result = result;
	}

	public Header[] getAllHeaders() {
		return headers;
	}

	/** Name compared without case; null when the response has no such header. */
	public Header getFirstHeader(String name) {
		for (Header h : headers) {
			if (h.getName().equalsIgnoreCase(name)) {
				return h;
			}
		}
		return null;
	}
}
