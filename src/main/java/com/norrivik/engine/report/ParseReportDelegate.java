/*
 * Sends the engine's report events to Parse Analytics, each tagged with the device id, and copies
 * some event values onto the Parse installation. All lifecycle hooks do nothing. The timed
 * variants keep no timing: starting and ending a timed event each send one ordinary event through
 * logEvent or logEventWithParameters.
 */
package com.norrivik.engine.report;

import android.content.Context;

import com.norrivik.engine.EngineApp;
import com.parse.ParseAnalytics;
import com.parse.ParseInstallation;

import java.util.HashMap;
import java.util.Map;

public class ParseReportDelegate implements iReportDelegate {
    public static final String ms_delegate_name = "parserd";

    @Override
    public String delegateName() {
        return ms_delegate_name;
    }
    
    @Override
    public void init() {}
    @Override
    public void deinit() {}
    @Override
    public void onCreate(Context context) {}
    @Override
    public void onStart(Context context) {}
    @Override
    public void onResume(Context context) {}
    @Override
    public void onPause(Context context) {}
    @Override
    public void onStop(Context context) {}
    @Override
    public void applicationDidBecomeActive() {}
    @Override
    public void applicationDidEnterBackground() {}

    @Override
    public void logEvent(String eventName, int eventType) {
        // The only dimension sent is deviceId.
        Map<String, String> fields = new HashMap<String,String>() ;
        fields.put("deviceId", EngineApp.getDeviceId_2() );
        ParseAnalytics.trackEventInBackground(eventName, fields);
    }

    @Override
    public void logEventWithParameters(String eventName, int eventType, Map<String, String> args) {
        // A copy of args gets deviceId, replacing any deviceId the caller passed; args must not be
        // null, because the copy constructor throws on null. Type 50 drops "cummulitive", and type
        // 100 sends nothing, not even the installation update below.
        Map<String, String> fields = new HashMap<String,String>(args) ;
        fields.put("deviceId", EngineApp.getDeviceId_2() );
        if (eventType == 50) {
            fields.remove("cummulitive");
        } else if (eventType == 100) {
            return;
        }
        
        // Store selected event values on the Parse installation
        try {
            // A "level" event with level_number "7" sets the installation's level_number to the
            // number 7. A value that does not parse throws into the catch below, which skips the
            // remaining installation updates, but the event is still tracked.
            if ("level".equals(eventName) && args != null && args.containsKey("level_number")) {
                ParseInstallation parseInst = ParseInstallation.getCurrentInstallation();
                if (parseInst != null) {
                    parseInst.put("level_number", Integer.parseInt(args.get("level_number")));
                    parseInst.saveInBackground();
                }
            } else if ("PURCHASE".equals(eventName) && args != null) {
                ParseInstallation parseInst = ParseInstallation.getCurrentInstallation();
                if (parseInst != null) {
                    boolean needSave = false;
                    // total_money_purch is stored as a double and count under the name
                    // purchases_count; the installation is saved only if at least one of them was
                    // present.
                    if (args.containsKey("total_money_purch")) {
                        parseInst.put("total_money_purch", Double.parseDouble(args.get("total_money_purch")));
                        needSave = true;
                    }
                    if (args.containsKey("count")) {
                        parseInst.put("purchases_count", Integer.parseInt(args.get("count")));
                        needSave = true;
                    }
                    if (needSave) {
                        parseInst.saveInBackground();
                    }
                }
            }
        } catch (Exception e) {}

        ParseAnalytics.trackEventInBackground(eventName, fields);
    }

    @Override
    public void logTimedEvent(String eventName, int eventType) {
        logEvent(eventName, eventType);

    }

    @Override
    public void logTimedEventWithParameters(String eventName, int eventType,
                                            Map<String, String> args) {
        logEventWithParameters(eventName, eventType, args);

    }

    @Override
    public void logEndTimedEvent(String eventName, int eventType) {
        logEvent(eventName, eventType);

    }

    @Override
    public void endTimedEventWithParameters(String eventName, int eventType,
                                            Map<String, String> args) {
        logEventWithParameters(eventName, eventType, args);
    }

}
