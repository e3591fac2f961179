/*
 * Stand-in for xUtils' BitmapUtils: display() loads an http(s) URL (through
 * HttpUtils.toServer) or a file path off the main thread, decodes it with BitmapFactory and
 * sets it on the view on the main thread. No caches. When a view is given a newer URI before an
 * older load ends, the older result is dropped.
 */
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BitmapUtils {
	private static final ExecutorService POOL = Executors.newFixedThreadPool(2, r -> {
		Thread t = new Thread(r, "xutils-bitmap");
		t.setDaemon(true);
		return t;
	});
	private static final Map<View, String> LATEST = Collections.synchronizedMap(new WeakHashMap<View, String>());
	private final Context context;
	private int loadingImage, failedImage;

	public BitmapUtils(Context context) {
		this.context = context.getApplicationContext();
	}

	/**
	 * The argument is ignored; in xUtils this switches its disk cache on or off.
	 */
	public BitmapUtils configDiskCacheEnabled(boolean enabled) {
		return this;
	}

	public BitmapUtils configDefaultLoadingImage(int resId) {
		loadingImage = resId;
		return this;
	}

	public BitmapUtils configDefaultLoadFailedImage(int resId) {
		failedImage = resId;
		return this;
	}

	public <T extends View> void display(T container, String uri) {
		display(container, uri, null);
	}

	public <T extends View> void display(final T container, final String uri, final BitmapLoadCallBack<T> callBack) {
		final String key = String.valueOf(uri);
		LATEST.put(container, key);
		if (loadingImage != 0) {
			set(container, context.getResources().getDrawable(loadingImage));
		}
		final Handler main = new Handler(Looper.getMainLooper());
		POOL.execute(() -> {
			final Bitmap bitmap = decode(uri);
			main.post(() -> {
				if (!key.equals(LATEST.get(container))) {
					return;
				}
				if (bitmap == null) {
					Drawable failed = failedImage == 0 ? null : context.getResources().getDrawable(failedImage);
					if (callBack != null) {
						callBack.onLoadFailed(container, uri, failed);
					} else if (failed != null) {
						set(container, failed);
					}
				} else if (callBack != null) {
					// The source is always URI because nothing is cached; xUtils passes
					// MEMORY_CACHE or DISK_CACHE when a cached bitmap is shown.
					callBack.onLoadCompleted(container, uri, bitmap, new BitmapDisplayConfig(), BitmapLoadFrom.URI);
				} else {
					set(container, new BitmapDrawable(context.getResources(), bitmap));
				}
			});
		});
	}

	@SuppressWarnings("deprecation")
	private static void set(View view, Drawable d) {
		if (view instanceof ImageView) {
			((ImageView) view).setImageDrawable(d);
		} else {
			view.setBackgroundDrawable(d);
		}
	}

	private static Bitmap decode(String uri) {
		if (uri == null || uri.length() == 0) {
			return null;
		}
		try {
			if (!uri.startsWith("http")) {
				return BitmapFactory.decodeFile(uri.startsWith("file://") ? uri.substring(7) : uri);
			}
			HttpURLConnection c = (HttpURLConnection) new URL(HttpUtils.toServer(uri)).openConnection();
			c.setConnectTimeout(15000);
			c.setReadTimeout(15000);
			try (InputStream in = c.getInputStream()) {
				// The stream is decoded at full size; xUtils samples the bitmap down to the
				// display config's maximum size.
				return BitmapFactory.decodeStream(in);
			} finally {
				c.disconnect();
			}
		} catch (Exception e) {
			return null;
		}
	}
}
