/*
 * Writes info and debug lines under one tag, passing each through String.format. When the pattern
 * does not fit its arguments, the raw pattern and the arguments' array text are logged instead.
 */
package com.melvabex.dualapp;

import android.util.Log;

import java.util.Arrays;

/**
 * Formatted log lines. A pattern that does not fit its arguments is logged as it is, with them.
 */
public class LogUtils {
    private static final String TAG = "dualapp";

    public static void log(String format, Object... args) {
        Log.i(TAG, format(format, args));
    }

    public static void debug(String format, Object... args) {
        Log.d(TAG, format(format, args));
    }

    private static String format(String format, Object... args) {
        try {
            return String.format(format, args);
        } catch (RuntimeException e) {
            // For example, format("%d", "x") throws IllegalFormatConversionException, so the line
            // becomes "%d [x]".
            return format + " " + Arrays.toString(args);
        }
    }
}
