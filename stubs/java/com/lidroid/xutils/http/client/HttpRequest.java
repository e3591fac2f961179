/* Stand-in for xUtils' HttpRequest: only its method enum, as the app uses it. */
package com.lidroid.xutils.http.client;

public class HttpRequest {
	public enum HttpMethod { GET, POST }
}
