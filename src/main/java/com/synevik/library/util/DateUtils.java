package com.synevik.library.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Server date format: ISO-8601 in UTC with milliseconds, for example 2016-05-04T10:15:30.250Z.
 * format and parse use the same pattern. A new SimpleDateFormat is made per call, because requests
 * run on the request thread and the socket thread at once.
 */
public class DateUtils {

    private static final String SERVER_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

    private static SimpleDateFormat serverFormat() {
        SimpleDateFormat dateFormat = new SimpleDateFormat(SERVER_DATE_FORMAT, Locale.US);
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        return dateFormat;
    }

    public static String format(long millis) {
        return serverFormat().format(new Date(millis));
    }

    /**
     * Returns a UTC calendar. Text that does not start with a date in the server format throws
     * ParseException.
     */
    public static Calendar parse(String formatted) throws ParseException {
        Date date = serverFormat().parse(formatted);
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"), Locale.US);
        calendar.setTime(date);
        return calendar;
    }
}
