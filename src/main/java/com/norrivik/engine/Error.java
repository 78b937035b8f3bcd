/*
 * Logs a caught exception at error level, with its string form as the message and its stack trace
 * attached; the one-argument form uses the tag "Error".
 */
package com.norrivik.engine;

/**
 * Reports exceptions that the engine catches: each is logged with its stack trace.
 */
public class Error {
    private static final String CLASS_TAG = "Error";

    public static void processException(Exception exception) {
        processException(CLASS_TAG, exception);
    }

    public static void processException(String tag, Exception exception) {
        android.util.Log.e(tag, String.valueOf(exception), exception);
    }
}
