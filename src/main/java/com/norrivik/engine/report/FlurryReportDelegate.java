/*
 * Forwards the engine's report calls to Flurry analytics. onCreate reads the API key from the
 * string resources and initialises Flurry. Sessions start in onStart and end in onStop only when
 * that key was read and is non-empty, and the other lifecycle hooks do nothing. The eventType
 * argument is ignored everywhere except logEventWithParameters.
 */
package com.norrivik.engine.report;

import android.content.Context;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.norrivik.engine.R;

import java.util.HashMap;
import java.util.Map;

public class FlurryReportDelegate implements iReportDelegate {
    public static final String ms_delegate_name = "flurryrd";
    /**
     * Null until onCreate reads it, and it stays null if reading the resource throws.
     */
    private String mFlurryApiKey = null;
    
    @Override
    public String delegateName() {
        return ms_delegate_name;
    }
    
    @Override
    public void init() {}
    @Override
    public void deinit() {}
    @Override
    public void applicationDidBecomeActive() {}
    @Override
    public void applicationDidEnterBackground() {}
    
    @Override
    public void onCreate(Context context) {
        // API key comes from the string resources
        try {
            mFlurryApiKey = context.getString(R.string.flurry_api_key);
            FlurryAgent.init(context, mFlurryApiKey);
        } catch (Exception e) {
            Log.e("FlurryReportDelegate", "OnCreate: Exception occured");
        }
    }

    @Override
    public void onStart(Context context) {
        if (mFlurryApiKey != null && mFlurryApiKey.length() > 0) {
            FlurryAgent.onStartSession(context);
        }
    }

    @Override
    public void onResume(Context context) {}

    @Override
    public void onPause(Context context) {}

    @Override
    public void onStop(Context context) {
        if (mFlurryApiKey != null && mFlurryApiKey.length() > 0) {
            FlurryAgent.onEndSession(context);
        }
    }

    @Override
    public void logEvent(String eventName, int eventType) {
        FlurryAgent.logEvent(eventName);
    }

    @Override
    public void logEventWithParameters(String eventName, int eventType,
                                       Map<String, String> args) {
        // Works on a copy, so removing a key leaves the caller's map untouched; args must not be
        // null, because the copy constructor throws on null. Type 50 sends the event without the
        // "cummulitive" key, and type 100 sends nothing.
        Map<String, String> tempArgs = new HashMap<String, String>(args);
        if (eventType == 50) {
            tempArgs.remove("cummulitive");
        } else if (eventType == 100) {
            return;
        }
        
        FlurryAgent.logEvent(eventName, tempArgs);
    }

    @Override
    public void logTimedEvent(String eventName, int eventType) {
        // The true flag starts a timed event, which logEndTimedEvent or
        // endTimedEventWithParameters closes by the same name.
        FlurryAgent.logEvent(eventName, true);
    }

    @Override
    public void logTimedEventWithParameters(String eventName, int eventType,
                                            Map<String, String> args) {
        FlurryAgent.logEvent(eventName, args, true);
    }

    @Override
    public void logEndTimedEvent(String eventName, int eventType) {
        FlurryAgent.endTimedEvent(eventName);
    }

    @Override
    public void endTimedEventWithParameters(String eventName, int eventType,
                                            Map<String, String> args) {
        FlurryAgent.endTimedEvent(eventName, args);
    }

}
