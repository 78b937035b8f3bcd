/*
 * Copies a JSON object of user attributes into Firebase Crashlytics: the "mgn_id" entry becomes
 * the user id, and each other int, long, double, float, string or boolean entry becomes a custom
 * key of that type. Bad JSON or a bad entry is swallowed, so Crashlytics is left partly or wholly
 * unchanged.
 */
package com.norrivik.engine.crashlytics;

import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.Iterator;

import org.json.JSONObject;

public class CrashlyticsUserUpdateDelegate {
    public static void updateUserInformation(String user_info) {
        try {
            FirebaseCrashlytics firebaseCrashlytics = FirebaseCrashlytics.getInstance();

            try {
                JSONObject jsonObject = new JSONObject(user_info);
                Iterator<String> fields = jsonObject.keys();

                String key;
                Object value;
                while(fields.hasNext()) {
                    key = fields.next();

                    try {
                        // Example: {"mgn_id":"42","level":7,"vip":true} gives setUserId("42"), an
                        // int key level=7 and a boolean key vip=true; mgn_id is never also stored
                        // as a custom key.
                        if (key.equals("mgn_id")) {
                            firebaseCrashlytics.setUserId(jsonObject.getString(key));
                            continue;
                        }

                        // Values that match none of the branches, such as nested objects, arrays
                        // or JSONObject.NULL, are skipped without error.
                        value = jsonObject.get(key);
                        if (value instanceof Integer) {
                            firebaseCrashlytics.setCustomKey(key, (int)value);
                        } else if (value instanceof Long) {
                            firebaseCrashlytics.setCustomKey(key, (long)value);
                        } else if (value instanceof Double) {
                            firebaseCrashlytics.setCustomKey(key, (double)value);
                        } else if (value instanceof Float) {
                            firebaseCrashlytics.setCustomKey(key, (float)value);
                        } else if (value instanceof String) {
                            firebaseCrashlytics.setCustomKey(key, (String)value);
                        } else if (value instanceof Boolean) {
                            firebaseCrashlytics.setCustomKey(key, (boolean)value);
                        }
                    } catch (Exception ignored) {}
                }
            } catch (Exception ignored) {}
        }  catch (NullPointerException error) {
            // Only getInstance can throw to here, because every exception from the JSON work is
            // caught inside.
            Log.e("CrashlyticsDelegate", "Crashlytics was not started");
        }
    }
}
