/*
 * Saves a user parsed from JSON and reads it back through new AccountManager instances, so the
 * values come from storage rather than from the saving object. It then signs out by saving null.
 * While registered on the default EventBus, the test records the data of every type-12 MsgEvent.
 */
package account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.blankj.utilcode.util.Utils;
import com.dc.bm6_ancel.mvp.model.MsgEvent;
import com.dc.bm6_ancel.mvp.model.UserInfo;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The signed-in user survives a restart, gives the session id for requests, and signing in or out posts event 12. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AccountManagerTest {
    final List<Object> loginEvents = new ArrayList<>();

    @Subscribe
    public void onMsgEvent(MsgEvent event) {
        // Other event types are ignored so that only sign-in changes are compared.
        if (event.type == 12) {
            loginEvents.add(event.data);
        }
    }

    @Test
    public void storedUserSurvivesRestartUntilSignedOut() {
        Utils.init((Application) RuntimeEnvironment.getApplication());
        EventBus.getDefault().register(this);
        UserInfo user = new Gson().fromJson("{\"userId\":\"42\",\"ssid\":\"s-1\","
                + "\"grants\":[{\"grantType\":\"google\",\"name\":\"Ann\"}]}", UserInfo.class);

        new AccountManager().saveUserInfo(user);
        // A fresh instance stands for the app after a restart.
        AccountManager restarted = new AccountManager();
        assertEquals("s-1", restarted.getToken());
        assertEquals("42", restarted.getAccount());
        assertEquals("Ann", restarted.getUserInfo().getGrants().get(0).getName());

        // Saving null is the sign-out.
        restarted.saveUserInfo(null);
        AccountManager signedOut = new AccountManager();
        assertNull(signedOut.getUserInfo());
        assertNull(signedOut.getAccount());
        // After sign-out the token is an empty string, not null, unlike the user and the account.
        assertEquals("", signedOut.getToken());
        // Sign-in posts true and sign-out posts false, in that order.
        assertEquals(java.util.Arrays.asList(true, false), loginEvents);
        EventBus.getDefault().unregister(this);
    }
}
