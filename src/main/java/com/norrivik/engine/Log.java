/*
 * Passes each message unchanged to android.util.Log at debug, error or verbose level, under the
 * caller's tag.
 */
package com.norrivik.engine;

/**
 * The engine's log, over android.util.Log.
 */
public class Log {
    public static void d(String tag, String message) {
        android.util.Log.d(tag, message);
    }

    public static void e(String tag, String message) {
        android.util.Log.e(tag, message);
    }

    public static void v(String tag, String message) {
        android.util.Log.v(tag, message);
    }
}
