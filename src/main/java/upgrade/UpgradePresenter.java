package upgrade;

import app.network.ApiService;
import app.network.RetrofitProvider;

import base.BasePresenter;
import base.HttpCallback;

import com.blankj.utilcode.util.ToastUtils;
import com.dc.bm6_ancel.R;
import com.dc.bm6_ancel.mvp.model.HttpResponse;
import com.dc.bm6_ancel.mvp.model.UpgradeBean;
import com.dc.bm6_ancel.mvp.model.VersionBean;

import contract.UpgradeView;

import store.VersionStore;

/**
 * Asks the server for a firmware newer than the one the battery last reported (the version store),
 * the way the service's own upgrade check does.
 */
public class UpgradePresenter extends BasePresenter<UpgradeView> {

    public UpgradePresenter(UpgradeView view) {
        super(view);
    }

    /**
     * The view hears only of a newer firmware.
     */
    public void requestVersion(String mac) {
        check(mac, false);
    }

    /**
     * Asked by the user: loading is shown, and the user is told when the firmware is up to date or
     * the battery's version is not known yet (it becomes known on connecting).
     */
    public void checkUpgrade(String mac) {
        check(mac, true);
    }

    public final void check(String mac, boolean byUser) {
        VersionBean version = VersionStore.getInstance().getVersion(mac);
        if (version == null) {
            if (byUser) {
                ToastUtils.showShort(R.string.conn_lose);
            }
            return;
        }
        // Like the service's check: the "bm6intact" product sends no flag.
        Character flag = "bm6intact".equalsIgnoreCase(version.getpType()) ? null : version.getFlag();
        addDisposable(RetrofitProvider.getAltRetrofit().create(ApiService.class).checkUpgrade(mac, flag, version.getVersion() + "",
                        "queryFirmUpgrade", "YOUR_APP_KEY", version.getpType()),
                new HttpCallback<UpgradeBean>(view, byUser) {
                    @Override
                    public void onResponse(HttpResponse<UpgradeBean> response) {
                        UpgradeBean bean = response.getData();
                        if (bean != null) {
                            UpgradePresenter.this.view.onUpgradeInfo(mac, bean);
                        } else if (byUser && response.isSuccess()) {
                            ToastUtils.showShort(R.string.latest_version);
                        }
                    }
                });
    }
}
