/*
 * The contract each analytics back end implements: lifecycle hooks that take the Context, notices
 * for the app going to the foreground or background, and event logging. Events are logged by name
 * with an int event type and optional string parameters; timed events are started and ended by
 * name.
 */
package com.norrivik.engine.report;

import android.content.Context;

import java.util.Map;

/**
 * An analytics service that the engine reports its events to.
 */
public interface iReportDelegate {
    String delegateName();

    void init();
    void deinit();
    void onCreate(Context context);
    void onStart(Context context);
    void onResume(Context context);
    void onPause(Context context);
    void onStop(Context context);
    void applicationDidBecomeActive();
    void applicationDidEnterBackground();

    void logEvent(String eventName, int eventType);
    void logEventWithParameters(String eventName, int eventType, Map<String, String> args);
    void logTimedEvent(String eventName, int eventType);
    void logTimedEventWithParameters(String eventName, int eventType, Map<String, String> args);
    void logEndTimedEvent(String eventName, int eventType);
    void endTimedEventWithParameters(String eventName, int eventType, Map<String, String> args);
}
