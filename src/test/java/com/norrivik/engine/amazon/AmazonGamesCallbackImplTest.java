/*
 * Checks that AmazonGamesCallbackImpl logs nothing under "amazonGC" when the service is ready, and
 * logs the status name when it is not.
 */
package com.norrivik.engine.amazon;

import static org.junit.Assert.assertEquals;

import com.amazon.ags.api.AmazonGamesStatus;
import com.norrivik.engine.AppTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class AmazonGamesCallbackImplTest extends AppTest {
    @Test
    public void logsWhyTheServiceIsNotReady() {
        AmazonGamesCallbackImpl callback = new AmazonGamesCallbackImpl();
        callback.onServiceReady();
        callback.onServiceNotReady(AmazonGamesStatus.NOT_AUTHENTICATED);

        // One item in all, so onServiceReady wrote nothing under this tag.
        assertEquals(1, ShadowLog.getLogsForTag("amazonGC").size());
        assertEquals("NOT_AUTHENTICATED", ShadowLog.getLogsForTag("amazonGC").get(0).msg);
    }
}
