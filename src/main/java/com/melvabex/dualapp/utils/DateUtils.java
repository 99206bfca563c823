/*
 * Converts between epoch milliseconds and day-only text in the default time zone. Each call builds
 * its own SimpleDateFormat, so no formatter is shared between calls.
 */
package com.melvabex.dualapp.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dates as "yyyy-MM-dd", the form the birthday picker writes.
 */
public class DateUtils {
    private static final String PATTERN = "yyyy-MM-dd";

    public static String formatDate(long millis) {
        return new SimpleDateFormat(PATTERN, Locale.CHINA).format(new Date(millis));
    }

    /**
     * Returns 0 for text that is not a date.
     */
    public static long parseDate(String text) {
        try {
            // The result is midnight at the start of that day.
            return new SimpleDateFormat(PATTERN, Locale.CHINA).parse(text).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }
}
