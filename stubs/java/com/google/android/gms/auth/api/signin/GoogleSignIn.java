/*
 * Stand-in for Google sign-in (Google Play services), which needs the Google Play services app
 * of a device. It keeps the signed-in account as the device would, in the app's preferences;
 * completeSignIn is what the sign-in screen does when the player signs in.
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

public final class GoogleSignIn {
    private static final String PREFS = "google_sign_in";

    /**
     * The options are ignored here; Google's client applies the scopes and ID token they request.
     */
    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        SharedPreferences account = preferences(context);
        if (!account.contains("id")) {
            return null;
        }
        String photo = account.getString("photo", null);
        return new GoogleSignInAccount(account.getString("id", null), account.getString("name", null),
                photo == null ? null : Uri.parse(photo));
    }

    public static void completeSignIn(Context context, GoogleSignInAccount account) {
        Uri photo = account.getPhotoUrl();
        preferences(context).edit()
                .putString("id", account.getId())
                .putString("name", account.getDisplayName())
                .putString("photo", photo == null ? null : photo.toString())
                .commit();
    }

    static void forget(Context context) {
        preferences(context).edit().clear().commit();
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
