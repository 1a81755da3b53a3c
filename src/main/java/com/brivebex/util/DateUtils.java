package com.brivebex.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Date checks for the add-trip pages.
 */
public class DateUtils {

	/**
	 * Day.month.year hour:minute; one or two digits each, so "5.3.2017 9:5" and
	 * "05.03.2017 9:5" both parse.
	 */
	private static DateFormat format = new SimpleDateFormat("d.M.yyyy H:m");

	/**
	 * True if the given moment is already past. A text that does not parse counts as not past.
	 */
	public static boolean before(String dateTime) {
		try {
			Date date = format.parse(dateTime);
			return date.before(new Date());
		} catch (ParseException e) {
			e.printStackTrace();
			return false;
		}
	}
}
