/*
 * Stand-in for Google Sign-In (com.google.android.gms.auth.api.signin.GoogleSignInOptions): what
 * the sign-in asks for; see GoogleSignIn.
 */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {
    /**
     * Requests neither email nor ID in this stub, while the SDK's DEFAULT_SIGN_IN asks for the
     * user's ID and basic profile.
     */
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(false, false, null);

    final boolean requestEmail;
    final boolean requestId;
    final String serverClientId;

    private GoogleSignInOptions(boolean requestEmail, boolean requestId, String serverClientId) {
        this.requestEmail = requestEmail;
        this.requestId = requestId;
        this.serverClientId = serverClientId;
    }

    public static final class Builder {
        private boolean requestEmail;
        private boolean requestId;
        private String serverClientId;

        public Builder(GoogleSignInOptions options) {
            this.requestEmail = options.requestEmail;
            this.requestId = options.requestId;
            this.serverClientId = options.serverClientId;
        }

        public Builder requestEmail() {
            this.requestEmail = true;
            return this;
        }

        public Builder requestId() {
            this.requestId = true;
            return this;
        }

        /**
         * Asks for an ID token for the given server client id.
         */
        public Builder requestIdToken(String serverClientId) {
            this.serverClientId = serverClientId;
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(requestEmail, requestId, serverClientId);
        }
    }
}
