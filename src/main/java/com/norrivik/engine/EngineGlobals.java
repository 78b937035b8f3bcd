/*
 * Static slots filled during start-up: ApplicationInstance by EngineApp.onCreate, mainActivity by
 * EngineActivity.onCreate and currentTopActivity on each resume. Each reads null before that
 * point.
 */
package com.norrivik.engine;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;

/**
 * What the engine's Java side shares: the application, the game's activity and the activity on
 * top. EngineApp and EngineActivity keep them.
 */
public class EngineGlobals {
    public static Application ApplicationInstance;
    static EngineActivity mainActivity;
    static Activity currentTopActivity;

    public static EngineActivity getMainActivity() {
        return mainActivity;
    }

    public static Activity getCurrentTopActivity() {
        return currentTopActivity;
    }

    public static void runInUIThread(Runnable runnable) {
        // Posts even when called from the main thread, so the runnable always runs later, never
        // inline.
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
