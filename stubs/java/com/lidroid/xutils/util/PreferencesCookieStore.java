/*
 * Stand-in for xUtils' PreferencesCookieStore: cookies (name=value only; attributes such as
 * domain and expiry are ignored) kept in SharedPreferences. There is no CookieStore type on the
 * class path, so HttpHandler calls the two methods below.
 */
package com.lidroid.xutils.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

public class PreferencesCookieStore {
	private final SharedPreferences prefs;

	public PreferencesCookieStore(Context context) {
		prefs = context.getSharedPreferences("CookiePrefsFile", 0);
	}

	/** Keeps the cookie of one Set-Cookie header value. */
	public void addCookie(String setCookie) {
		String pair = setCookie.split(";", 2)[0];
		int eq = pair.indexOf('=');
		if (eq > 0) {
			prefs.edit().putString(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim()).commit();
		}
	}

	/** The value of a Cookie request header; empty when no cookie is kept. */
	public String getCookieHeader() {
		StringBuilder b = new StringBuilder();
		for (Map.Entry<String, ?> e : prefs.getAll().entrySet()) {
			b.append(b.length() > 0 ? "; " : "").append(e.getKey()).append('=').append(e.getValue());
		}
		return b.toString();
	}
}
