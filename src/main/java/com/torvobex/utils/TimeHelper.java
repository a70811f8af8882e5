/*
 * Static helpers for times written as "hours:minutes" or "hours:minutes:seconds" and dates written
 * as "yyyy-MM-dd". They shift times by the device's UTC offset, format them in 24-hour or 12-hour
 * form, and compute differences in minutes, seconds or days. Time strings are split on ":" and
 * read with Integer.parseInt, so a missing or non-numeric field throws. The two date parsers
 * instead return null on bad text, and the diff methods then give 0.
 */
package com.torvobex.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class TimeHelper {

	private static final int		MILLISECONDS				= 1000;
	/**
	 * 86,400,000 milliseconds, used to turn a span between two UTC midnights into whole days.
	 */
	private static final long 		MILLISECS_PER_DAY 			= 24L * 60 * 60 * MILLISECONDS;

	
	/**
	 * Offset of the default time zone from UTC in seconds at the current instant, so daylight
	 * saving is included; UTC+3 gives 10800.
	 */
	public static int getTZOffset() {
		TimeZone tz = TimeZone.getDefault();
        Date now = new Date();
        int offsetFromUtc = tz.getOffset(now.getTime());
        return offsetFromUtc / MILLISECONDS;
	}
	
	/**
	 * Adds the device offset to a time, so a UTC time becomes local. With offset +180 minutes,
	 * "22:30" is 1350 + 180 = 1530 minutes, and hour 25 wraps to 1, giving "01:30". With -300,
	 * "01:00" is -240, moved up a day to 1200, giving "20:00". A null time gives an empty string.
	 */
	public static String adjustTimeToTZ(String time, int AMPM) {
		if (time == null) {
			return "";
		} 
		String[] arr = time.split(":");
		
		int hour = Integer.parseInt(arr[0]);
		int min = Integer.parseInt(arr[1]);
		
		int offset = getTZOffset();
		// getTZOffset returns seconds, and the arithmetic below is in minutes.
		offset /= 60;
		
		int value = (hour * 60) + min;
		value += offset;
		
		hour = value / 60;
		
		// Lower limit: a time before midnight goes on the day before.
		if (value < 0) {
			value += 24 * 60;
			hour = value / 60;
		}
		
		hour %= 24;
		min = Math.abs(value % 60);
		
		String s;
		// 12-hour form: hours 13 to 23 lose 12 and take the evening marker, 0 becomes 12 with the
		// morning marker, and 12 keeps the evening marker.
		if (AMPM == 1) {
			boolean am = true;
			if (hour > 12) {
				hour -= 12;
				am = false;
			}
			if (hour == 0) {
				hour = 12;
			} else if (hour == 12) {
				am = false;
			}
			s = String.format("%02d:%02d %s", hour, min, (am) ? "ص" : "م");
		} else {			
			s = String.format("%02d:%02d", hour, min);
		}
		return s;
	}
	
	/**
	 * Same formatting as adjustTimeToTZ but without the time zone shift, so the hour is used as
	 * given.
	 */
	public static String adjustTimeToFormat(String time, int AMPM) {
		if (time == null) {
			return "";
		} 
		String[] arr = time.split(":");
		
		int hour = Integer.parseInt(arr[0]);
		int min = Integer.parseInt(arr[1]);
		String s;
		if (AMPM == 1) {
			boolean am = true;
			if (hour > 12) {
				hour -= 12;
				am = false;
			}
			if (hour == 0) {
				hour = 12;
			} else if (hour == 12) {
				am = false;
			}
			s = String.format("%02d:%02d %s", hour, min, (am) ? "ص" : "م");
		} else {			
			s = String.format("%02d:%02d", hour, min);
		}
		return s;
	}
	
	public static long getCurrentTime() {
	    Date date = new Date();
	    return date.getTime();
	}
	
	/**
	 * Returns the minutes since startTime when the current local time lies from startTime up to
	 * but not including endTime, and -1 otherwise. With start "18:00" and end "02:00", the end
	 * becomes 26:00 = 1560 minutes. At 01:15 the hour becomes 25, so now is 1515 and the result is
	 * 1515 - 1080 = 435.
	 */
	public static long getRunningTimeDiff(String startTime, String endTime) {
	    Calendar now = Calendar.getInstance(TimeZone.getDefault());
	    int hourOfDay = now.get(Calendar.HOUR_OF_DAY);
	    int minOfDay = now.get(Calendar.MINUTE);
	    String[] arr = startTime.split(":");
	    int hourStart = Integer.parseInt(arr[0]);
	    int minStart = Integer.parseInt(arr[1]);
	    long timeStartLong = (hourStart * 60) + minStart;
	    arr = endTime.split(":");
	    int hourEnd = Integer.parseInt(arr[0]);
	    int minEnd = Integer.parseInt(arr[1]);
	    // An end time shortly after midnight with an afternoon start belongs to the next day
	    if (hourEnd < 3 && hourStart > 12) {
	    	hourEnd += 24;
	    }
	    long timeEndLong = (hourEnd * 60) + minEnd;
	    // Past midnight the current hour is counted on the next day when the end time is
	    if ((hourOfDay == 0 || hourOfDay == 1) && hourEnd >= 24) {
	    	hourOfDay += 24;
	    } 
	    long todayLong = (hourOfDay * 60) + minOfDay;
	    if ((timeStartLong <= todayLong) && (timeEndLong > todayLong)) {
	    	return todayLong - timeStartLong;
	    }
	    return -1;
	}
	
	/**
	 * Parses in the device time zone. A ParseException is printed and null is returned.
	 */
	public static Date getDateFromString(String strDate) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		Date d = null;
		try {
			d = formatter.parse(strDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return d;
	}
	
	public static Date getDateTimeFromString(String strDate) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
		Date d = null;
		try {
			d = formatter.parse(strDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return d;
	}
	
	/**
	 * Signed difference time1 minus time2 in seconds. Both strings need three fields, so
	 * "10:00:30" and "09:59:00" give 90.
	 */
	public static long getTimeDiff(String time1, String time2) {
		String[] arr = time1.split(":");
		
		int hour1 = Integer.parseInt(arr[0]);
		int min1 = Integer.parseInt(arr[1]);
		int sec1 = Integer.parseInt(arr[2]);
		arr = time2.split(":");
		int hour2 = Integer.parseInt(arr[0]);
		int min2 = Integer.parseInt(arr[1]);
		int sec2 = Integer.parseInt(arr[2]);
		
		long time2Long = (hour2 * 60) + min2;
		time2Long = (time2Long * 60) + sec2;
		long time1Long = (hour1 * 60) + min1;
		time1Long = (time1Long * 60) + sec1;
		
		long diff = time1Long - time2Long;
		
		return diff;
	}
	
	/**
	 * Whole days from begin to end, negative if end comes first. getDateToLong turns each date's
	 * calendar fields into UTC midnight, so a daylight-saving change between the two dates cannot
	 * leave a part day that truncation would drop.
	 */
	public static int getDateDiff(String strBeginDate, String strEndDate) {
		Date beginDate = getDateFromString(strBeginDate);
		Date endDate = getDateFromString(strEndDate);
		int result;
		if (beginDate == null || endDate == null) {
			result = 0;
		} else {
			long beginMS = getDateToLong(beginDate);
			long endMS = getDateToLong(endDate);
			long diff = (endMS - beginMS) / MILLISECS_PER_DAY;
			result = (int) diff;
		}
		return result;
	}
	
	/**
	 * Seconds between two date-times, truncated toward zero and cast to int.
	 */
	public static int getDateTimeDiff(String strBeginDate, String strEndDate) {
		Date beginDate = getDateTimeFromString(strBeginDate);
		Date endDate = getDateTimeFromString(strEndDate);
		int result;
		if (beginDate == null || endDate == null) {
			result = 0;
		} else {
			long beginMS = beginDate.getTime();
			long endMS = endDate.getTime();
			long diff = (endMS - beginMS) / MILLISECONDS;
			result = (int) diff;
		}
		return result;
	}
	
	private static long getDateToLong(Date date) {
		return Date.UTC(date.getYear(), date.getMonth(), date.getDate(), 0, 0, 0);
	}
	
	/**
	 * Fields are not zero padded, so 9:05 gives "9:5"; the colon-splitting helpers above still
	 * read it.
	 */
	public static String getTimeNow() {
		Calendar now = Calendar.getInstance(TimeZone.getDefault());
		int hourOfDay = now.get(Calendar.HOUR_OF_DAY);
		int minOfDay = now.get(Calendar.MINUTE);
		String strTime = hourOfDay + ":" + minOfDay;
		return strTime;
	}
	
	/**
	 * Unpadded like getTimeNow, with the month shifted from Calendar's zero base.
	 */
	public static String getDateTimeNow() {
		Calendar now = Calendar.getInstance(TimeZone.getDefault());
		String strDateTime = now.get(Calendar.YEAR) + "-" + (now.get(Calendar.MONTH) + 1) + "-" + now.get(Calendar.DAY_OF_MONTH) + "T" + now.get(Calendar.HOUR_OF_DAY) + ":" + now.get(Calendar.MINUTE) + ":" + now.get(Calendar.SECOND);
		return strDateTime;
	}
	
	public static String addMinToTime(String time, int minToAdd) {
		String[] arr = time.split(":");
		int hourToSet = Integer.parseInt(arr[0]);
		int minToSet = Integer.parseInt(arr[1]);
		// Works on today's date, so crossing midnight wraps. For example, "0:10" less 15 minutes
		// gives "23:55".
		// The output is not zero padded.
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.HOUR_OF_DAY, hourToSet);
		cal.set(Calendar.MINUTE, minToSet);
		cal.set(Calendar.SECOND, 0);
		// Moves the time by minToAdd minutes
		long timeInMilliSeconds = cal.getTimeInMillis() + minToAdd * 60000L;
		cal.setTimeInMillis(timeInMilliSeconds);
		hourToSet = cal.get(Calendar.HOUR_OF_DAY);
		minToSet = cal.get(Calendar.MINUTE);
		return hourToSet + ":" + minToSet;
	}
}
