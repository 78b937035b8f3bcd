/*
 * Tests Helpers: goGetIntValue, runFbRequestOnUiThread and the two Facebook web dialogs. The
 * dialog tests share showDialog, which builds a RootActivity, opens a session from a fixed token,
 * calls the dialog method with a "message" parameter, checks that the dialog shows full screen and
 * returns its WebView. Each test then loads a redirect into that page or cancels the dialog, and
 * reads what reached the listener.
 */
package com.norrivik.engine;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.Settings;
import com.facebook.widget.WebDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.function.BiConsumer;

public class HelpersTest extends AppTest {
    @Test
    public void goGetIntValueTakesOnlyAnInteger() {
        assertEquals(5, Helpers.goGetIntValue(5, -1));
        // Only a boxed Integer counts: a Long of the same value, a numeric string and null all
        // give the default -1.
        assertEquals(-1, Helpers.goGetIntValue(5L, -1));
        assertEquals(-1, Helpers.goGetIntValue("5", -1));
        assertEquals(-1, Helpers.goGetIntValue(null, -1));
    }

    @Test
    public void requestRunsFromTheUiThreadAndItsCallbackGetsTheResponse() {
        EngineActivity activity = Robolectric.buildActivity(RootActivity.class).setup().get();
        // Facebook's executor now runs its work on the calling thread, so the only thing left
        // pending is what Helpers posts to the main looper.
        Settings.setExecutor(Runnable::run);
        List<Response> responses = new ArrayList<Response>();

        Helpers.runFbRequestOnUiThread(activity, new Request(null, "me", null, null, responses::add));
        // Nothing arrives before the looper runs, which shows the request is posted rather than
        // run inline.
        assertTrue(responses.isEmpty());
        shadowOf(getMainLooper()).idle();

        assertEquals(1, responses.size());
        // The request has no session, and the test expects the response to carry an error.
        assertNotNull(responses.get(0).getError());
    }

    @Test
    public void requestDialogShowsFullScreenAndReportsCompletion() {
        List<Bundle> results = new ArrayList<Bundle>();
        WebView page = showDialog(Helpers::showRequestDialogWithoutNotificationBar, (values, error) -> results.add(values));

        // The URL is also the failure message, so a failed check shows what was loaded.
        assertTrue(shadowOf(page).getLastLoadedUrl(), shadowOf(page).getLastLoadedUrl().contains("dialog/apprequests?"));
        assertTrue(shadowOf(page).getLastLoadedUrl().contains("message=Join"));
        // Loading the success redirect ends the dialog, and its query parameters reach the
        // listener as the Bundle, so request=42 gives "42".
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "fbconnect://success?request=42");

        assertEquals("42", results.get(0).getString("request"));
    }

    @Test
    public void feedDialogShowsFullScreenAndReportsACancel() {
        List<FacebookException> errors = new ArrayList<FacebookException>();
        WebView page = showDialog(Helpers::showFeedDialogWithoutNotificationBar, (values, error) -> errors.add(error));

        assertTrue(shadowOf(page).getLastLoadedUrl().contains("dialog/feed?"));
        ShadowDialog.getLatestDialog().cancel();

        assertTrue(errors.get(0) instanceof FacebookOperationCanceledException);
    }

    /**
     * Matches the parameter lists of the Helpers dialog methods, so each can be passed as a method
     * reference.
     */
    private interface DialogCall {
        void show(android.content.Context context, Bundle params, WebDialog.OnCompleteListener listener);
    }

    /** Opens the session as the Facebook login would, shows the dialog and gives its page. */
    private WebView showDialog(DialogCall call, BiConsumer<Bundle, FacebookException> listener) {
        EngineActivity activity = Robolectric.buildActivity(RootActivity.class).setup().get();
        // The token stays valid for the next hour (3600000 ms), so it has not expired when the
        // dialog reads it.
        AccessToken token = AccessToken.createFromExistingAccessToken("token", new Date(System.currentTimeMillis() + 3600000),
                new Date(), AccessTokenSource.WEB_VIEW, Arrays.asList("public_profile"));
        Session.openActiveSessionWithAccessToken(activity, token, null);
        // Lets the session's open finish on the main looper before the dialog is built.
        shadowOf(getMainLooper()).idle();
        Bundle params = new Bundle();
        params.putString("message", "Join");

        // listener::accept adapts the BiConsumer to WebDialog.OnCompleteListener, which receives
        // the values Bundle and the error.
        call.show(activity, params, listener::accept);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Masks the flags, so other window flags may be set as long as FLAG_FULLSCREEN is.
        assertEquals(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                dialog.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        return findWebView(dialog.getWindow().getDecorView());
    }

    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
