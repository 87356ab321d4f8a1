package account;

import android.text.TextUtils;

import com.blankj.utilcode.util.SPUtils;
import com.dc.bm6_ancel.mvp.model.Events;
import com.dc.bm6_ancel.mvp.model.MsgEvent;
import com.dc.bm6_ancel.mvp.model.UserInfo;
import com.google.gson.Gson;

import org.greenrobot.eventbus.EventBus;

/**
 * The signed-in user, kept as JSON under "user_info" so it survives a restart. Saving or clearing
 * it posts event 12 (login status) with true or false.
 */
public class AccountManager {
    public static volatile AccountManager instance;

    public UserInfo userInfo;

    public static AccountManager getInstance() {
        if (instance == null) {
            synchronized (AccountManager.class) {
                if (instance == null) {
                    instance = new AccountManager();
                }
            }
        }
        return instance;
    }

    public AccountManager() {
        String json = SPUtils.getInstance().getString("user_info", "");
        if (!TextUtils.isEmpty(json)) {
            userInfo = new Gson().fromJson(json, UserInfo.class);
        }
    }

    /**
     * Null signs the user out.
     */
    public void saveUserInfo(UserInfo info) {
        userInfo = info;
        if (info == null) {
            SPUtils.getInstance().remove("user_info");
        } else {
            SPUtils.getInstance().put("user_info", new Gson().toJson(info));
        }
        EventBus.getDefault().post(new MsgEvent<>(Events.MSG_LOGIN_STATUS, info != null));
    }

    /**
     * Null while signed out.
     */
    public UserInfo getUserInfo() {
        return userInfo;
    }

    /**
     * The session id sent with every request; "" while signed out.
     */
    public String getToken() {
        if (userInfo == null || userInfo.getSsid() == null) {
            return "";
        }
        return userInfo.getSsid();
    }

    /**
     * The user id of the signed-in account; null while signed out.
     */
    public String getAccount() {
        return userInfo == null ? null : userInfo.getUserId();
    }
}
