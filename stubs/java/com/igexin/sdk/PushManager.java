/*
 * Stand-in for the push SDK's PushManager. The client id is generated once per install, kept in
 * SharedPreferences and null until initialize. After initialize, while the system property
 * biniu.server is set, a background thread polls GET <biniu.server>/push/<clientId> every 3 s
 * until stopService; the answer is a JSON array of messages, and each one is broadcast as an
 * Intent with action ACTION and the message (a string as it is, else its JSON text) in the
 * String extra EXTRA_PAYLOAD.
 */
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class PushManager {
	public static final String ACTION = "com.igexin.sdk.action.biniu";
	public static final String EXTRA_PAYLOAD = "payload";
	private static final PushManager INSTANCE = new PushManager();
	private volatile Thread poller;

	public static PushManager getInstance() {
		return INSTANCE;
	}

	public String getClientid(Context context) {
		return prefs(context).getString("clientid", null);
	}

	public void initialize(Context context) {
		final Context app = context.getApplicationContext();
		SharedPreferences prefs = prefs(app);
		if (!prefs.contains("clientid")) {
			prefs.edit().putString("clientid", UUID.randomUUID().toString().replace("-", "")).commit();
		}
		if (poller != null || System.getProperty("biniu.server") == null) {
			return;
		}
		final Handler main = new Handler(Looper.getMainLooper());
		poller = new Thread("push-poll") {
			@Override
			public void run() {
				while (poller == this) {
					try {
						Thread.sleep(3000);
						for (final String payload : fetch(app)) {
							main.post(() -> app.sendBroadcast(message(payload)));
						}
					} catch (InterruptedException e) {
						return;
					} catch (IOException e) {
						// server not reachable: try again at the next round
					}
				}
			}
		};
		poller.setDaemon(true);
		poller.start();
	}

	public void stopService(Context context) {
		Thread t = poller;
		poller = null;
		if (t != null) {
			t.interrupt();
		}
	}

	/** One poll on the caller's thread, broadcasting what it got; returns how many messages. */
	public static int poll(Context context) throws IOException {
		List<String> payloads = fetch(context);
		for (String payload : payloads) {
			context.sendBroadcast(message(payload));
		}
		return payloads.size();
	}

	private static Intent message(String payload) {
		return new Intent(ACTION).putExtra(EXTRA_PAYLOAD, payload);
	}

	private static List<String> fetch(Context context) throws IOException {
		List<String> payloads = new ArrayList<String>();
		String server = System.getProperty("biniu.server"), cid = INSTANCE.getClientid(context);
		if (server == null || cid == null) {
			return payloads;
		}
		HttpURLConnection c = (HttpURLConnection) new URL(server.replaceFirst("/+$", "") + "/push/" + cid).openConnection();
		c.setConnectTimeout(5000);
		c.setReadTimeout(5000);
		String body;
		try (InputStream in = c.getInputStream()) {
			body = new String(in.readAllBytes(), "UTF-8");
		} finally {
			c.disconnect();
		}
		try {
			JSONArray messages = new JSONArray(body);
			for (int i = 0; i < messages.length(); i++) {
				payloads.add(messages.get(i).toString());
			}
		} catch (JSONException e) {
			throw new IOException(e);
		}
		return payloads;
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("igexin_push", Context.MODE_PRIVATE);
	}
}
