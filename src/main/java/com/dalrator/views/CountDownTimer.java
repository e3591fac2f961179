/*
 * Shows a countdown to endTime as separate hour, minute and second fields inflated from
 * timer_countdown. While the view is attached, a Runnable posted on a Handler runs on each second
 * of uptime. It recomputes the remaining whole seconds, fills the fields through dealTime, and
 * tells the ClockListener when five minutes remain, when the count ends, or while more than a day
 * remains. Detaching sets mTickerStopped so the next tick returns without reposting, and
 * setEndTime restarts a stopped ticker when given a new end still in the future.
 */
package com.dalrator.views;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bdcluster.biniu.buyer.R;

import java.util.Calendar;

/**
 * 自定义时钟 精确到秒 倒计时
 */
public class CountDownTimer extends LinearLayout {
	Calendar mCalendar;
	private String mFormat;
	private FormatChangeObserver mFormatChangeObserver;

	private Runnable mTicker;
	private Handler mHandler;

	private boolean mTickerStopped = false;

	/**
	 * Milliseconds since the epoch, compared with System.currentTimeMillis; if it is left at 0,
	 * the first tick finds it past and ends the count.
	 */
	private long endTime;

	private static final String m12 = "h:mm aa";
	private static final String m24 = "k:mm";

	private ClockListener mClockListener;
	private TextView tv_secs, tv_min, tv_hour;

	public interface ClockListener {
		/**
		 * 计时结束的回调
		 */
		public void timeEnd();
		/**
		 * 剩余5分钟的回调
		 */
		public void remainFiveMinutes();
		/**
		 * 距离计时超过24小时的回调
		 */
		public void waitForCount();
	}

	public CountDownTimer(Context context) {
		super(context);
		init(context);
	}

	public CountDownTimer(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CountDownTimer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		View v_timer = LayoutInflater.from(context).inflate(
				R.layout.timer_countdown, null);
		tv_hour = (TextView) v_timer.findViewById(R.id.timer_tv_counthour);
		tv_min = (TextView) v_timer.findViewById(R.id.timer_tv_countmin);
		tv_secs = (TextView) v_timer.findViewById(R.id.timer_tv_countsecs);
		LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		addView(v_timer, mParams);
		if (mCalendar == null) {
			mCalendar = Calendar.getInstance();
		}
		mFormatChangeObserver = new FormatChangeObserver();
		setFormat();
	}

	/**
	 * 处理时间
	 * 
	 * @param time
	 *            单位(秒)
	 * @return string 形如hh:mm:ss
	 */
	public static String dealTime(long time) {
		StringBuffer returnString = new StringBuffer();
		String hoursStr;
		String minutesStr;
		String secondStr;

		// Days fold into the hour field, so 90061 seconds (1 day, 1 h, 1 min, 1 s) gives
		// "25:01:01".
		long day = (time / (60 * 60 * 24));
		long hours = ((time % (60 * 60 * 24)) / (60 * 60));
		long minutes = (time % (60 * 60 * 24) % (60 * 60) / 60);
		long second = (time % (60 * 60 * 24) % (60 * 60) % 60);

		hoursStr = timeStrFormat(String.valueOf(day * 24 + hours));
		minutesStr = timeStrFormat(String.valueOf(minutes));
		secondStr = timeStrFormat(String.valueOf(second));
		returnString.append(hoursStr).append(":").append(minutesStr)
				.append(":").append(secondStr);
		return returnString.toString();
	}

