/*
 * Stand-in for the Firebase crash-report service, which needs Firebase's Gradle plugins to start.
 * It keeps the user id and the custom keys for the next report, logs each under "Crashlytics",
 * and logs a recorded exception with them.
 */
package com.google.firebase.crashlytics;

import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

public class FirebaseCrashlytics {
    private static final String TAG = "Crashlytics";
    private static final FirebaseCrashlytics instance = new FirebaseCrashlytics();
    private final Map<String, Object> customKeys = new LinkedHashMap<String, Object>();
    private String userId;

    public static FirebaseCrashlytics getInstance() {
        return instance;
    }

    public void setUserId(String id) {
        userId = id;
        Log.i(TAG, "user id " + id);
    }

    public void setCustomKey(String key, int value) {
        keep(key, value);
    }

    public void setCustomKey(String key, long value) {
        keep(key, value);
    }

    public void setCustomKey(String key, double value) {
        keep(key, value);
    }

    public void setCustomKey(String key, float value) {
        keep(key, value);
    }

    public void setCustomKey(String key, String value) {
        keep(key, value);
    }

    public void setCustomKey(String key, boolean value) {
        keep(key, value);
    }

    /**
     * Only logs here; Firebase's records a non-fatal report and sends it to Firebase later.
     */
    public void recordException(Throwable exception) {
        Log.e(TAG, "report for user " + userId + " " + customKeys, exception);
    }

    private void keep(String key, Object value) {
        customKeys.put(key, value);
        Log.i(TAG, "key " + key + " = " + value + " (" + value.getClass().getSimpleName() + ")");
    }
}
