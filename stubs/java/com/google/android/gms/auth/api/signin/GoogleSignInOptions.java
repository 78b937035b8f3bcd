/*
 * Stand-in for Google sign-in's options (see GoogleSignIn). The stand-in's sign-in asks for
 * nothing, so the options hold nothing.
 */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_GAMES_SIGN_IN = new GoogleSignInOptions();

    public static final class Builder {
        public Builder(GoogleSignInOptions options) {}

        public Builder requestProfile() {
            return this;
        }

        /**
         * The client id is dropped here; Google's builder requests an ID token.
         */
        public Builder requestIdToken(String clientId) {
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions();
        }
    }
}
