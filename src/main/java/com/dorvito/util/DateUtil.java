package com.dorvito.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date text helpers. Times travel as epoch milliseconds in decimal text; format(long, String) is
 * the one place that turns them into text, and Utils' date helpers use it too.
 */
public class DateUtil {

	public static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";
	/** An item time with its first two digits cut off by the caller: "2017-05-06 08:30:00" → "17-05-06 08:30:00". */
	private static final String SHORT_YEAR_TIME = "yy-MM-dd HH:mm:ss";
	private static final String SHORT_YEAR_MINUTES = "yy-MM-dd HH:mm";

	public static String format(long millis, String pattern) {
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
	}

	/** millis is epoch milliseconds as decimal text; text that is not a number is returned as it is. */
	public static String timeMillisToDateStr(String millis, String pattern) {
		if (millis == null) {
			return "";
		}
		try {
			return format(Long.parseLong(millis.trim()), pattern);
		} catch (NumberFormatException e) {
			return millis;
		}
	}

	public static String dateToStr(Date date, String pattern) {
		return format(date.getTime(), pattern);
	}

	/** The epoch milliseconds of date read with pattern, as text; "0" when it does not parse. */
	public static String date2TimeStamp(String date, String pattern) {
		try {
			return String.valueOf(new SimpleDateFormat(pattern, Locale.getDefault()).parse(date).getTime());
		} catch (ParseException | NullPointerException e) {
			return "0";
		}
	}

	public static String now(String pattern) {
		return format(System.currentTimeMillis(), pattern);
	}

	public static String now_yyyy_MM_dd_HH_mm_ss() {
		return now(DATE_TIME);
	}

	/** A chat time (epoch milliseconds as text) as month, day and time of day. */
	public static String strToDateMMddss(String millis) {
		return timeMillisToDateStr(millis, "MM-dd HH:mm:ss");
	}

	/**
	 * The list form of an item time whose century the caller has cut off: "17-05-06 08:30:00"
	 * shows as "17-05-06 08:30". Text in another form is returned as it is.
	 */
	public static String formatData(String s) {
		if (s == null) {
			return "";
		}
		SimpleDateFormat in = new SimpleDateFormat(SHORT_YEAR_TIME, Locale.getDefault());
		in.setLenient(false);
		try {
			return new SimpleDateFormat(SHORT_YEAR_MINUTES, Locale.getDefault()).format(in.parse(s.trim()));
		} catch (ParseException e) {
			return s;
		}
	}
}
