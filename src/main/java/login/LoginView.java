package login;

import base.RequestCallback;

/**
 * The email sign-in screen.
 */
public interface LoginView extends RequestCallback {
    /**
     * errorMsg is the server's message when the code was not sent.
     */
    void onCodeSent(boolean success, String errorMsg);

    void onLoginFinished(boolean success);
}
