/*
 * Connects the engine to Google Sign-In and Play Games. The native side calls login, logout,
 * getPlayerInformation and checkLogin with an operation id, and answers return through the native
 * OnSuccess, OnCancel or OnFailed callbacks with that id. Asynchronous requests wait in
 * OperationList as (type, id) pairs until the sign-in activity result or sign-out task pops them,
 * so the host activity must forward onStart, onResume and onActivityResult here. Automatic sign-in
 * on resume is limited by an attempt counter and an explicit sign-out flag, both persisted in
 * SharedPreferences.
 */
package com.norrivik.googleplay;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Pair;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.norrivik.engine.AwardsHelper;
import com.norrivik.engine.EngineGlobals;
import com.norrivik.engine.Log;
import com.norrivik.engine.R;

import java.util.ArrayList;

import org.json.JSONObject;

public class GooglePlayServicesClient {
    private static final String CLASS_TAG = "[GooglePlayServicesClient]";

    /**
     * Reserved ids passed to OnSuccess when sign-in or sign-out happens without a queued request,
     * such as a successful silent sign-in or a sign-out from the games UI.
     */
    private final int LOGOUT_EXTERNAL_OP_ID = 10000;
    private final int LOGIN_EXTERNAL_OP_ID = 10001;
    private final int RC_SIGN_IN = 4599;
    private final int RC_SHOW_ACHIEVEMENT_AFTER_SIGN_IN = RC_SIGN_IN + 1;
    private final int RC_SHOW_ACHIEVEMENT = RC_SHOW_ACHIEVEMENT_AFTER_SIGN_IN + 1;
    private final int RC_MAKE_API_AVAILABLE_REQUEST = RC_SHOW_ACHIEVEMENT + 1;
    /**
     * onResume stops automatic sign-in once signInAttempts reaches this count; each sign-in
     * activity result adds one, whatever its outcome.
     */
    private final int MAX_SIGNIN_ATTEMPTS = 2;
    private final String GPS_SHARED_PREFS = "GPS_SHARED_PREFS";
    private final String KEY_EXPLICIT_SIGN_OUT = "explicit_sign_out";
    private final String KEY_SIGNIN_ATTEMPTS = "signin_attempts";

    /**
     * Kept only in memory, so a cancelled sign-in blocks automatic sign-in only until this object
     * is recreated, unlike the persisted flag and counter.
     */
    private boolean isSignInCanceled;
    private boolean explicitSignOut;
    private int signInAttempts;
    /**
     * Pending requests in arrival order; findNearestOpIdForType removes the oldest entry of a
     * type, so requests of one type are answered first in, first out.
     */
    private ArrayList<Pair<OperationType, Integer>> OperationList = new ArrayList<Pair<OperationType, Integer>>();
    private GoogleSignInOptions signInOptions;

    private enum OperationType {
        LOGIN,
        LOGOUT,
        USER_INFO
    }

    /**
     * Needs EngineGlobals.ApplicationInstance to be set already; restores the persisted sign-out
     * flag and attempt count (false and 0 on first run) and builds games sign-in options with
     * profile and an ID token for gp_client_id.
     */
    public GooglePlayServicesClient() {
        Application context = EngineGlobals.ApplicationInstance;
        SharedPreferences preferences = context.getSharedPreferences(GPS_SHARED_PREFS, Context.MODE_PRIVATE);
        explicitSignOut = preferences.getBoolean(KEY_EXPLICIT_SIGN_OUT, false);
        signInAttempts = preferences.getInt(KEY_SIGNIN_ATTEMPTS, 0);

        String clientId = context.getResources().getString(R.string.gp_client_id);
        signInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
                .requestProfile()
                .requestIdToken(clientId)
                .build();
    }

    public void onStart(Activity activity) {
        if (isPlayerSigned(activity)) {
            setUpPoppupView(activity);
        }
    }

