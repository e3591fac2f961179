package com.dalrator.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Dates as the server writes them ("yyyy-MM-dd HH:mm:ss", local time). Nothing here throws.
 */
public class DateUtil {
	private static final String PATTERN = "yyyy-MM-dd HH:mm:ss";

	/**
	 * Rewrites a server date in outPattern. A date-only input is accepted too; any other text
	 * (or null) is returned unchanged.
	 */
	public static String getDateFormat(String outPattern, String dateTime) {
		Date date = parse(dateTime, PATTERN);
		if (date == null) {
			date = parse(dateTime, "yyyy-MM-dd");
		}
		return date == null ? dateTime : new SimpleDateFormat(outPattern).format(date);
	}

	/** The parsed date, or the epoch when the text is not a server date. */
	public static Date getDateFromString(String dateTime) {
		Date date = parse(dateTime, PATTERN);
		return date == null ? new Date(0) : date;
	}

	/** Server form, "yyyy-MM-dd HH:mm:ss". */
	public static String getString2FromDate(Date date) {
		return new SimpleDateFormat(PATTERN).format(date);
	}

	/** Compact form usable in a file name, "yyyyMMddHHmmss". */
	public static String getStringFromDate(Date date) {
		return new SimpleDateFormat("yyyyMMddHHmmss").format(date);
	}

	private static Date parse(String text, String pattern) {
		if (text == null) {
			return null;
		}
		try {
			return new SimpleDateFormat(pattern).parse(text);
		} catch (ParseException e) {
			return null;
		}
	}
}
