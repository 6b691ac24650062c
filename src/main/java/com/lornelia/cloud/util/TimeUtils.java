/*
 * Calendar-based helpers for the difference between two instants and for formatting dates relative
 * to today, using the default time zone and locale. getMinuteDiff builds on getHourDiff, which
 * builds on getDayDiff: each adds its own field difference to the coarser difference scaled up.
 * The results are differences of calendar fields, not elapsed time divided down.
 */
package com.lornelia.cloud.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class TimeUtils {

	/**
	 * Compares only the day-of-month numbers and ignores flag and month. For example, today being
	 * the 3rd and the target the 28th gives 3 - 28 = -25.
	 */
	public static int getDayOfMonthDiff(boolean flag, long timeMillis) {
		SimpleDateFormat format = new SimpleDateFormat("dd");
		Date currentDate = new Date(System.currentTimeMillis());
		Date targetDate = new Date(timeMillis);
		return Integer.parseInt(format.format(currentDate)) - Integer.parseInt(format.format(targetDate));
	}

	/**
	 * Counts calendar days from timeMillis2 to timeMillis1, positive when the first is later;
	 * across years it adds the lengths of the years starting from the earlier one. Example: day 2
	 * of a year against day 365 of a preceding 366-day year gives 2 - 365 + 366 = 3.
	 */
	public static int getDayDiff(long timeMillis1, long timeMillis2) {
		Calendar calendar1 = Calendar.getInstance();
		calendar1.setTimeInMillis(timeMillis1);
		Calendar calendar2 = Calendar.getInstance();
		calendar2.setTimeInMillis(timeMillis2);
		int year1 = calendar1.get(Calendar.YEAR);
		int year2 = calendar2.get(Calendar.YEAR);
		int dayOfYear1 = calendar1.get(Calendar.DAY_OF_YEAR);
		int dayOfYear2 = calendar2.get(Calendar.DAY_OF_YEAR);
		if (year1 - year2 > 0) {// 比较年份
			return dayOfYear1 - dayOfYear2
					+ getDaysOfYears(calendar2, year1 - year2);
		}else if(year1 - year2 < 0){
			return dayOfYear1 - dayOfYear2
					- getDaysOfYears(calendar1, year2 - year1);
		} else {//同年
			return dayOfYear1 - dayOfYear2;
		}
	}

	private static int getDaysOfYears(Calendar calendar, int years) {
		// Works on a clone so the caller's calendar is unchanged. Moving to day 1 means adding a
		// year never lands on a missing day 366, and each year adds 365 or 366.
		Calendar c = (Calendar) calendar.clone();
		c.set(Calendar.DAY_OF_YEAR, 1);
		int days = 0;
		for (int i = 0; i < years; i++) {
			days += c.getActualMaximum(Calendar.DAY_OF_YEAR);
			c.add(Calendar.YEAR, 1);
		}
		return days;
	}

	public static int getHourDiff(long timeMillis1, long timeMillis2) {
		Calendar calendar1 = Calendar.getInstance();
		calendar1.setTimeInMillis(timeMillis1);
		Calendar calendar2 = Calendar.getInstance();
		calendar2.setTimeInMillis(timeMillis2);
		int hour1 = calendar1.get(Calendar.HOUR_OF_DAY);
		int hour2 = calendar2.get(Calendar.HOUR_OF_DAY);
		// Adds 24 hours per day of difference, so 01:00 the next day against 23:00 gives 1 - 23 +
		// 24 = 2.
		return hour1 - hour2+getDayDiff( timeMillis1,timeMillis2) * 24;
	}
	public static int getMinuteDiff(long timeMillis1, long timeMillis2) {
		Calendar calendar1 = Calendar.getInstance();
		calendar1.setTimeInMillis(timeMillis1);
		Calendar calendar2 = Calendar.getInstance();
		calendar2.setTimeInMillis(timeMillis2);
		int minute1 = calendar1.get(Calendar.MINUTE);
		int minute2 = calendar2.get(Calendar.MINUTE);
		// Adds 60 minutes per hour of difference, so 10:05 against 09:55 gives 5 - 55 + 60 = 10.
		return minute1 - minute2+getHourDiff( timeMillis1,timeMillis2) * 60;
	}

	/**
	 * Keeps the current time of day but moves to day 1 of the current month. An invalid pattern
	 * makes SimpleDateFormat throw, which is caught here, and null is returned.
	 */
	public static String formatFirstDayOfMonth(String format) {
		String result = null;
		try {
			Calendar calendar = new GregorianCalendar();
			SimpleDateFormat fmt = new SimpleDateFormat(format);
			calendar.set(Calendar.DAY_OF_MONTH, 1);
			result = fmt.format(calendar.getTime());
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}
	public static String getWeekDayName(Date date){

		String[] weekDays = {
				"星期日","星期一","星期二","星期三","星期四","星期五","星期六"
		};

		Calendar cal = Calendar.getInstance();
		cal.setTime(date);

		// DAY_OF_WEEK runs from 1 (Sunday) to 7, so subtracting one indexes the array starting at
		// Sunday.
		int w = cal.get(Calendar.DAY_OF_WEEK) -1;
		if(w < 0)
			w = 0;

		return weekDays[w];
	}

	private static String formatWeekDay(String format, int whichDay) {
		String result = null;
		try {
			Calendar calendar = new GregorianCalendar();
			SimpleDateFormat fmt = new SimpleDateFormat(format);
			int nowDay = calendar.get(Calendar.DAY_OF_WEEK);
			if (nowDay == whichDay) { // 今天即为目标星期
				result = fmt.format(calendar.getTime());
			} else {
				// Sunday is treated as the end of the week: on a Wednesday (4), Sunday (1) gives
				// -3, which becomes 7 - 3 = 4 days ahead. Other weekdays move back or forward
				// within the Sunday-started week.
				int dayDiff = whichDay - nowDay;
				if (whichDay == Calendar.SUNDAY) {
					dayDiff = 7 - Math.abs(dayDiff);
				}
				calendar.add(Calendar.DAY_OF_MONTH, dayDiff);
				result = fmt.format(calendar.getTime());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

}
