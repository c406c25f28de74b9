/*
 * Static helpers that turn Date objects into strings and back with SimpleDateFormat, plus checks
 * that compare a parsed time with the current clock. Each method builds a new formatter per call,
 * so no formatter state is shared between calls or threads. Most methods catch parse failures,
 * print the stack trace and return their starting value: an empty string, zero, false or the
 * caller's default. Several methods chain: reformatDate formats through formatDotDate, the
 * normalize methods go through formatDate, yearOf, monthOf and formatDateOrEmpty go through
 * formatDateByPattern, and parseDateTime delegates to parseDate.
 */
package com.landatro.tiantanmrb.util;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {

	/**
	 * Four-digit year, month and day, then 24-hour hours, minutes and seconds; used by
	 * currentDateTime and parseDateTime.
	 */
	public static final String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";
	public static final String EMPTY_PATTERN_B = "";
	public static final String EMPTY_PATTERN_C = "";
	/**
	 * DATE_TIME_PATTERN without the seconds field.
	 */
	public static final String MINUTE_PATTERN = "yyyy-MM-dd HH:mm";

	public static final String DATE_PATTERN = "yyyy-MM-dd";
	/**
	 * Dot-separated date that formatDotDate writes and the normalize methods read.
	 */
	public static final String DOT_DATE_PATTERN = "yyyy.MM.dd";
	public static final String EMPTY_PATTERN_G = "";
	public static final String EMPTY_PATTERN_H = "";
	public static final String EMPTY_PATTERN_I = "";
	public static final String EMPTY_PATTERN_J = "";
	public static final String EMPTY_PATTERN_K = "";

	/**
	 * Formats the current moment with DATE_TIME_PATTERN in the device's default time zone and
	 * locale.
	 */
	@SuppressLint("SimpleDateFormat")
	public static String currentDateTime() {
		Date currentTime = new Date();
		SimpleDateFormat formatter = new SimpleDateFormat(DATE_TIME_PATTERN);
		String dateString = formatter.format(currentTime);
		return dateString;
	}

	/**
	 * 输入时间字符串
	 * 
	 * @param time
	 * @return 返回xxxx.xx.xx; 错误：返回""
	 */
	public static String reformatDate(String time) {
		// Any exception from parsing is caught below, so a failed parse leaves this empty.
		String dateString = "";
		try {
			// Input is read with EMPTY_PATTERN_C, the same pattern timeDifference and
			// isBeforeToday use, so all three expect one input shape.
			SimpleDateFormat formatter = new SimpleDateFormat(EMPTY_PATTERN_C);
			Date date = formatter.parse(time);// 传过来的时间转换为date对象
			dateString = formatDotDate(date);// 重新格式化为xxxx.xx.xx
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dateString;
	}

	/**
	 * 返回当前日期时间
	 */
	@SuppressLint("SimpleDateFormat")
	public static String currentDateDefault() {
		// Same steps as currentDateTime but formatted with EMPTY_PATTERN_B.
		Date currentTime = new Date();
		SimpleDateFormat formatter = new SimpleDateFormat(EMPTY_PATTERN_B);
		String dateString = formatter.format(currentTime);
		return dateString;
	}

	public static String formatDotDate(final Date date) {

		// Null yields an empty string instead of an exception from format.
		if (date == null)
			return "";
		SimpleDateFormat format = new SimpleDateFormat(DOT_DATE_PATTERN);
		return format.format(date);
	}

	/**
	 * 输入xxxx.xx.xx 如果格式错误则返回""
	 */
	public static String normalizeDotDate(final String s) {
		// Null and empty input return early, so no parse is tried and nothing is printed.
		if (s == null)
			return "";
		if ("".equals(s))
			return "";
		String dateString = "";
		try {
			SimpleDateFormat format = new SimpleDateFormat(DOT_DATE_PATTERN);
			Date date = format.parse(s);
			// The parsed date is rewritten with EMPTY_PATTERN_H; normalizeDotDateOrEmpty differs
			// only in using EMPTY_PATTERN_I.
			dateString = formatDate(date, EMPTY_PATTERN_H);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dateString;
	}

	public static String normalizeDotDateOrEmpty(String s) {
		if (s == null)
			return "";
		if ("".equals(s))
			return "";
		String dateString = "";
		try {
			SimpleDateFormat format = new SimpleDateFormat(DOT_DATE_PATTERN);
			Date date = format.parse(s);
			dateString = formatDate(date, EMPTY_PATTERN_I);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dateString;
	}

	public static String formatDate(final Date date,final String formate) {

		// Unlike formatDateByPattern, a null date is handled here.
		if (date == null)
			return "";
		SimpleDateFormat format = new SimpleDateFormat(formate);
		return format.format(date);
	}

	/**
	 * Returns null when s is null or does not match DATE_TIME_PATTERN, because the default passed
	 * to parseDate is null, so callers must check before using the result.
	 */
	public static Date parseDateTime(final String s) {

		return parseDate(s, DATE_TIME_PATTERN,null);
	}

	public static String yearOf(Date d) {
		String ret = "unkown";
		if (d == null)
			return ret;

		return formatDateByPattern(d, "yyyy");
	}

	public static String monthOf(Date d) {
		// The MM field pads to two digits, so the seventh month gives 07.
		String ret = "unkown";
		if (d == null)
			return ret;

		return formatDateByPattern(d, "MM");
	}

	public static String formatDateOrEmpty(Date birth) {

		// A non-null date is formatted with EMPTY_PATTERN_K through formatDateByPattern.
		if (birth == null)
			return "";

		return formatDateByPattern(birth, EMPTY_PATTERN_K);
	}

	/**
	 * Uses the first extra argument's toString as the pattern and ignores the rest; with none it
	 * uses a literal equal to DATE_PATTERN. d must be non-null, and a null first argument is not
	 * allowed.
	 */
	public static String formatDateByPattern(Date d, Object... params) {
		String ret;
		if (params != null && params.length > 0) {
			SimpleDateFormat sdf = new SimpleDateFormat(params[0].toString());
			ret = sdf.format(d);
		} else {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			ret = sdf.format(d);
		}
		return ret;

	}

	/**
	 * 按给定格式把String转成时间，解析失败时返回defaultValue
	 * 
	 * @param s
	 *            时间字符串
	 * @param format
	 *            格式
	 * @param defaultValue
	 *            默认值
	 * @return date
	 */
	public static Date parseDate(String s, final String format, Date defaultValue) {
		// A null string or format returns defaultValue without trying to parse.
		if (s == null || format == null)
			return defaultValue;
		final SimpleDateFormat sdf = new SimpleDateFormat(format);
		try {
			// defaultValue is replaced only on success, so a ParseException keeps the caller's
			// default; parseDate("bad", DATE_PATTERN, fallback) returns fallback.
			defaultValue = sdf.parse(s);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return defaultValue;
	}

	/**
	 * compute time difference of two date strings, unit millisecond
	 * 
	 * @param oneTime
	 * @param twoTime
	 */
	public static long timeDifference(String oneTime, String twoTime) {
		// Positive when oneTime is later; times one hour apart give 3600000. A ParseException
		// leaves 0, the same result as two equal times.
		long diff = 0;
		try {
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat(EMPTY_PATTERN_C);
			Date oneDate = simpleDateFormat.parse(oneTime);
			Date twoDate = simpleDateFormat.parse(twoTime);
			diff = oneDate.getTime() - twoDate.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return diff;
	}

	/**
	 * 判断时间是否晚于今天零点
	 * 
	 * @param time
	 * @return
	 */
	public static boolean isBeforeToday(String time) {
		// Returns true only when the parsed time is strictly later than a reference built by
		// formatting now, appending six zero digits and parsing that with the same EMPTY_PATTERN_C
		// formatter; any exception leaves false.
		Date now;
		boolean result = false;
		try {
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat(EMPTY_PATTERN_C);
			Date oneDate = simpleDateFormat.parse(time);
			Calendar cal = Calendar.getInstance();
			now = cal.getTime();
			SimpleDateFormat dateFormat = new SimpleDateFormat("");
			String nowStr = dateFormat.format(now);
			Date parsedDate = simpleDateFormat.parse(nowStr + "000000");
			if (oneDate.getTime() - parsedDate.getTime() > 0) {
				result = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 根据参数判断是否超过毫秒数
	 * 
	 * @param createTime
	 * @param section
	 * @return
	 */
	public static boolean isExpired(String createTime, Long section) {

		// Removes dashes, slashes, dots, spaces and colons so only digits remain; a full date with
		// time and seconds gives 14 digits, without seconds 12, date only 8. createTime must be
		// non-null.
		String saveTime = createTime.replace("-", "").replace("/", "").replace(".", "").replace(" ", "").replace(":",

																												"");
		// Stays 0 when the length matches no branch or parsing fails, so the elapsed time becomes
		// the whole epoch value and any smaller section reports expired.
		long delayedTime = 0;
		try {
			if (saveTime.length() == 14) {
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat("");
				Date date = simpleDateFormat.parse(saveTime);
				delayedTime = date.getTime();
			} else if (saveTime.length() == 12) {
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat("");
				Date date = simpleDateFormat.parse(saveTime);
				delayedTime = date.getTime();
			} else if (saveTime.length() == 8) {
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat("");
				Date date = simpleDateFormat.parse(saveTime);
				delayedTime = date.getTime();

			}
		} catch (ParseException e) {
			e.printStackTrace();
		}

		long currentTime = new Date().getTime();

		// section is unboxed, so it must not be null; a time exactly 600000 ms old with section
		// 600000 is not yet expired.
		return (currentTime - delayedTime) > section;
	}

}
