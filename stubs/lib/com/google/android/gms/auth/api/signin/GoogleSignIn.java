/*
 * Stand-in for Google Sign-In (com.google.android.gms.auth.api.signin.GoogleSignIn). The closed
 * SDK signs in through Play services and Google's servers, neither of which exists here. The
 * app's sign-in request gets the answer that a test supplies with setSignInAnswer: a signed-in
 * account, or a failure with its status code. With no answer set, the sign-in counts as cancelled
 * (status 12501), as when the user backs out.
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {
    public static final int SIGN_IN_CANCELLED = 12501;

    private static GoogleSignInAccount sAnswerAccount;
    private static int sAnswerStatusCode = SIGN_IN_CANCELLED;

    /**
     * Stand-in hook: the answer to the next sign-in, either the account (statusCode ignored) or,
     * with a null account, a failure with the given status code.
     */
    public static synchronized void setSignInAnswer(@Nullable GoogleSignInAccount account, int statusCode) {
        sAnswerAccount = account;
        sAnswerStatusCode = statusCode;
    }

    @NonNull
    public static GoogleSignInClient getClient(@NonNull Activity activity, @NonNull GoogleSignInOptions options) {
        return new GoogleSignInClient(activity, options);
    }

    /**
     * The result of the sign-in screen; each answer set is given once.
     */
    @NonNull
    public static synchronized Task<GoogleSignInAccount> getSignedInAccountFromIntent(@Nullable Intent data) {
        GoogleSignInAccount account = sAnswerAccount;
        int statusCode = sAnswerStatusCode;
        sAnswerAccount = null;
        sAnswerStatusCode = SIGN_IN_CANCELLED;
        if (account != null) {
            return Tasks.forResult(account);
        }
        return Tasks.forException(new ApiException(statusCode));
    }
}
