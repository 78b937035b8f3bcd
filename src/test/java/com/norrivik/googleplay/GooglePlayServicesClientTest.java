/*
 * Drives the Google Play services client through a RootActivity built by Robolectric and checks
 * the replies that reach the game through gameCalls(). Anything the activity's setup reads, an
 * installed Play services package or a stored account, is arranged before start() where a test
 * needs it. The screens the client opens are taken in order with screen() and answered with
 * answer(), which runs the main looper so the replies arrive before the asserts.
 */
package com.norrivik.googleplay;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.games.AchievementsClient;
import com.norrivik.engine.AppTest;
import com.norrivik.engine.EngineGlobals;
import com.norrivik.engine.RootActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.Collections;

/**
 * Through RootActivity, which creates the client and hands it its lifecycle; the game's side is
 * the native stand-in's log.
 */
public class GooglePlayServicesClientTest extends AppTest {
    private final Context context = EngineGlobals.ApplicationInstance;
    private RootActivity activity;
    private GooglePlayServicesClient client;

    private void start() {
        // Each call builds a new activity. Whether it opens the automatic sign-in prompt on 4599
        // depends on what earlier activities left stored, such as a sign-out or answered prompts.
        activity = Robolectric.buildActivity(RootActivity.class).setup().get();
        client = activity.getGooglePlayServicesClient();
        shadowOf(getMainLooper()).idle();
    }

    private void installPlayServices() {
        PackageInfo services = new PackageInfo();
        services.packageName = "com.google.android.gms";
        // The availability check looks for this package; without it, login fails with code 100 and
        // shows a dialog.
        shadowOf(context.getPackageManager()).installPackage(services);
    }

    private void signIn() {
        GoogleSignIn.completeSignIn(context, new GoogleSignInAccount("p1", "Ann", Uri.parse("https://photos.example/a/p1.jpg")));
    }

    /** The screen that the activity opened last, checked by its request code. */
    private Intent screen(String action, int requestCode) {
        // Removes the oldest screen from Robolectric's record, so successive calls walk the
        // screens in the order they were opened.
        IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(action, next.intent.getAction());
        assertEquals(requestCode, next.requestCode);
        return next.intent;
    }

    private void answer(Intent screen, int resultCode) {
        // No data Intent is passed; the idle lets the client's reply reach the game.
        shadowOf(activity).receiveResult(screen, resultCode, null);
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void checkLoginTellsWhetherAPlayerIsSignedIn() {
        start();
        client.checkLogin(1);
        signIn();
        client.checkLogin(2);

        assertEquals(Arrays.asList("OnSuccess(1, {\"check_login\" : false})", "OnSuccess(2, {\"check_login\" : true})"), gameCalls());
    }

    @Test
    public void loginFailsWithoutPlayServicesAndShowsTheirDialog() {
        start();
        client.login(3);
        shadowOf(getMainLooper()).idle();

        assertEquals(Collections.singletonList("OnFailed(3, 100, Google play services unavailable)"), gameCalls());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void eachSignInResultAnswersOneQueuedLogin() {
        installPlayServices();
        start();
        Intent autoPrompt = screen(GoogleSignInClient.ACTION_SIGN_IN, 4599);
        client.login(4);
        client.login(5);
        client.login(6);
        Intent first = screen(GoogleSignInClient.ACTION_SIGN_IN, 4599);
        Intent second = screen(GoogleSignInClient.ACTION_SIGN_IN, 4599);
        Intent third = screen(GoogleSignInClient.ACTION_SIGN_IN, 4599);

        // All four screens use request code 4599, so only arrival order ties an answer to a login.
        // The answers go to logins 4, 5 and 6 in turn, and result code 13 is passed on as the
        // failure code with an empty message. The fourth answer, with no login waiting, is
        // reported under 10001.
        answer(first, Activity.RESULT_CANCELED);
        answer(second, 13);
        signIn();
        answer(third, Activity.RESULT_OK);
        answer(autoPrompt, Activity.RESULT_OK);

        assertEquals(Arrays.asList("OnCancel(4)", "OnFailed(5, 13, )", "OnSuccess(6, {})", "OnSuccess(10001, {})"), gameCalls());
    }

    @Test
    public void logoutSignsOutAndStopsAutoSignIn() {
        installPlayServices();
        signIn();
        start();

        client.logout(7);
        shadowOf(getMainLooper()).idle();

        assertEquals(Collections.singletonList("OnSuccess(7, {})"), gameCalls());
        assertNull(GoogleSignIn.getLastSignedInAccount(context));
        // In the test above, a new activity with no account and Play services installed opens a
        // prompt; here it opens none, so the sign-out outlasts the activity.
        start();
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void autoSignInStopsAfterTheAnsweredPrompts() {
        start();
        answer(screen(GoogleSignInClient.ACTION_SIGN_IN, 4599), 13);
        start();
        answer(screen(GoogleSignInClient.ACTION_SIGN_IN, 4599), 13);

        // Two answered prompts, neither reported to the game, are enough that a third activity
        // opens none.
        start();
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals(Collections.emptyList(), gameCalls());
    }

    @Test
    public void getPlayerInformationDescribesTheSignedInPlayerOrFails() {
        start();
        client.getPlayerInformation(9);
        signIn();
        client.getPlayerInformation(8);

        // The host of the photo Uri is dropped, leaving only its path /a/p1.jpg as the picture
        // url. Before sign-in, the request fails with code 4.
        assertEquals(Arrays.asList("OnFailed(9, 4, No signed in account)",
                "OnSuccess(8, {\"id\" : \"p1\", \"Name\" : \"Ann\", \"Picture\" : {\"url\" : \"/a/p1.jpg\"}})"), gameCalls());
    }

    @Test
    public void showAchievementsSignsInFirstWhenNeeded() {
        start();
        screen(GoogleSignInClient.ACTION_SIGN_IN, 4599);

        client.showAchievementsUI(activity);
        // Without an account, showing achievements first opens sign-in on its own request code,
        // 4600. That sign-in is also reported under 10001.
        Intent signInScreen = screen(GoogleSignInClient.ACTION_SIGN_IN, 4600);
        signIn();
        answer(signInScreen, Activity.RESULT_OK);

        assertEquals(Collections.singletonList("OnSuccess(10001, {})"), gameCalls());
        // Request code -1 is what Activity.startActivity records, so after that sign-in the
        // achievements screen opens without waiting for a result. Once signed in, it opens for a
        // result on 4601.
        screen(AchievementsClient.ACTION_SHOW_ACHIEVEMENTS, -1);
        client.showAchievementsUI(activity);
        shadowOf(getMainLooper()).idle();
        screen(AchievementsClient.ACTION_SHOW_ACHIEVEMENTS, 4601);
    }

    @Test
    public void achievementUnlocksOnlyAtAHundredPercent() {
        signIn();
        start();
        // The threshold lies between 99.4 and 99.5, so 99.5 already counts as a hundred. A name
        // with no known id unlocks nothing even at 100, leaving one unlock logged.
        client.updateAchievementProgress(activity, "first_victory", 99.4f);
        client.updateAchievementProgress(activity, "no_such_award", 100f);
        client.updateAchievementProgress(activity, "first_victory", 99.5f);

        assertEquals(1, ShadowLog.getLogsForTag("PlayGames").size());
        assertEquals("unlock CgkI0000000000EAIQAQ", ShadowLog.getLogsForTag("PlayGames").get(0).msg);
    }
}