	@Override
	protected void onAttachedToWindow() {
		// Cleared so that a view attached again after a detach starts ticking anew.
		mTickerStopped = false;
		super.onAttachedToWindow();
		// Registered while attached only, so a closed screen's view is not held by the resolver.
		getContext().getContentResolver().registerContentObserver(
				Settings.System.CONTENT_URI, true, mFormatChangeObserver);
		mHandler = new Handler();

		mTicker = new Runnable() {
			public void run() {
				if (mTickerStopped)
					return;
				long currentTime = System.currentTimeMillis();
				// Fires only on the tick whose whole second equals the end second minus 300; an
				// end of 1,000,300,000 ms fires while the current time is in second 1,000,000.
				if ((currentTime / 1000) == (endTime / 1000 - 5 * 60)) {// 剩余5分钟的逻辑
					if (mClockListener != null) {
						mClockListener.remainFiveMinutes();
					}
				}
				// Integer division truncates, so with 999 ms left this is 0 and the end branch
				// runs.
				long distanceTime = (endTime - currentTime) / 1000;
				if (distanceTime == 0) {// 结束的逻辑
					tv_hour.setText("00");
					tv_min.setText("00");
					tv_secs.setText("00");
					// Stops ticking through the same path as a detach, which sets mTickerStopped
					// and unregisters the settings observer; the post below still happens, but
					// that tick returns at once.
					CountDownTimer.this.onDetachedFromWindow();
					if (mClockListener != null) {
						mClockListener.timeEnd();
					}
				} else if (distanceTime < 0) {// 结束的逻辑
					tv_hour.setText("00");
					tv_min.setText("00");
					tv_secs.setText("00");
					// An end already passed, or a tick past zero, ends the count as zero does.
					mTickerStopped = true;
					if (mClockListener != null) {
						mClockListener.timeEnd();
					}
				} else if (distanceTime > (60 * 60 * 24)) {// 超过1天
					tv_hour.setText("00");
					tv_min.setText("00");
					tv_secs.setText("00");
					if (mClockListener != null) {
						mClockListener.waitForCount();
					}
				} else {
					String distanceFormat = dealTime(distanceTime);
					String[] time = distanceFormat.split(":");
					tv_hour.setText(time[0]);
					tv_min.setText(time[1]);
					tv_secs.setText(time[2]);
				}
				invalidate();
				long now = SystemClock.uptimeMillis();
				// Aligns the next tick to the next whole uptime second: at 12,345 ms it runs at
				// 13,000.
				long next = now + (1000 - now % 1000);
				mHandler.postAtTime(mTicker, next);
			}
		};
		mTicker.run();
	}

	/**
	 * Pads only one-digit values: "5" becomes "05", while "123" is left as is.
	 */
	private static String timeStrFormat(String timeStr) {
		switch (timeStr.length()) {
		case 1:
			timeStr = "0" + timeStr;
			break;
		}
		return timeStr;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		mTickerStopped = true;
		getContext().getContentResolver().unregisterContentObserver(mFormatChangeObserver);
	}

	/**
	 * 设置计时结束时间
	 * 
	 * @param endTime
	 */
	public void setEndTime(long endTime) {
		this.endTime = endTime;
		// A row's timer that stopped at an earlier end counts again for a new end still ahead.
		if (mTickerStopped && endTime > System.currentTimeMillis() && getWindowToken() != null) {
			// A window token means onAttachedToWindow has created mHandler and mTicker; removing
			// pending ticks keeps a single tick chain running.
			mTickerStopped = false;
			mHandler.removeCallbacks(mTicker);
			mTicker.run();
		}
	}

	/**
	 * Returns whether the user prefers 24 hour time.
	 */
	private boolean get24HourMode() {
		return DateFormat.is24HourFormat(getContext());
	}

	private void setFormat() {
		if (get24HourMode()) {
			mFormat = m24;
		} else {
			mFormat = m12;
		}
	}

	/**
	 * Registered on all of Settings.System while the view is attached, and re-reads the 24-hour
	 * setting on any change there.
	 */
	private class FormatChangeObserver extends ContentObserver {
		public FormatChangeObserver() {
			super(new Handler());
		}

		@Override
		public void onChange(boolean selfChange) {
			setFormat();
		}
	}

	public void setClockListener(ClockListener clockListener) {
		this.mClockListener = clockListener;
	}
}
