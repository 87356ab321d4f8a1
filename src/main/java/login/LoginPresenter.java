package login;

import account.AccountManager;

import base.BasePresenter;
import base.HttpCallback;

import com.blankj.utilcode.util.SPUtils;
import com.dc.bm6_ancel.app.MyApp;
import com.dc.bm6_ancel.mvp.model.HttpResponse;
import com.dc.bm6_ancel.mvp.model.UserInfo;
import com.dc.bm6_ancel.mvp.model.body.BaseBody;
import com.dc.bm6_ancel.mvp.model.body.CodeEmailBody;
import com.dc.bm6_ancel.mvp.model.body.EmailBody;
import com.umeng.message.PushAgent;

import app.network.ApiService;
import app.network.RetrofitProvider;

/**
 * Email sign-in: a code is mailed to the address, then the address and the code sign in. The phone
 * is named by the same unique id and push id as the guest sign-in.
 */
public class LoginPresenter extends BasePresenter<LoginView> {

    public LoginPresenter(LoginView view) {
        super(view);
    }

    public void sendCode(String email) {
        String unique = SPUtils.getInstance().getString("app_unique", "");
        request(RetrofitProvider.getMainRetrofit().create(ApiService.class).sendLoginAuthCode(new BaseBody(new CodeEmailBody(email, unique))),
                new HttpCallback(view) {
                    @Override
                    public void onResponse(HttpResponse response) {
                        LoginPresenter.this.view.onCodeSent(response.isSuccess(), response.getMsg());
                    }
                });
    }

    /**
     * On success the user is stored, which posts event 12 to the screens.
     */
    public void login(String email, String code) {
        String unique = SPUtils.getInstance().getString("app_unique", "");
        String token = PushAgent.getInstance(MyApp.getInstance()).getRegistrationId();
        addDisposable(RetrofitProvider.getMainRetrofit().create(ApiService.class).loginByEmail(new BaseBody(new EmailBody(email, code, unique, token))),
                new HttpCallback<UserInfo>(view) {
                    @Override
                    public void onResponse(HttpResponse<UserInfo> response) {
                        if (response.isSuccess()) {
                            AccountManager.getInstance().saveUserInfo(response.getData());
                        }
                        LoginPresenter.this.view.onLoginFinished(response.isSuccess());
                    }
                });
    }
}
