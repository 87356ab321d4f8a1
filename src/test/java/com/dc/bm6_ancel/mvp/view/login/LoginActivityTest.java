/*
 * Drives the e-mail sign-in screen under Robolectric against the web service that StandIns.start
 * returns. openFromPrivacySheet walks from the main screen's login dialog through the privacy
 * sheet to open the login screen, and mailedCode reads the six-digit code from that service's
 * mailbox. emailSignIn checks that a right code signs in and closes both screens, while
 * emailMistakes checks that empty, malformed or wrong input is refused with a toast. Each test
 * must call openFromPrivacySheet first, because it starts the service and fills the main and web
 * fields that the later asserts and mailedCode read.
 */
package com.dc.bm6_ancel.mvp.view.login;

import static com.dc.bm6_ancel.FreshApp.click;
import static com.dc.bm6_ancel.FreshApp.idle;
import static com.dc.bm6_ancel.FreshApp.open;
import static com.dc.bm6_ancel.FreshApp.toast;
import static com.dc.bm6_ancel.FreshApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.dc.bm6_ancel.FreshApp;
import com.dc.bm6_ancel.R;
import com.dc.bm6_ancel.mvp.main.activity.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import account.AccountManager;
import stubs.StandIns;
import stubs.web.WebServiceStub;

/**
 * J2 by e-mail: from the privacy sheet's e-mail button, a code is mailed and signs the user in.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    static final String EMAIL = "driver@example.org";
    static final String OTHER = "mechanic@example.org";

    @Rule
    public FreshApp fresh = new FreshApp();

    /**
     * Set by openFromPrivacySheet; emailSignIn reads its login dialog to check that it was
     * dismissed after sign-in.
     */
    MainActivity main;
    /**
     * Set by openFromPrivacySheet; its mailTo gives the mail sent to an address and is null before
     * any, as emailMistakes asserts.
     */
    WebServiceStub web;

    @Test
    public void emailSignIn() throws Exception {
        LoginActivity login = openFromPrivacySheet();
        login.email.setText(EMAIL);
        click(login.send);
        // The send button turns disabled once the code request has gone out, so waiting on it lets
        // the mail exist before mailedCode reads the mailbox; reading earlier would find nothing
        // and fail there.
        waitFor(() -> !login.send.isEnabled());
        login.code.setText(mailedCode(EMAIL));
        click(login.findViewById(R.id.login));
        // Sign-in is asynchronous: the account is set only after the service accepts the code, so
        // the test polls rather than asserting at once.
        waitFor(() -> AccountManager.getInstance().getUserInfo() != null);
        // A short extra idle lets the screen react to the new account before its finishing state
        // and the dialog are checked.
        idle(100);
        // The first grant records how the user signed in; an e-mail sign-in must report "email".
        assertEquals("email", AccountManager.getInstance().getUserInfo().getGrants().get(0).getGrantType());
        assertTrue(login.isFinishing());
        assertFalse(main.loginDialog.isShowing());
    }

    /** What the screen and the service refuse: no address, a malformed one, no code, a wrong code. */
    @Test
    public void emailMistakes() throws Exception {
        LoginActivity login = openFromPrivacySheet();
        // With no address typed, the toast repeats the field's hint text.
        click(login.send);
        assertEquals(login.getString(R.string.email_hint), toast());
        // There is no top-level part after the domain, so the format check rejects it before any
        // request is made.
        login.email.setText("driver@example");
        click(login.send);
        assertEquals(login.getString(R.string.error_email), toast());
        login.email.setText(OTHER);
        // A valid address but no code is refused on the screen itself; the null mailbox below
        // shows that no code was sent either.
        click(login.findViewById(R.id.login));
        assertEquals(login.getString(R.string.code_hint), toast());
        assertNull(web.mailTo(OTHER));

        click(login.send);
        waitFor(() -> web.mailTo(OTHER) != null);
        // Picks a six-digit code sure to differ from the mailed one: if the mailed code is 000000
        // it uses 111111, otherwise 000000.
        login.code.setText(mailedCode(OTHER).equals("000000") ? "111111" : "000000");
        click(login.findViewById(R.id.login));
        // This refusal comes back from the service, so the test waits for its message instead of
        // reading the toast at once.
        waitFor(() -> "Wrong or expired code".equals(toast()));
        assertNull(AccountManager.getInstance().getUserInfo());
        assertFalse(login.isFinishing());
    }

    /**
     * Starts the service, builds the main screen, taps login in its dialog, ticks the privacy
     * sheet's box and presses its forgot_password button, then returns the login screen that this
     * opened.
     */
    LoginActivity openFromPrivacySheet() {
        Application app = RuntimeEnvironment.getApplication();
        web = StandIns.start(app);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Gives the main screen time to show its login dialog before the dialog is clicked.
        idle(500);
        main.loginDialog.findViewById(R.id.login_in).performClick();
        main.privacyDialog.findViewById(R.id.check_box).performClick();
        main.privacyDialog.findViewById(R.id.forgot_password).performClick();
        return open(LoginActivity.class);
    }

    /**
     * Takes the first run of six digits in the mail body; for a body reading "Your code is 482913"
     * it returns 482913, and it fails the test if no such run exists.
     */
    String mailedCode(String email) {
        Matcher m = Pattern.compile("\\d{6}").matcher(web.mailTo(email));
        assertTrue(m.find());
        return m.group();
    }
}
