package com.dalrator.views.timesquare;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * A list of months, each a grid of days, from the month of init's first date to that of its last.
 * Days from the first date (inclusive) to the last (exclusive) can be tapped. In RANGE mode a
 * selected day starts a range and the next tap on it or a later day ends it; a tap after a whole
 * range, or before its start, starts a new one. SINGLE keeps only the last day tapped.
 */
public class CalendarPickerView extends ListView {
	private static final String[] WEEK = {"日", "一", "二", "三", "四", "五", "六"};
	private final List<Calendar> mMonths = new ArrayList<Calendar>();
	private Date mMin, mMax, mStart, mEnd;
	private SelectionMode mMode = SelectionMode.SINGLE;
	private OnDateSelectedListener mListener;
	private final BaseAdapter mAdapter = new BaseAdapter() {
		public int getCount() { return mMonths.size(); }
		public Object getItem(int position) { return mMonths.get(position); }
		public long getItemId(int position) { return position; }
		public View getView(int position, View convertView, ViewGroup parent) {
			return month((Calendar) mMonths.get(position).clone());
		}
	};

	public CalendarPickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FluentInitializer init(Date minDate, Date maxDate) {
		mMin = day(minDate).getTime();
		mMax = day(maxDate).getTime();
		mStart = mEnd = null;
		mMonths.clear();
		for (Calendar m = day(minDate); m.getTime().before(mMax); m.add(Calendar.MONTH, 1)) {
			m.set(Calendar.DAY_OF_MONTH, 1);
			mMonths.add((Calendar) m.clone());
		}
		setAdapter(mAdapter);
		return new FluentInitializer();
	}

	public void setOnDateSelectedListener(OnDateSelectedListener listener) {
		mListener = listener;
	}

	/** Every day from the start of the selection to its end, in order. */
	public List<Date> getSelectedDates() {
		List<Date> dates = new ArrayList<Date>();
		if (mStart != null) {
			Calendar c = day(mStart);
			do {
				dates.add(c.getTime());
				c.add(Calendar.DATE, 1);
			} while (mEnd != null && !c.getTime().after(mEnd));
		}
		return dates;
	}

	private static Calendar day(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c;
	}

	private void select(Date date) {
		Logr.d("select %s", date);
		if (mMode == SelectionMode.RANGE && mStart != null && mEnd == null && !date.before(mStart)) {
			mEnd = date;
		} else {
			mStart = date;
			mEnd = null;
		}
		mAdapter.notifyDataSetChanged();
	}

	private TextView cell(LinearLayout row, String text) {
		TextView tv = new TextView(getContext());
		tv.setText(text);
		tv.setGravity(Gravity.CENTER);
		int pad = (int) (10 * getResources().getDisplayMetrics().density);
		tv.setPadding(0, pad, 0, pad);
		row.addView(tv, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		return tv;
	}

	private LinearLayout row(LinearLayout box) {
		LinearLayout row = new LinearLayout(getContext());
		box.addView(row);
		return row;
	}

	private View month(Calendar day) {
		LinearLayout box = new LinearLayout(getContext());
		box.setOrientation(LinearLayout.VERTICAL);
		cell(row(box), day.get(Calendar.YEAR) + "年" + (day.get(Calendar.MONTH) + 1) + "月");
		int first = day.getFirstDayOfWeek();
		LinearLayout row = row(box);
		for (int i = 0; i < 7; i++) {
			cell(row, WEEK[(first - 1 + i) % 7]).setTextColor(Color.GRAY);
		}
		int blanks = (day.get(Calendar.DAY_OF_WEEK) - first + 7) % 7;
		int days = day.getActualMaximum(Calendar.DAY_OF_MONTH);
		for (int i = 0; i < (blanks + days + 6) / 7 * 7; i++) {
			if (i % 7 == 0) {
				row = row(box);
			}
			if (i < blanks || i >= blanks + days) {
				cell(row, "");
				continue;
			}
			final Date date = day.getTime();
			day.add(Calendar.DATE, 1);
			TextView tv = cell(row, String.valueOf(i - blanks + 1));
			boolean edge = date.equals(mStart) || date.equals(mEnd);
			if (edge || mEnd != null && date.after(mStart) && date.before(mEnd)) {
				tv.setBackgroundColor(edge ? Color.rgb(0xf9, 0x3f, 0x25) : Color.rgb(0xfd, 0xd5, 0xcf));
				tv.setTextColor(edge ? Color.WHITE : Color.BLACK);
			} else if (date.before(mMin) || !date.before(mMax)) {
				tv.setTextColor(Color.LTGRAY);
				continue;
			} else {
				tv.setTextColor(Color.BLACK);
			}
			tv.setOnClickListener(v -> {
				select(date);
				if (mListener != null) {
					mListener.onDateSelected(date);
				}
			});
		}
		return box;
	}

	public enum SelectionMode {
		SINGLE, RANGE
	}

	public class FluentInitializer {
		public FluentInitializer inMode(SelectionMode mode) {
			mMode = mode;
			return this;
		}

		/** Selects date as if tapped, without telling the listener. */
		public FluentInitializer withSelectedDate(Date date) {
			select(day(date).getTime());
			return this;
		}
	}

	public interface OnDateSelectedListener {
		void onDateSelected(Date date);
	}
}
