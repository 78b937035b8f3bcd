/*
 * Base for the tests: each runs under Robolectric with InstalledApp as the application. Every test
 * gets a new application whose onCreate initializes Parse again, so Parse's state is destroyed
 * after each test. gameCalls reads what was logged under the "game" tag, and idleUntil waits for
 * work done on other threads.
 */
package com.norrivik.engine;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.parse.ParseReset;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * What the tests share: the App started by Robolectric as a device installs it, and what the game
 * (the native stand-in) received.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = InstalledApp.class)
public abstract class AppTest {
    @After
    public void resetParse() {
        ParseReset.destroy();
    }

    /** The calls that the game received, in order. */
    protected static List<String> gameCalls() {
        List<String> calls = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("game")) {
            calls.add(item.msg);
        }
        return calls;
    }

    /** Runs the main looper until the condition holds, for at most 20 seconds. */
    protected static boolean idleUntil(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; ) {
            // Runs what is posted to the main looper, then sleeps so background threads can make
            // progress. A false return lets the caller's assertTrue fail instead of hanging.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }
}
