/*
 * Feeds CrashlyticsUserUpdateDelegate JSON and reads back what it logged under "Crashlytics", one
 * line per value set.
 */
package com.norrivik.engine.crashlytics;

import static org.junit.Assert.assertEquals;

import com.norrivik.engine.AppTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CrashlyticsUserUpdateDelegateTest extends AppTest {
    private static List<String> crashlyticsLog() {
        List<String> lines = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Crashlytics")) {
            lines.add(item.msg);
        }
        return lines;
    }

    @Test
    public void setsTheUserIdAndTypedKeysAndSkipsTheRest() {
        CrashlyticsUserUpdateDelegate.updateUserInformation("{\"mgn_id\": \"u7\", \"level\": 3, \"coins\": 12345678901,"
                + " \"ratio\": 0.5, \"name\": \"Ann\", \"vip\": true, \"bag\": {\"a\": 1}, \"list\": [1], \"none\": null}");

        // mgn_id becomes the user id. The value 3 fits an int, but 12345678901 does not, so it is
        // kept as a Long. The nested object, the array and null set no key, and keys come out in
        // input order.
        assertEquals(Arrays.asList("user id u7", "key level = 3 (Integer)", "key coins = 12345678901 (Long)",
                "key ratio = 0.5 (Double)", "key name = Ann (String)", "key vip = true (Boolean)"), crashlyticsLog());
    }

    @Test
    public void invalidJsonSetsNothing() {
        CrashlyticsUserUpdateDelegate.updateUserInformation("{\"mgn_id\": ");

        // The JSON breaks off after the first key, and not even the user id is set.
        assertEquals(0, crashlyticsLog().size());
    }
}
