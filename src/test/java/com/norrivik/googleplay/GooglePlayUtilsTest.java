/*
 * Checks that two create and two destroy calls leave just two log lines under GooglePlayUtils, and
 * that the three events reach the game as onLogin, onLogout and onGetUserInfo with the player id.
 */
package com.norrivik.googleplay;

import static org.junit.Assert.assertEquals;

import com.norrivik.engine.AppTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;

public class GooglePlayUtilsTest extends AppTest {
    @Test
    public void keepsOneInstanceAndHandsTheEventsToTheGame() {
        GooglePlayUtils.create();
        GooglePlayUtils.create();
        GooglePlayUtils.destroy();
        GooglePlayUtils.destroy();
        assertEquals(2, ShadowLog.getLogsForTag("GooglePlayUtils").size());

        GooglePlayUtils.loginEvent();
        GooglePlayUtils.logoutEvent();
        GooglePlayUtils.getUserInfoEvent("p1");

        assertEquals(Arrays.asList("onLogin()", "onLogout()", "onGetUserInfo(p1)"), gameCalls());
    }
}