    /**
     * Example: with attempts at 0, a resume whose silent sign-in fails shows the sign-in screen,
     * and its result makes the count 1; the next such resume makes it 2, after which resumes no
     * longer try.
     */
    public void onResume(Activity activity) {
        if (!isPlayerSigned(activity) &&
            !isSignInCanceled &&
            !explicitSignOut &&
             signInAttempts < MAX_SIGNIN_ATTEMPTS) {
            silentSignIn(activity);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        switch (requestCode) {
            case RC_SIGN_IN: {
                // Counted before the result is examined, so cancels and errors also use up
                // attempts.
                incrementSignInAttempts();
                // -1 when nothing is queued, as when the sign-in screen was opened by the silent
                // sign-in fallback rather than by login.
                int op = findNearestOpIdForType(OperationType.LOGIN);
                switch (resultCode) {
                    case Activity.RESULT_OK: {
                        this.setUpPoppupView(EngineGlobals.getMainActivity());

                        // A successful sign-in clears the persisted explicit sign-out, so later
                        // resumes may sign in automatically again.
                        explicitSignOut = false;
                        SharedPreferences.Editor editor = EngineGlobals.ApplicationInstance.getSharedPreferences(GPS_SHARED_PREFS, Context.MODE_PRIVATE).edit();
                        editor.putBoolean(KEY_EXPLICIT_SIGN_OUT, false);
                        editor.apply();

                        if (op != -1) {
                            OnSuccess(op, "{}");
                        } else {
                            OnSuccess(LOGIN_EXTERNAL_OP_ID, "{}");
                        }
                    }
                    break;
                    case Activity.RESULT_CANCELED: {
                        signInCanceled();

                        if (op != -1) {
                            OnCancel(op);
                        }
                    }
                    break;
                    default: {
                        if (op != -1) {
                            OnFailed(op, resultCode, "");
                        }
                    }
                }
            }
            break;
            // Result of the sign-in screen opened by showAchievementsUI; on success it reports an
            // external login and then opens the achievements screen that could not be shown
            // without an account.
            case RC_SHOW_ACHIEVEMENT_AFTER_SIGN_IN: {
                incrementSignInAttempts();
                switch (resultCode) {
                    case Activity.RESULT_OK: {
                        this.setUpPoppupView(EngineGlobals.getMainActivity());

                        explicitSignOut = false;
                        SharedPreferences.Editor editor = EngineGlobals.ApplicationInstance.getSharedPreferences(GPS_SHARED_PREFS, Context.MODE_PRIVATE).edit();
                        editor.putBoolean(KEY_EXPLICIT_SIGN_OUT, false);
                        editor.apply();

                        Activity activiy = EngineGlobals.getCurrentTopActivity();
                        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(activiy);
                        if (account != null) {
                            OnSuccess(LOGIN_EXTERNAL_OP_ID, "{}");

                            // Opened with startActivity rather than for a result, so this screen's
                            // result never reaches onActivityResult.
                            Games.getAchievementsClient(activiy, account).getAchievementsIntent()
                                .addOnSuccessListener(new OnSuccessListener<Intent>() {
                                    @Override
                                    public void onSuccess(Intent intent) {
                                        EngineGlobals.getCurrentTopActivity().startActivity(intent);
                                    }
                                });
                        }
                    }
                    break;
                    case Activity.RESULT_CANCELED: {
                        signInCanceled();
                    }
                    break;
                    default: break;
                }
            }
            case RC_SHOW_ACHIEVEMENT:
                switch (resultCode) {
                    // the user signed out from the games UI
                    case 10001: {
                        // Persists the sign-out so onResume stops signing in automatically, then
                        // reports it under the reserved logout id.
                        explicitSignOutDone();

                        OnSuccess(LOGOUT_EXTERNAL_OP_ID, "{}");
                    }
                    break;
                    default: break;
                }
            case RC_MAKE_API_AVAILABLE_REQUEST:
            default: break;
        }
    }

    private void signInCanceled() {
        isSignInCanceled = true;
    }

    private void incrementSignInAttempts() {
        ++signInAttempts;
        SharedPreferences.Editor editor = EngineGlobals.ApplicationInstance.getSharedPreferences(GPS_SHARED_PREFS, Context.MODE_PRIVATE).edit();
        editor.putInt(KEY_SIGNIN_ATTEMPTS, signInAttempts);
        editor.apply();
    }

    private boolean checkAndResolveApiAvailability() {
        Activity activity = EngineGlobals.getCurrentTopActivity();
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();

        final int errorCode = googleAPI.isGooglePlayServicesAvailable(activity);
        boolean apiAvailable = (errorCode == ConnectionResult.SUCCESS);

        // Returns false at once even for a user-resolvable error; the dialog appears later on the
        // UI thread and onActivityResult ignores its RC_MAKE_API_AVAILABLE_REQUEST result, so the
        // request is not resumed.
        if (!apiAvailable && googleAPI.isUserResolvableError(errorCode)) {
            EngineGlobals.runInUIThread(new Runnable() {
                public void run() {
                    GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
                    Dialog dialog = googleAPI.getErrorDialog(EngineGlobals.getCurrentTopActivity(), errorCode, RC_MAKE_API_AVAILABLE_REQUEST);
                    dialog.show();
                }
            });
        }

        return apiAvailable;
    }

    public void checkLogin(int operation_id) {
        boolean isSigned = isPlayerSigned(EngineGlobals.getCurrentTopActivity());
        // Answers immediately without queuing, with {"check_login" : true} or {"check_login" :
        // false}.
        OnSuccess(operation_id, String.format("{\"check_login\" : %s}", isSigned));
    }

    public void login(int operation_id) {
        Activity activity = EngineGlobals.getCurrentTopActivity();

        // The request is queued only when services are available; otherwise it fails at once with
        // code 100.
        if (checkAndResolveApiAvailability()) {
            OperationList.add(new Pair<>(OperationType.LOGIN, operation_id));
            interactableSignIn(activity);
        } else {
            OnFailed(operation_id, 100, "Google play services unavailable");
        }
    }

    public void logout(int operation_id) {
        Activity activity = EngineGlobals.getCurrentTopActivity();

        if (checkAndResolveApiAvailability()) {
            OperationList.add(new Pair<>(OperationType.LOGOUT, operation_id));
            signOut(activity);
        } else {
            OnFailed(operation_id, 100, "Google play services unavailable");
        }
    }

    public void getPlayerInformation(int operation_id) {
        Activity activity = EngineGlobals.getCurrentTopActivity();

        // Queued and then answered synchronously by the overload below, which pops the oldest
        // USER_INFO entry.
        OperationList.add(new Pair<>(OperationType.USER_INFO, operation_id));
        getPlayerInformation(activity);
    }

    private void silentSignIn(final Activity activiy) {
        // The listener is tied to the activity, so it is dropped if the activity stops first. On
        // failure the sign-in screen opens, and its RC_SIGN_IN result, having no queued login, is
        // reported under LOGIN_EXTERNAL_OP_ID.
        GoogleSignIn.getClient(activiy, signInOptions).silentSignIn()
            .addOnCompleteListener(activiy, new OnCompleteListener<GoogleSignInAccount>() {
                @Override
                public void onComplete(Task<GoogleSignInAccount> task) {
                    if (task.isSuccessful()) {
                        setUpPoppupView(activiy);
                        OnSuccess(LOGIN_EXTERNAL_OP_ID, "{}");
                    } else {
                        interactableSignIn(activiy);
                    }
                }
            });
        }

    void interactableSignIn(Activity activiy) {
        GoogleSignInClient signInClient = GoogleSignIn.getClient(activiy, signInOptions);
        Intent intent = signInClient.getSignInIntent();
        activiy.startActivityForResult(intent, RC_SIGN_IN);
    }

    private void signOut(final Activity activiy) {
        GoogleSignInClient signInClient = GoogleSignIn.getClient(activiy, signInOptions);
        signInClient.signOut().addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                // Popped inside the callback, so it answers the oldest queued logout; success is
                // sent without checking the task's outcome.
                int op = findNearestOpIdForType(OperationType.LOGOUT);

                // at this point, the user is signed out.
                explicitSignOutDone();

                OnSuccess(op, "{}");
            }
        });
        signInClient.revokeAccess ();
    }

    private void explicitSignOutDone() {
        // Blocks automatic sign-in across restarts and resets the attempt count; only a successful
        // sign-in result in onActivityResult clears the flag.
        explicitSignOut = true;
        signInAttempts = 0;

        SharedPreferences.Editor editor = EngineGlobals.ApplicationInstance.getSharedPreferences(GPS_SHARED_PREFS, Context.MODE_PRIVATE).edit();
        editor.putInt(KEY_SIGNIN_ATTEMPTS, signInAttempts);
        editor.putBoolean(KEY_EXPLICIT_SIGN_OUT, true);
        editor.apply();
    }

    void getPlayerInformation(Activity activity) {
        // The queued entry is removed first. If no account is signed in, it fails with
        // SIGN_IN_REQUIRED.
        int op = findNearestOpIdForType(OperationType.USER_INFO);

        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(activity);
        if (account != null) {
            String playerId = account.getId();
            String displayName = account.getDisplayName();

            Uri photo = account.getPhotoUrl();
            String photoWebPath = "";
            if (photo != null) {
                // Only the encoded path of the photo URL is sent: a URL whose path is /a/b.jpg
                // yields "/a/b.jpg", and a missing photo or path gives an empty string.
                photoWebPath = photo.getEncodedPath();
            }
            if(photoWebPath == null) {
                photoWebPath = "";
            }

            // displayName goes through JSONObject.quote, which adds quotes and escapes; playerId
            // and the path are put between literal quotes as they are. Example: {"id" : "123",
            // "Name" : "Ann", "Picture" : {"url" : "/a/b.jpg"}}.
            String user_info = String.format("{\"id\" : \"%s\", \"Name\" : %s, \"Picture\" : {\"url\" : \"%s\"}}",
                    playerId, JSONObject.quote(displayName), photoWebPath);
            OnSuccess(op, user_info);
        } else {
            OnFailed(op, ConnectionResult.SIGN_IN_REQUIRED, "No signed in account");
        }
    }

    private boolean isPlayerSigned(Activity activiy) {
        return GoogleSignIn.getLastSignedInAccount(activiy) != null;
    }

    /**
     * When no account is cached or the achievements intent cannot be fetched, the sign-in screen
     * opens with RC_SHOW_ACHIEVEMENT_AFTER_SIGN_IN so onActivityResult can show achievements after
     * a successful sign-in.
     */
    public void showAchievementsUI(final Activity activity){
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(activity);
        if (account != null) {
            Games.getAchievementsClient(activity, account).getAchievementsIntent()
                .addOnCompleteListener(new OnCompleteListener<Intent>() {
                    @Override
                    public void onComplete(Task<Intent> task) {
                        if (!task.isSuccessful()) {
                            Intent intent = GoogleSignIn.getClient(activity, signInOptions).getSignInIntent();
                            activity.startActivityForResult(intent, RC_SHOW_ACHIEVEMENT_AFTER_SIGN_IN);
                        } else {
                            // Opened for a result so that a sign-out from the games UI comes back
                            // as RC_SHOW_ACHIEVEMENT.
                            activity.startActivityForResult(task.getResult(), RC_SHOW_ACHIEVEMENT);
                        }
                    }
                });
        } else {
            Intent intent = GoogleSignIn.getClient(activity, signInOptions).getSignInIntent();
            activity.startActivityForResult(intent, RC_SHOW_ACHIEVEMENT_AFTER_SIGN_IN);
        }
    }

    /**
     * Does nothing when no player is signed in; engine achievement ids are mapped to Google ids
     * through AwardsHelper, and unknown ones are logged and skipped.
     */
    public void updateAchievementProgress(Activity activity, String achievementId, float percent) {
        if (isPlayerSigned(activity)) {
            GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(activity);
            AchievementsClient achievementsClient = Games.getAchievementsClient(activity, account);

            String googleAchievementId = AwardsHelper.getHelper().getAchievementId(achievementId);
            if (googleAchievementId == null) {
                Log.d(CLASS_TAG, String.format("Can't find: %s", achievementId));
                return;
            }

            // Only a full unlock is sent and partial progress is dropped. Example: 99.5 rounds to
            // 100 and unlocks, while 99.4 rounds to 99 and sends nothing.
            if(Math.round(percent) == 100) {
                achievementsClient.unlock(googleAchievementId);
            }
        }
    }

    /**
     * Linear scan from the front; removes and returns the first queued id of the type, or -1 when
     * none is queued.
     */
    private int findNearestOpIdForType(OperationType type) {
        int op_num = OperationList.size();
        for (int i = 0; i < op_num; i++) {
            if (OperationList.get(i).first == type) {
                Integer op_id = OperationList.get(i).second;
                OperationList.remove(i);
                return op_id;
            }
        }

        return -1;
    }

    private void setUpPoppupView(Activity activity) {
        try {
            // Shows Play Games popups inside the game_root_layout view; a NullPointerException
            // anywhere in this chain is logged and ignored so the calling sign-in flow continues.
            Games.getGamesClient(activity, GoogleSignIn.getLastSignedInAccount(activity))
                    .setViewForPopups(activity.getWindow().getDecorView().findViewById(R.id.game_root_layout));
        } catch (NullPointerException error) {
            Log.e(CLASS_TAG, "Null pointer during popup context init");
        }
    }

    // native methods
    private native void OnSuccess(int operation_id, String result);
    /**
     * Sent only for a cancelled RC_SIGN_IN result that had a queued login.
     */
    private native void OnCancel(int operation_id);
    /**
     * Error codes sent here are 100 for unavailable Play services,
     * ConnectionResult.SIGN_IN_REQUIRED for player info without an account, or the raw sign-in
     * result code.
     */
    private native void OnFailed(int operation_id, int errorCode, String result);
}
