package com.jalvilio.util;

import android.text.TextUtils;

import com.lizhiweike.R;
import com.jalvilio.app.BaseApplication;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 时间工具类。<br/>
 * <br/>
 * 
 */
public final class DateUtils {
	
	/** 获取时间的年*/
	public static int getYear(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		return calendar.get(Calendar.YEAR);
	}

	/** 获取时间的月（1-12)*/
	public static int getMonth(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		// Calendar.MONTH starts at 0, hence +1.
		return calendar.get(Calendar.MONTH) + 1;
	}

	/** 获取时间的日*/
	public static int getDay(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		return calendar.get(Calendar.DAY_OF_MONTH);
	}

	/** 获取时间的小时（24小时制）*/
	public static int getHour(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		return calendar.get(Calendar.HOUR_OF_DAY);
	}

	/** 获取时间的分钟 */
	public static int getMinute(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		return calendar.get(Calendar.MINUTE);
	}

	/**
	 * 格式化时间为友好时间印象
	 *
	 * @param startTimeStamp
	 *            开始时间的时间戳 单位秒
	 * @param endTimeStamp
	 *            结束时间的时间戳 单位秒
	 * @return 格式化成不同的文字，例如：昨天、今天、几分钟前等
	 */
	public static String formatFriendlyTime(long startTimeStamp,
			long endTimeStamp) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(endTimeStamp*1000);
		// 设置为 今天凌晨零点
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		long todayDateTimeStamp = (c.getTimeInMillis() / 1000);


		String dateTimeFlag = null;
		// Both timestamps are in seconds, and "today" starts at midnight of endTimeStamp's day in
		// the default time zone. A start later than the end gives a negative pastTime, which lands
		// in the first branch. The yesterday and day-before windows each begin at their midnight,
		// 86400 and 172800 s before today's.
		if (startTimeStamp >= todayDateTimeStamp) { // 是否是今天的时间戳
			long pastTime = endTimeStamp - startTimeStamp;
			if (pastTime <= 60) {
				dateTimeFlag = String
						.format(BaseApplication
								.getAppContext()
								.getResources()
								.getString(R.string.x_minute_before), 1);
			} else if (pastTime > 60 && pastTime <= 3600) { // 时间戳大于1分钟，小于等于1小时
				// pastTime is in (60, 3600] here, so the quotient is 1 to 60. For example, 150 s
				// gives 2.
				dateTimeFlag = ((pastTime / 60) <= 0 ? 1 : (pastTime / 60))
						+ BaseApplication.getAppContext().getResources()
								.getString(R.string.minute_before);
			} else {
				SimpleDateFormat friendlyDateTimeSdf = new SimpleDateFormat(
						" HH:mm");

				Date date = new Date(startTimeStamp * 1000);
				String timeStr = friendlyDateTimeSdf.format(date);
				dateTimeFlag = BaseApplication.getAppContext().getResources()
						.getString(R.string.today)
						+ timeStr;
				// The pattern has a single space, so only the hour's leading zero is removed: "
				// 09:05" becomes " 9:05".
				if (!TextUtils.isEmpty(dateTimeFlag)
						&& dateTimeFlag.contains(" 0")) {
					dateTimeFlag = dateTimeFlag.replace(" 0", " ");
				}

			}
		} else if (startTimeStamp < todayDateTimeStamp
				&& startTimeStamp >= (todayDateTimeStamp - 86400)) { // 前一天，24 * 60 * 60
																	// = 86400秒
			SimpleDateFormat friendlyDateTimeSdf = new SimpleDateFormat(
					" HH:mm");

			Date date = new Date(startTimeStamp * 1000);
			String timeStr = friendlyDateTimeSdf.format(date);
			dateTimeFlag = BaseApplication.getAppContext().getResources()
					.getString(R.string.yesterday)
					+ timeStr;
			if (!TextUtils.isEmpty(dateTimeFlag)
					&& dateTimeFlag.contains(" 0")) {
				dateTimeFlag = dateTimeFlag.replace(" 0", " ");
			}
		} else if (startTimeStamp < (todayDateTimeStamp - 86400)
				&& startTimeStamp >= (todayDateTimeStamp - 86400 * 2)) {
			// Covers the 86400 s before yesterday's midnight. The window is fixed in seconds, not
			// by calendar day.
			SimpleDateFormat friendlyDateTimeSdf = new SimpleDateFormat(
					" HH:mm");

			Date date = new Date(startTimeStamp * 1000);
			String timeStr = friendlyDateTimeSdf.format(date);
			dateTimeFlag = BaseApplication.getAppContext().getResources()
					.getString(R.string.the_day_before_yesterday)
					+ timeStr;
			if (!TextUtils.isEmpty(dateTimeFlag)
					&& dateTimeFlag.contains(" 0")) {
				dateTimeFlag = dateTimeFlag.replace(" 0", " ");
			}
		} else { // 最后格式化成yyyy-MM-dd HH:mm
			// Reached for anything before the day-before window. The replace below also drops the
			// zero before the hour here, so "2020-01-01 08:30" becomes "2020-01-01 8:30".
			SimpleDateFormat friendlyDateTimeSdf = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm");

			Date date = new Date(startTimeStamp * 1000);
			dateTimeFlag = friendlyDateTimeSdf.format(date);
			if (!TextUtils.isEmpty(dateTimeFlag)
					&& dateTimeFlag.contains(" 0")) {
				dateTimeFlag = dateTimeFlag.replace(" 0", " ");
			}
		}
		return dateTimeFlag;
	}
	
	/** 格式化时间 */
	public static String formatDate(Date date, String formatTemplate){
		// A new formatter is built on each call because SimpleDateFormat instances are not
		// thread-safe. The default locale and time zone apply.
		return new SimpleDateFormat(formatTemplate).format(date);
	}

}
