/*
 * Parses date text into Unix seconds by dividing the millisecond time by 1000, in the device's
 * default time zone. It returns 0 when the text does not fit the pattern.
 */
package com.jalvilio.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {

	public static long parseDateTime(String date){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date d;
		try {
			d = sdf.parse(date);
			return d.getTime()/1000;
		} catch (ParseException e) {
			e.printStackTrace();
			
		}
		return 0;
	}

	public static long parseDateTimeWithPattern(String date, String pattern){
		SimpleDateFormat sdf = new SimpleDateFormat(pattern);
		Date d;
		try {
			d = sdf.parse(date);
			return d.getTime()/1000;
		} catch (ParseException e) {
			e.printStackTrace();

		}
		return 0;
	}
}
