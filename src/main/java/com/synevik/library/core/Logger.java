/*
 * Thin wrapper over android.util.Log with one tag. Each call joins its non-null arguments into a
 * single entry, one per line. A Throwable is not added to the text and is printed with
 * printStackTrace instead.
 */
package com.synevik.library.core;

import android.util.Log;

public class Logger {

    public static final String TAG = "SyneVik";

    /**
     * A null message logs nothing at all, rather than an empty entry.
     */
    public static void error(Object message) {
        if (message != null) {
            error(new Object[]{message});
        }
    }

    public static void error(Object ... messages) {
        Log.e(TAG, buildMessage(messages));
    }

    public static void debug(Object message) {
        if (message != null) {
            debug(new Object[]{message});
        }
    }

    public static void debug(Object ... messages) {
        Log.d(TAG, buildMessage(messages));
    }

    private static String buildMessage(Object [] messages) {
        StringBuilder stringBuilder = new StringBuilder();

        for (Object o : messages) {
            if (o == null) {
                continue;
            }
            if (o instanceof Throwable) {
                Throwable th = (Throwable) o;
                th.printStackTrace();
            } else {
                stringBuilder.append(o.toString());
                stringBuilder.append("\n");
            }
        }

        return  stringBuilder.toString();
    }
}
